/*
 * A reply model that adds to BasePOJO a single GroupInfo object as data, not a list.
 */
package com.ixrelor.imkit.pojo;

import com.ixrelor.imkit.entity.GroupInfo;

public class GroupInfoPOJO extends BasePOJO {
    private GroupInfo data;

    public GroupInfo getData() {
        return data;
    }

    public void setData(GroupInfo data) {
        this.data = data;
    }
}
