/*
 * Adapts a list of TabItem objects to FilterDataSource, serving each tab's view by index and its
 * label from a name list built once in the constructor.
 */
package com.lorletor.doctor.patient.filteView;

import android.view.View;

import com.lorletor.doctor.patient.filteView.callback.FilterDataSource;

import java.util.ArrayList;
import java.util.List;

public class FilterTabSource implements FilterDataSource {
	private List<TabItem> tabs;
	private List<String> names;

	public FilterTabSource(List<TabItem> tabs) {
		this.tabs = tabs;
		names = new ArrayList<>();
		for (TabItem tabItem : this.tabs) {
			names.add(tabItem.text);
		}
	}

	@Override
	public View getItemView(int id) {
		return tabs.get(id).view;
	}

	@Override
	public List<String> getItems() {
		return names;
	}

}
