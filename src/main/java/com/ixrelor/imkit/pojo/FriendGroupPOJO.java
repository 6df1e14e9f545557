/*
 * A reply model that adds to BasePOJO a data list of FriendGroupEntity, read and replaced through
 * its getter and setter.
 */
package com.ixrelor.imkit.pojo;

import com.ixrelor.imkit.entity.FriendGroupEntity;
import java.util.List;

public class FriendGroupPOJO extends BasePOJO {
    private List<FriendGroupEntity> data;

    public List<FriendGroupEntity> getData() {
        return data;
    }

    public void setData(List<FriendGroupEntity> data) {
        this.data = data;
    }
}
