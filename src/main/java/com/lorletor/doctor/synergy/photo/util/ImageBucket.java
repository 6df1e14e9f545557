/*
 * Holds one album folder: its display name, its image list and a count of those images.
 */
package com.lorletor.doctor.synergy.photo.util;

import java.util.List;

public class ImageBucket {

    public int imageCount = 0;

    public String bucketName;

    public List<ImageItem> images;

}
