/*
 * Callback that receives the string chosen in a selection.
 */
package com.lorletor.doctor.workbench.listener;

public interface StringSelectionListener {
	public void onSelected(String result);
}
