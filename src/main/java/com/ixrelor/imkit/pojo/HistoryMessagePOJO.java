/*
 * Carries a history query's reply, which holds the fields of BasePOJO plus the list of returned
 * message items.
 */
package com.ixrelor.imkit.pojo;

import com.ixrelor.imkit.entity.MessageItem;

import java.util.List;

public class HistoryMessagePOJO extends BasePOJO {
    private List<MessageItem> msg;

    public List<MessageItem> getMsg() {
        return msg;
    }

    public void setMsg(List<MessageItem> msg) {
        this.msg = msg;
    }
}
