/*
 * A message that carries a comment on a task, adding the task's id and title and the comment
 * author to the shared message fields. It overrides the parent's content accessors to use a
 * content field of its own.
 */
package com.lorletor.doctor.synergy.model;

import java.io.Serializable;

/**
 * 红点上方的消息 任务的留言
 */
public class TaskMessageComment extends TaskMessageCardParent implements Serializable {
    /**
     * This field shadows the parent's private content. The overridden getter and setter below use
     * only this one, so the parent's copy stays null unless something sets it through the parent's
     * code.
     */
    private String content;
    private String taskShowId;
    private String taskTitle;
    private String createUser;
    private String createUserName;

    /**
     * Returns this class's content field, not the parent's, even when the object is used through a
     * TaskMessageCardParent reference.
     */
    @Override
    public String getContent() {
        return content;
    }

    public String getCreateUser() {
        return createUser;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public String getTaskShowId() {
        return taskShowId;
    }

    public String getTaskTitle() {
        return taskTitle;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public void setTaskShowId(String taskShowId) {
        this.taskShowId = taskShowId;
    }

    public void setTaskTitle(String taskTitle) {
        this.taskTitle = taskTitle;
    }
}
