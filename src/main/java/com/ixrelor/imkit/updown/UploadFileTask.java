/*
 * doInBackground posts a multipart body whose file part streams from disk and publishes progress.
 * A parsed reply with code 2000 is the only success. onProgressUpdate and onPostExecute run on the
 * main thread. Progress goes to the message and to IMMessageStatusManager. A failure marks the
 * message with setSent(-1) and saves it. A success rewrites the content JSON, saves the message
 * and sends it again.
 */
package com.ixrelor.imkit.updown;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixrelor.imkit.entity.AttachMsgContent;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.manager.IMConnectManager;
import com.ixrelor.imkit.manager.IMMessageStatusManager;
import com.ixrelor.imkit.network.MTServerTalker;
import com.ixrelor.imkit.util.IMUtil;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 上传消息附件: posts the message's file (multipart: appName, userName, userToken and "file") to
 * the IM upload path. The reply's fileUrl and thumbnail go into the message's AttachMsgContent,
 * and the message, marked uploaded, is then sent over the socket. Progress is reported in
 * percent.
 */
public class UploadFileTask extends AsyncTask<Void, Integer, JSONObject> {
    private final MessageItem messageItem;

    public UploadFileTask(MessageItem messageItem) {
        this.messageItem = messageItem;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        // The message's fileName must be a readable local path; its length is read again at each
        // progress step.
        final File file = new File(messageItem.getFileName());
        // A custom body is used instead of one built straight from the file, so that each chunk
        // written can publish progress.
        RequestBody fileBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try (Source source = Okio.source(file)) {
                    long done = 0;
                    // Each step reads up to 8192 bytes into the sink's buffer and flushes them. A
                    // 20000-byte file publishes 40, 81 and 100.
                    for (long read; (read = source.read(sink.buffer(), 8192)) != -1; ) {
                        sink.flush();
                        done += read;
                        // done * 100 is computed as a long before the int cast.
                        publishProgress((int) (done * 100 / Math.max(1, file.length())));
                    }
                }
            }
        };
        RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("appName", IMUtil.getInstance().getAppName())
                .addFormDataPart("userName", IMUtil.getInstance().getUid())
                .addFormDataPart("userToken", IMUtil.getInstance().getToken())
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        try {
            Response response = MTServerTalker.getInstance().getClient().newCall(new Request.Builder()
                    .url(IMUtil.getInstance().getUploadPath()).post(body).build()).execute();
            JSONObject reply = JSON.parseObject(response.body().string());
            // Anything other than a JSON object with code 2000 gives null; parse and network
            // errors are caught below and also give null.
            return reply != null && reply.getIntValue("code") == 2000 ? reply : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        messageItem.setUploadProgress(values[0]);
        IMMessageStatusManager.getInstance().notifyFileUploadProgress(messageItem);
    }

    @Override
    protected void onPostExecute(JSONObject reply) {
        if (reply == null) {
            messageItem.setSent(-1);
            messageItem.save();
            IMMessageStatusManager.getInstance().notifyFileUpLoadFailed(messageItem);
            return;
        }
        // Existing content is updated in place, so its other fields are kept; a message without
        // content gets a new AttachMsgContent.
        AttachMsgContent content = messageItem.getContentEntity(AttachMsgContent.class);
        if (content == null) {
            content = new AttachMsgContent();
        }
        content.setFileName(messageItem.getFileName());
        content.setFileUrl(reply.getString("fileUrl"));
        content.setThumbnail(reply.getString("thumbnail"));
        // For audio messages, the length is taken from timeText as an integer.
        if ("Audio".equals(messageItem.getType()) && messageItem.getTimeText() != null) {
            content.setAudioLength(Integer.parseInt(messageItem.getTimeText()));
        }
        messageItem.setContent(content.toString());
        // The message is saved with setActionSend(1) before sendFailedMsg sends it, so the stored
        // row already carries the server's fileUrl.
        messageItem.setActionSend(1);
        messageItem.save();
        IMMessageStatusManager.getInstance().notifyFileUpLoadSuccess(messageItem);
        IMConnectManager.getInstance().sendFailedMsg(messageItem);
    }
}
