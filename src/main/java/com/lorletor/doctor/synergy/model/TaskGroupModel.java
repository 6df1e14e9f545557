/*
 * Pairs two task lists, current records and history, as set by the caller. No ordering or overlap
 * rule between them is applied here.
 */
package com.lorletor.doctor.synergy.model;

import java.util.List;

public class TaskGroupModel {
    private List<Task> records;
    private List<Task> history;

    public List<Task> getHistory() {
        return history;
    }

    public List<Task> getRecords() {
        return records;
    }

    public void setHistory(List<Task> history) {
        this.history = history;
    }

    public void setRecords(List<Task> records) {
        this.records = records;
    }
}
