/*
 * Turns recorded events into database rows and decides when, and how many rows, to upload.
 * saveEvent builds a row from the caller's values plus device details and stores it. Each submit
 * method tests one condition (row count, time since last success, database file size, or none) and
 * then calls uploadBatches, which claims pending rows in batches and hands them to the uploader.
 * The class is also the upload callback: success marks, deletes and timestamps the sent rows, and
 * failure releases them so a later batch can claim them again. initialize must run before saving
 * or submitting.
 */
package com.talbetix.datacollector;

import android.content.Context;
import android.content.SharedPreferences;

import com.talbetix.datacollector.base.CollectSetting;
import com.talbetix.datacollector.base.DbConstants;
import com.talbetix.datacollector.bean.EventDao;
import com.talbetix.datacollector.database.EventDbManager;
import com.talbetix.datacollector.upload.EventUploader;
import com.talbetix.datacollector.upload.UploadCallback;
import com.talbetix.datacollector.utils.DeviceInfo;
import com.talbetix.datacollector.utils.PrefUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DataCollector implements UploadCallback {

    private static DataCollector instance;

    private EventDbManager dbManager;

    private String appVersion;
    private EventUploader uploader = EventUploader.getInstance();
    private int networkType;
    /**
     * uploadBatches overwrites this from the network type on every run.
     */
    private int batchSize = 100;        //批量上传，每次上报的记录条数

    private SharedPreferences prefs;
    /**
     * Listener passed on to the uploader. It stays null until uploadWithCallback sets it, and once
     * set it is reused by every later upload path.
     */
    private UploadCallback callback;

    private DataCollector() {
    }

    public static DataCollector getInstance() {
        if (instance == null) {
            instance = new DataCollector();
        }
        return instance;
    }

    public void initialize(EventDbManager dbManager, Context ctx) {
        this.dbManager = dbManager;
        this.appVersion = DeviceInfo.getAppVersion(ctx);
        this.networkType = DeviceInfo.getNetworkType(ctx);
        prefs = ctx.getSharedPreferences("dataCollector", Context.MODE_PRIVATE);
    }

    /**
     * 监听上报过程
     * @param callback 上报监听回调接口
     */
    public void uploadWithCallback(final UploadCallback callback){
       // The upload runs on a new thread, so this method returns before any row is claimed.
       new Thread(new Runnable() {
           @Override
           public void run() {
               DataCollector.this.callback = callback;
               uploadBatches(getRecordCount());
           }
       }).start();
    }

    public void saveEvent(String userId, String eventDesc, Map<String, Object> otherParams) {
        EventDao dao = new EventDao();
        dao.setEventType(userId);
        dao.setEventName(eventDesc);
        // Entries that JSONObject rejects are printed and skipped, so the rest of the map is still
        // stored.
        if (otherParams != null) {
            JSONObject jsonObj = new JSONObject();
            Iterator<Map.Entry<String, Object>> iterator =
                    otherParams.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                try {
                    jsonObj.put(entry.getKey(), entry.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            dao.setOtherParams(jsonObj);
        }
        dao.setPhoneName(DeviceInfo.getPhoneName());
        dao.setOperationSystem(DeviceInfo.getOperationSystem());
        dao.setIp(DeviceInfo.getIp());
        // The fallback is written back to the field, so later events reuse it.
        if(appVersion == null || "".equals(appVersion)){
            appVersion = "unKnow";
        }
        dao.setAppVersion(appVersion);
        dao.setCollectTime(System.currentTimeMillis());
        // A failed insert is only printed, and the count check below still runs.
        try {
            dbManager.insert(dao);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (CollectSetting.getInstance().getSubmitType() == CollectSetting.SUBMIT_TYPE_AUTO_BY_COUNT) {
            submitIfCountReached();
        }
    }

    private int getRecordCount() {
        int count = 0;
        try {
            count = dbManager.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public void uploadEvents(List<EventDao> dataList) {
        if (dataList != null && dataList.size() != 0) {
            uploader.upload(dataList, callback);
            uploader.setCallback(this);
        }
    }

    public void submitAll() {
        uploadBatches(getRecordCount());
    }

    public void submitByTime(Context ctx) {
        long lastSubmitTime = PrefUtil.getLongPref(ctx, "submitTime");
        // A stored time of 0 means no upload has succeeded yet, so the upload runs at once.
        long timeStep = CollectSetting.getInstance().getSubmitTimeStep();
        long now = System.currentTimeMillis();
        if (lastSubmitTime == 0 || now - lastSubmitTime >= timeStep) {
            uploadBatches(getRecordCount());
        }
    }

    public void submitIfOverSize(Context ctx) {
        File dbFile = ctx.getDatabasePath(DbConstants.databaseName);
        if (dbFile.exists()) {
            long length = dbFile.length();
            // The size setting is multiplied by 1024 before it is compared with the file length in
            // bytes; for example, 50 gives 51200.
            long sizeLimit = CollectSetting.getInstance().getSubmitSize() * 1024;
            if (length >= sizeLimit) {
                uploadBatches(getRecordCount());
            }
        }
    }

    public void submitIfCountReached() {
        // This counts every stored row, including rows already claimed by an upload in progress,
        // and then only submitCount rows are requested.
        int recordCount = getRecordCount();
        int submitCount = CollectSetting.getInstance().getSubmitCount();
        if (recordCount >= submitCount) {
            uploadBatches(submitCount);
        }
    }

    // 根据当前网络状况均摊数据进行多次上报
    private void uploadBatches(int count) {
        int timeout = 100;
        // networkType is read only in initialize. Each known code sets a batch size and socket
        // timeout, code 1 keeps the timeout of 100, and any other code gets 100 and 60.
        switch (networkType) {
            case 0:
                batchSize = 500;
                timeout = 40;
                break;
            case 1:
                batchSize = 50;
                break;
            case 2:
                batchSize = 100;
                timeout = 60;
                break;
            case 3:
                batchSize = 500;
                timeout = 40;
                break;
            default:
                batchSize = 100;
                timeout = 60;
                break;
        }
        CollectSetting.setSocketTimeOut(timeout);
        try {
            if (count > batchSize) {
                // The loop runs count / batchSize + 1 times. For 1200 rows at a batch size of 500,
                // i takes 0, 500 and 1000, so three batches are claimed; a claim that finds
                // nothing returns an empty list, and nothing is sent.
                for (int i = 0; i <= count; i += batchSize) {
                    List<EventDao> dataList = dbManager.queryPending(batchSize);
                    uploadEvents(dataList);
                }
            } else {
                // queryPending claims the unclaimed rows, so rows already in flight are not re-sent.
                uploadEvents(dbManager.queryPending(batchSize));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSubmitSuccess(List<EventDao> list) {
        try {
            // Rows in the list are set to status 1, then every row with status 1 is deleted, and
            // the success time is saved under submitTime in the dataCollector preferences.
            dbManager.markSubmitted(list);
            dbManager.deleteSubmitted();
            prefs.edit().putLong("submitTime", System.currentTimeMillis()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSubmitFailure(List<EventDao> list) {
        // Builds a comma-separated id list; for example, ids 4, 5 and 9 become "4,5,9". The last
        // id is appended after the loop so there is no trailing comma, which means the list must
        // hold at least one element.
        StringBuilder finalIdList = new StringBuilder();
        for (int i = 0; i < list.size() - 1; i++) {
            finalIdList.append(list.get(i).get_id() + ",");
        }
        finalIdList.append(list.get(list.size() - 1).get_id());
        try {
            dbManager.resetQueryStatus(finalIdList.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
