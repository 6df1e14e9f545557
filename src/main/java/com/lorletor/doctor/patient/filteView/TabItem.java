/*
 * Pairs a tab's label text with the view shown for that tab.
 */
package com.lorletor.doctor.patient.filteView;

import android.view.View;

public class TabItem {
	public String text;
	public View view;
	public TabItem() {
		super();
	}
	public TabItem(String text, View view) {
		this.text = text;
		this.view = view;
	}
	
}
