/*
 * Saves a bitmap as a small JPEG in a cache directory and returns its absolute path, or null when
 * nothing usable was written. saveBitmap first writes the full-size image at quality 100 to a new
 * file with a random UUID name. If that succeeds, it overwrites the same file with a copy scaled
 * to 200 pixels wide.
 */
package com.lorletor.doctor.synergy.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class BitmapSaver {

    /**
     * Picks the app's external cache directory, falling back to the external storage root and then
     * to the internal cache directory whenever the earlier choice is null.
     */
    public static File getCacheDirectory(Context context) {
        File appCacheDir = null;
        if (0 == 0) {
            appCacheDir = context.getExternalCacheDir();
        }
        if (appCacheDir == null) {
            appCacheDir = Environment.getExternalStorageDirectory();
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        return appCacheDir;
    }

    public static String saveBitmap(Bitmap bitmap, Context context) {
        String path = null;
        if (bitmap != null) {

            File file = null;

            boolean flag = false;

            boolean saved = false;

            try {

                File cache = getCacheDirectory(context);

                file = new File(cache, UUID.randomUUID().toString() + ".jpg");
                file.createNewFile();

                FileOutputStream fileOutputStream = new FileOutputStream(file);

                try {
                    flag = bitmap.compress(
                            Bitmap.CompressFormat.JPEG, 100,
                            fileOutputStream);
                } finally {
                    fileOutputStream.close();
                }

                // The scaled pass runs only if the full-size write reported success.
                if (flag) {
                    try {
                        File file2 = new File(file.getAbsolutePath());
                        file2.createNewFile();

                        FileOutputStream fileOutputStream2 = new FileOutputStream(
                                file2);

                        try {
                        Bitmap temp = bitmap;
                        // Height keeps the aspect ratio with integer division: 800 by 600 becomes
                        // 200 by 150, and 300 by 1000 becomes 200 by 666.
                        int maxSize = 200;

                        // 缩放到宽200后重新压缩，覆盖同一文件
                        Bitmap thumbmail = Bitmap
                                .createScaledBitmap(
                                        temp,
                                        maxSize,
                                        maxSize * temp.getHeight()
                                                / temp.getWidth(), false);
                        if (flag
                                && thumbmail.compress(
                                Bitmap.CompressFormat.JPEG, 100,
                                fileOutputStream2)) {
                            // If the scaled compress fails, saved stays false and the method
                            // returns null.
                            saved = true;
                        }
                        } finally {
                            fileOutputStream2.close();
                        }
                    } catch (FileNotFoundException e) {
                        // 原图已写入，仍返回路径
                        saved = flag;
                        e.printStackTrace();
                    }
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // After an I/O error the path is still returned if the full-size write had
                // succeeded; an error before that, such as from createNewFile, gives null.
                saved = flag;
            }

            if (saved) {
                path = file.getAbsolutePath();
            }
        }
        return path;

    }
}
