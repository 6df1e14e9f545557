/*
 * A reply model that adds to BasePOJO a data list of FriendListEntity, read and replaced through
 * its getter and setter.
 */
package com.ixrelor.imkit.pojo;

import com.ixrelor.imkit.entity.FriendListEntity;
import java.util.List;

public class FriendListPOJO extends BasePOJO {
    private List<FriendListEntity> data;

    public List<FriendListEntity> getData() {
        return data;
    }

    public void setData(List<FriendListEntity> data) {
        this.data = data;
    }
}
