/*
 * Callback a filter view invokes to ask its host to refresh the list data.
 */
package com.lorletor.doctor.patient.filteView.callback;

/**
 * 刷新列表数据回调
 */
public interface FilterRefreshListener {
    void refresh();
}
