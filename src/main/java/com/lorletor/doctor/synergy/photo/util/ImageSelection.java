/*
 * Static, process-wide holder for the images picked so far and a separate count of them.
 */
package com.lorletor.doctor.synergy.photo.util;

import java.util.LinkedList;

public class ImageSelection {

    public static int selectedCount = 0;

    public static LinkedList<ImageItem> selectedImages = new LinkedList<ImageItem>();

}
