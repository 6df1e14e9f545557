/*
 * Fixed photo folder path under external storage, resolved once when the class loads.
 */
package com.lorletor.doctor.synergy.photo.util;

import android.os.Environment;

public class PhotoPaths {

    public static String rootDir = Environment.getExternalStorageDirectory()
            + "/Launchr_Photo/";

}
