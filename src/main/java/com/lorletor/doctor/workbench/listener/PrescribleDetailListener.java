/*
 * Callback fired when the prescription line at a list position changes.
 */
package com.lorletor.doctor.workbench.listener;

import com.lorletor.doctor.workbench.bean.PrescribleDetail;

/**
 * 处方里具体药品条目的监听
 * 
 */
public interface PrescribleDetailListener {
	public void onPrescribleDetailChanged(int position, PrescribleDetail pd);
}
