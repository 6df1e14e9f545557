/*
 * Groups tasks under one local tab, with a display label, a tab type and a separately stored
 * count. The label getter appends the current list size to the stored name.
 */
package com.lorletor.doctor.synergy.model;

import java.io.Serializable;
import java.util.List;

/**
 * 日程，任务的归类
 */

public class TaskGroup implements Serializable {
    /**
     * Set only through setCount and not derived from list. The label in getTaskGroupLocalTagName
     * uses list.size(), so the two can differ.
     */
    private int count;
    private List<Task> list;

    private String taskGroupLocalTagName; // 到期，进行，待定，已结束（或已完成），已过期，个人
    private int taskGroupLocalTagType; // 本地型Tab类型标签：到期（0），进行（1），待定（2），已结束（或已完成）（3），已过期（4），个人（5），


    public int getCount() {
        return count;
    }

    public List<Task> getList() {
        return list;
    }

    /**
     * Builds the label as the name followed by the list size in parentheses, for example a name
     * with 3 tasks gives "name(3)". A null list gives "(0)", and a null name returns null whatever
     * the list holds. The suffix is added on every read, so passing this result back to the setter
     * would append a second count.
     */
    public String getTaskGroupLocalTagName() {
        if (taskGroupLocalTagName == null)
            return null;
        if (list == null)
            return taskGroupLocalTagName + "(0)";
        return taskGroupLocalTagName + "(" + list.size() + ")";
    }

    public int getTaskGroupLocalTagType() {
        return taskGroupLocalTagType;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setList(List<Task> list) {
        this.list = list;
    }

    public void setTaskGroupLocalTagName(String taskGroupLocalTagName) {
        this.taskGroupLocalTagName = taskGroupLocalTagName;
    }

    public void setTaskGroupLocalTagType(int taskGroupLocalTagType) {
        this.taskGroupLocalTagType = taskGroupLocalTagType;
    }
}
