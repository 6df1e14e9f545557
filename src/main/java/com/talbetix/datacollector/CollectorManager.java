/*
 * Gives the app one entry point for recording events and sending them off. startWork must run
 * first: it sets up the shared database manager and collector with the context, then runs one
 * start-up upload check chosen by the submit type in the settings. After that, onCollect hands
 * each event to the collector to store, and submitData asks it to upload the pending rows, with or
 * without a listener. onCollect and the no-argument submitData called before startWork only print
 * a stack trace.
 */
package com.talbetix.datacollector;

import android.content.Context;

import com.talbetix.datacollector.base.CollectSetting;
import com.talbetix.datacollector.database.EventDbManager;
import com.talbetix.datacollector.upload.UploadCallback;

import java.util.Map;

public class CollectorManager {

    private static CollectorManager mInstance;
    private EventDbManager mDbManager;
    private DataCollector mCollector;

    /**
     * Becomes true only after startWork has run with a non-null context.
     */
    private boolean isStartWork = false;

    private CollectorManager() {
    }

    public static CollectorManager getInstance() {
        if (mInstance == null) {
            mInstance = new CollectorManager();
        }
        return mInstance;
    }

    public static CollectSetting getSetting() {
        return CollectSetting.getInstance();
    }

    public boolean getWorkStatus() {
        return isStartWork;
    }

    public void onCollect(String userId, String eventDesc) {
        onCollect(userId, eventDesc, null);
    }

    /**
     * 通知数据收集器记录事件
     * @param userId 用户ID，写入事件类型字段
     * @param eventDesc 事件描述
     * @param otherParams 其他属性
     */
    public void onCollect(String userId, String eventDesc, Map<String, Object> otherParams) {
        // A null collector means startWork has not run, so the event is dropped after the trace is
        // printed.
        if(mCollector != null){
            mCollector.saveEvent(userId, eventDesc, otherParams);
        }else{
            new ExceptionLogger(new NullPointerException("did you call the method startWork() before you call onCollect() ?"));
        }
    }

    /**
     * 开始工作
     * @param ctx 上下文
     */
    public void startWork(Context ctx) {
        if (ctx != null) {
            mDbManager = EventDbManager.getInstance();
            mDbManager.initialize(ctx);
            mCollector = DataCollector.getInstance();
            mCollector.initialize(mDbManager, ctx);
            // Each submit type runs one check at start: by count uploads once stored rows reach
            // the limit, by time compares the time since the last upload with the step, by size
            // compares the database file length, and when-start uploads the claimed batches at
            // once.
            switch (CollectSetting.getInstance().getSubmitType()) {
                case CollectSetting.SUBMIT_TYPE_AUTO_BY_COUNT:
                    mCollector.submitIfCountReached();
                    break;
                case CollectSetting.SUBMIT_TYPE_AUTO_BY_TIME:
                    mCollector.submitByTime(ctx);
                    break;
                case CollectSetting.SUBMIT_TYPE_AUTO_BY_SIZE:
                    mCollector.submitIfOverSize(ctx);
                    break;
                case CollectSetting.SUBMIT_TYPE_AUTO_WHEN_START:
                    mCollector.submitAll();
                default:
                    break;
            }
            isStartWork = true;
        } else {
            new ExceptionLogger(new IllegalArgumentException("context is null"));
        }
    }

    /**
     * 手动上报数据
     */
    public void submitData() {
        if(mCollector != null){
            mCollector.submitAll();
        }else{
            new ExceptionLogger(new NullPointerException("did you call the method startWork() before you call submitData() ?"));
        }
    }

    /**
     * 手动上报并监听上报过程，回调
     * @param callback 上报监听回调接口
     */
    public void submitData(UploadCallback callback){
        // There is no null check here, so startWork must have run before this overload is called.
        mCollector.uploadWithCallback(callback);
    }
}
