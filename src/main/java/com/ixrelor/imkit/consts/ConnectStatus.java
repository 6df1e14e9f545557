package com.ixrelor.imkit.consts;

/**
 * IM 连接状态。Stored as a code: STARTED 1, CONNECTING 2, CONNECTED 3, END 4; any other code (0 when
 * nothing is stored) reads back as null.
 */
public enum ConnectStatus {
    STARTED, CONNECTING, CONNECTED, END;

    public static int getConnectCode(ConnectStatus status) {
        return status.ordinal() + 1;
    }

    public static ConnectStatus getConnectStatus(int code) {
        return code >= 1 && code <= values().length ? values()[code - 1] : null;
    }
}
