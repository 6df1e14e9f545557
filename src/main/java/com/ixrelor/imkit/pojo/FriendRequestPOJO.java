/*
 * A reply model that adds to BasePOJO a data list of FriendRequestEntity, read and replaced
 * through its getter and setter.
 */
package com.ixrelor.imkit.pojo;

import com.ixrelor.imkit.entity.FriendRequestEntity;
import java.util.List;

public class FriendRequestPOJO extends BasePOJO {
    private List<FriendRequestEntity> data;

    public List<FriendRequestEntity> getData() {
        return data;
    }

    public void setData(List<FriendRequestEntity> data) {
        this.data = data;
    }
}
