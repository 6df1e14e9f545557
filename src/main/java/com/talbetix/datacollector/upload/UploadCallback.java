package com.talbetix.datacollector.upload;

import com.talbetix.datacollector.bean.EventDao;

import java.util.List;

/**
 * Told how the upload of one batch of events ended.
 */
public interface UploadCallback {
    void onSubmitSuccess(List<EventDao> list);

    void onSubmitFailure(List<EventDao> list);
}
