package com.lorletor.doctor.common.api;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lorletor.core.common.net.HttpRequest;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.net.TaskRunner;
import com.lorletor.core.common.util.BitmapUtil;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @PackageName: com.lorletor.doctor.common.api
 * @Description:  用来进行图片的上传操作
 */
public class ImageUploader {

    @Nullable
    public static Bitmap getBitmapFromIntent(final Intent intent) {
        // The intent must be non-null, since getData is called on it without a check; a null URI
        // returns null with no toast.
        final Uri uri = intent.getData();
        if (uri != null) {
            Bitmap bitmap = null;
            String filePath = "";
            final String uriPath = uri.toString();
            // The scheme is searched for anywhere in the string, not only as a prefix.
            final int startIndex = uriPath.indexOf("content://");
            if (startIndex != -1) {
                final String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // If the query with the data projection yields no cursor, a second query with a
                // null projection is tried; if that also fails, null is returned without a toast.
                Cursor cursor = AppUtils.getAppContext().getContentResolver().query(uri, filePathColumn,
                        null, null, null);
                if (cursor == null) {
                    cursor = AppUtils.getAppContext().getContentResolver().query(uri, null, null, null, null);
                    if (cursor == null) {
                        return bitmap;
                    }
                }
                // An empty cursor or a missing data column leaves filePath empty, which leads to
                // the failure toast below.
                if (cursor.moveToFirst()) {
                    final int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (columnIndex != -1) {
                        filePath = cursor.getString(columnIndex);
                    }
                }
                cursor.close();

            } else {
                final int index = uriPath.indexOf("file://");
                if (index != -1 && uriPath.length() >= index + 7) {
                    filePath = uriPath.substring(index + 7);
                }
            }
            // An empty path, whether from a failed lookup or from a URI with neither scheme, shows
            // the failure toast and returns null.
            if (TextUtils.isEmpty(filePath)) {
                ToastUtil.show("图片加载失败");

            } else {
                bitmap = BitmapUtil.decodeBitmap(filePath, 300, 300);
            }

            return bitmap;
        }
        return null;
    }

    /**
     * @param res
     * @return String
     * @Description: 解析上传返回路径
     *
     */
    public static String parseUploadPath(String res) {
        // The empty string is returned for empty input, a reply whose type is not "success", or
        // unparsable JSON, so callers test for emptiness rather than null.
        String uploadPath = "";
        if (TextUtils.isEmpty(res)) {
            return uploadPath;
        }
        try {
            JSONObject jsonObject = new JSONObject(res);
            if (jsonObject != null && "success".equals(jsonObject.opt("type"))) {
                String fileName = jsonObject.optString("name");
                String serverPath = jsonObject.optString("serverPath");
                // No separator is added: serverPath "/img/" and name "a.png" give "/img/a.png",
                // and a missing key contributes an empty string.
                uploadPath = serverPath + fileName;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return uploadPath;
    }

    /**
     * @param loadingCallback
     * @param bitmap
     * @Description: 上传工作任务图片
     *
     */
    public static void uploadWorkTaskPic(LoadingCallback loadingCallback, Bitmap bitmap) {
        // The query is appended directly to UPLOAD_URL, so that constant has to end where query
        // parameters can continue.
        String url = ApiConfig.UPLOAD_URL + "method=uploadPic&type=worktask";
        uploadPic(loadingCallback, bitmap, url);
    }

    /**
     * @param loadingCallback
     * @param bitmap          要上传的图片
     * @param url             上传的路径
     * @return void
     * @Description: 上传图片请求
     *
     */
    public static void uploadPic(final LoadingCallback loadingCallback, final Bitmap bitmap,
                                 final String url) {
        // The request is built on the calling thread and captured by the background task.
        final HttpRequest request = new HttpRequest(loadingCallback);
        // A null or empty bitmap schedules nothing and never uses the request.
        if (bitmap != null && bitmap.getByteCount() > 0) {
            TaskRunner.getInstance().execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The file is named by the current time; if that name already exists,
                            // a random UUID is put in front of the timestamp to avoid overwriting
                            // it.
                            File file = new File(AppUtils.getCacheDirectory(), "photo_" + System.currentTimeMillis()
                                    + ".png");
                            if (file.exists()) {
                                file = new File(AppUtils.getCacheDirectory(), "photo_" + UUID.randomUUID()
                                        + System.currentTimeMillis() + ".png");
                            }
                            try {
                                final FileOutputStream out = new FileOutputStream(file);
                                boolean compressed;
                                // The stream is closed in finally before the upload starts, so the
                                // file is complete when it is sent; PNG is lossless, so the
                                // quality value 50 does not change the output.
                                try {
                                    compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
                                } finally {
                                    out.close();
                                }
                                // If compression reports failure or an I/O error occurs, nothing
                                // is uploaded and the exception is only printed.
                                if (compressed) {
                                    request.uploadFile(url, file);
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
        }
    }

    /**
     * @Description: 上传用户关护图片
     * @param loadingCallback
     * @param bitmap
     * @return void
     *
     */
    public static void uploadUserCarePic(LoadingCallback loadingCallback, Bitmap bitmap) {
        // Same flow as the work-task upload, differing only in the type query value.
        String url = ApiConfig.UPLOAD_URL + "method=uploadPic&type=usercare";
        uploadPic(loadingCallback, bitmap, url);
    }
}
