package com.ixrelor.imkit.listener;

import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.SessionItem;

import java.util.List;

/**
 * IM 界面回调，在主线程调用
 */
public interface OnIMMessageListener {

    /** "LoginIn", "LoginOut" or "Logining". */
    void onStatusChanged(String status);

    void onSession(List<SessionItem> sessionItemList);

    void onMessage(MessageItem messageItem);

    /** A message's status changed; the codes are IMMessageStatusManager's. */
    void onMessageCallBack(MessageItem messageItem, int status);
}
