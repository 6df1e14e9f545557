/*
 * doInBackground builds a request with a cookie naming the app and the user, streams the reply
 * into a file and records the file's path in the database. onPostExecute then runs on the main
 * thread, copies the path into the in-memory message and notifies IMMessageStatusManager. A null
 * result is reported as a download failure. That covers missing content or fileUrl, a status
 * outside 200–299 and any exception.
 */
package com.ixrelor.imkit.updown;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Environment;

import com.ixrelor.imkit.entity.AttachMsgContent;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.manager.IMMessageStatusManager;
import com.ixrelor.imkit.network.MTServerTalker;
import com.ixrelor.imkit.util.IMUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;

import okio.BufferedSink;
import okio.Okio;

import org.litepal.crud.DataSupport;

/**
 * 下载消息附件: fetches the content's fileUrl from the IM download path into
 * launchr/receive on external storage, and stores the local path as the message's fileName.
 */
public class DownLoadAttachTask extends AsyncTask<Void, Void, String> {
    private final MessageItem messageItem;

    public DownLoadAttachTask(MessageItem messageItem) {
        this.messageItem = messageItem;
    }

    @Override
    protected String doInBackground(Void... voids) {
        AttachMsgContent content = messageItem.getContentEntity(AttachMsgContent.class);
        if (content == null || content.getFileUrl() == null) {
            return null;
        }
        IMUtil imUtil = IMUtil.getInstance();
        Request request = new Request.Builder().url(imUtil.getDownLoadPath() + content.getFileUrl())
                .header("Cookie", "AppName=" + imUtil.getAppName() + ";UserName=" + imUtil.getUid()).build();
        File dir = new File(Environment.getExternalStorageDirectory(), "launchr/receive");
        // Prefixing the message id keeps same-named attachments of different messages apart. For
        // example, msgId 42 with fileUrl a/b/pic.jpg gives 42_pic.jpg.
        File file = new File(dir, messageItem.getMsgId() + "_" + new File(content.getFileUrl()).getName());
        try {
            Response response = MTServerTalker.getInstance().getClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                response.body().close();
                return null;
            }
            // The folder is created only after a successful reply, just before the file is
            // written.
            dir.mkdirs();
            try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                sink.writeAll(response.body().source());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("fileName", file.getPath());
        // Updates only the rows that match this message id for the current user.
        DataSupport.updateAll(MessageItem.class, values, "msgId = ? and userName = ?", messageItem.getMsgId() + "", imUtil.getUid());
        return file.getPath();
    }

    @Override
    protected void onPostExecute(String path) {
        if (path == null) {
            IMMessageStatusManager.getInstance().notifyFileDownLoadFailed(messageItem);
        } else {
            messageItem.setFileName(path);
            IMMessageStatusManager.getInstance().notifyFileDownLoadFinish(messageItem);
        }
    }
}
