package com.ixrelor.imkit.entity;

import com.ixrelor.imkit.util.TTJSONUtil;

/**
 * Content of an Image or Audio message: the local file, the uploaded file's paths (relative to the
 * IM host's "/launchr"), the thumbnail size and the audio length in seconds.
 */
public class AttachMsgContent {
    private String fileName;
    private String fileUrl;
    private String thumbnail;
    private int thumbnailWidth;
    private int thumbnailHeight;
    private int audioLength;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getThumbnailWidth() {
        return thumbnailWidth;
    }

    public void setThumbnailWidth(int thumbnailWidth) {
        this.thumbnailWidth = thumbnailWidth;
    }

    public int getThumbnailHeight() {
        return thumbnailHeight;
    }

    public void setThumbnailHeight(int thumbnailHeight) {
        this.thumbnailHeight = thumbnailHeight;
    }

    public int getAudioLength() {
        return audioLength;
    }

    public void setAudioLength(int audioLength) {
        this.audioLength = audioLength;
    }

    /**
     * The JSON that a message's content holds.
     */
    @Override
    public String toString() {
        return TTJSONUtil.convertObjToJson(this);
    }
}
