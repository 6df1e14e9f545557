/*
 * Supplies a simple filter view with its list of items and a view for each item index.
 */
package com.lorletor.doctor.patient.filteView.callback;

import android.view.View;

import java.util.List;

/**
 * 简单筛选视图数据源
 *
 */
public interface FilterDataSource<T> {

    List<T> getItems(); // 每个item的数据类型

    View getItemView(int index); // 每个item的显示

}
