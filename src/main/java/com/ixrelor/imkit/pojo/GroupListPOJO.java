/*
 * A reply model that adds to BasePOJO a data list of GroupListEntity, read and replaced through
 * its getter and setter.
 */
package com.ixrelor.imkit.pojo;

import com.ixrelor.imkit.entity.GroupListEntity;
import java.util.List;

public class GroupListPOJO extends BasePOJO {
    private List<GroupListEntity> data;

    public List<GroupListEntity> getData() {
        return data;
    }

    public void setData(List<GroupListEntity> data) {
        this.data = data;
    }
}
