/*
 * Holds the event record carried on IMBus, plus int constants for event types and for codes within
 * them. The source-retained IntDef annotations let lint check the ints passed at call sites, with
 * no runtime cost. The fields are public and mutable, and senders set them before pushing the
 * event.
 */
package com.ixrelor.imkit.rxjava;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class IMEvents<T> {

    /**
     * SOURCE retention drops this annotation after compiling, so nothing at runtime rejects an int
     * outside the list.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_MSG, TYPE_SESSION, TYPE_STATUS, TYPE_IM})
    public @interface EventType {
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CODE_MSG_DOWNLOAD_SUCCESS, CODE_MSG_SEND_SUCCESS, CODE_MSG_RECEIVE, CODE_MSG_SEND_FAILED, CODE_MSG_UPDATE, CODE_MSG_UPLOAD,
            CODE_MSG_WITHDRAW, CODE_MSG_MARK, CODE_MSG_READ, CODE_MSG_CANCEL_MARK,
            CODE_SESSION_UPDATE, CODE_SESSION_LOAD_START, CODE_SESSION_LOAD_END,
            CODE_IM_MSG_REV,CODE_IM_SESSION_UPDATE,
            CODE_STATUS_LOGIN_SUCCESS, CODE_STATUS_LOGOUT, CODE_STATUS_LONGINING})
    public @interface EventCode {
    }

    //每种事件之间彼此独立
    public static final int TYPE_MSG = 1;
    public static final int TYPE_SESSION = 2;
    public static final int TYPE_STATUS = 3;
    public static final int TYPE_IM = 4;

    //MSG Code
    public static final int CODE_MSG_DOWNLOAD_SUCCESS = 1;
    /**
     * No code value repeats across the groups, so a handler that switches on the code alone, as
     * MsgRevAction does, cannot confuse two groups.
     */
    public static final int CODE_MSG_SEND_SUCCESS = 0;
    public static final int CODE_MSG_RECEIVE = 11;
    public static final int CODE_MSG_SEND_FAILED = -1;
    public static final int CODE_MSG_UPDATE = -10;
    public static final int CODE_MSG_UPLOAD = -5;
    public static final int CODE_MSG_WITHDRAW = 23;
    public static final int CODE_MSG_MARK = 25;
    public static final int CODE_MSG_CANCEL_MARK = 26;
    public static final int CODE_MSG_READ = 27;

    //Session Code
    public static final int CODE_SESSION_UPDATE = 100;
    public static final int CODE_SESSION_LOAD_START = 101;
    public static final int CODE_SESSION_LOAD_END = 102;

    //IM Code
    public static final int CODE_IM_MSG_REV = 300;
    public static final int CODE_IM_SESSION_UPDATE = 301;

    //Status Code
    public static final int CODE_STATUS_LOGIN_SUCCESS = 200;
    public static final int CODE_STATUS_LOGOUT = 201;
    public static final int CODE_STATUS_LONGINING = 202;

    public int code;
    public int type;
    /**
     * arg1 is an extra int. Senders that take no arg1 put 0 here.
     */
    public int arg1;
    /**
     * content is not checked against the code. Receivers cast it by code, for example to
     * MessageItem for CODE_MSG_UPLOAD.
     */
    public T content;
}
