/*
 * Searches the organisation's contact list by keyword and shows the matches in a pull-to-refresh
 * list that can be filtered by department. A keyboard search resets the paging state and calls
 * requestContacts, which asks DoctorServiceRequests for a page starting at loadedCount. The
 * response reaches requestCallback, which hands it to handleSearchResponse; that method merges the
 * page into contacts and the per-department map, and refreshList then decides whether more pages
 * exist and updates the adapter. Scrolling to the end loads the next page with the same keyword,
 * and pulling down reloads from offset zero. The department popup reads depNames and contactsByDep
 * as the last response built them.
 */
package com.lorletor.doctor.mine;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.base.BaseViewAdapter;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshBase;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.mine.adapter.ContactAdapter;
import com.lorletor.doctor.mine.model.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 仅显示出搜索结果
 */
public class ContactsSearchActivity extends BaseActivity implements View.OnClickListener{
	
	@ViewId(R.id.et_advice)
	private EditText etAdvice;
	@ViewId(R.id.plv_contacts)
	private PullToRefreshListView plvContacts;
	/**
	 * Inner list of plvContacts, taken in initView; every adapter swap in this class goes through
	 * it.
	 */
	private ListView listView;
	@ViewId(R.id.btn_cancel)
	private Button btnCancel;
	@ViewId(R.id.rl_deps)
	private RelativeLayout rlDeps;
	@ViewId(R.id.rl_searchNo)
	private RelativeLayout llSearchNo;
	@ViewId(R.id.ll_searchRes)
	private LinearLayout llSearchRes;
	/**所有联系人*/
	private ArrayList<Contact> contacts = new ArrayList<Contact>();
	/**
	 * Contacts grouped by their depName, plus an extra entry under allDepName that holds the same
	 * list object as contacts.
	 */
	private HashMap<String, ArrayList<Contact>> contactsByDep = new HashMap<String, ArrayList<Contact>>();
	private ContactAdapter contactAdapter = null;
	
	/**
	 * Keys of contactsByDep for the popup, with allDepName placed first whenever a non-empty page
	 * was handled.
	 */
	private ArrayList<String> depNames = new ArrayList<String>();
	/**当前已加载的联系人*/
	protected int loadedCount = 0;
	/**是否是第一页*/
	protected boolean firstPage = true;
	/**是否正在刷新*/
	protected boolean refreshing = false;
	/**
	 * Label of the pseudo-department that stands for all contacts; it is used as a map key and to
	 * detect that choice in the popup.
	 */
	private final String allDepName = "全部科室";
	
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener;
	/**
	 * Keyword of the last accepted search, reused by both pull listeners when reloading or loading
	 * more.
	 */
	private String keyword;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_contacts_search;
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return false;
	}

	@Override
	protected void initView() {
		etAdvice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean r = false;
				// Only the keyboard's search action is handled; returning false for other actions
				// leaves them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) etAdvice.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					
					search(etAdvice.getText().toString().trim());
					r = true;
				}
				return r;
			}
		});
		refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from offset zero and marks the load as a refresh, so
				// handleSearchResponse clears the old results first.
				loadedCount = 0;
				refreshing = true;
				requestContacts(keyword);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Load-more keeps loadedCount as the offset and appends, because refreshing set to
				// false skips the clearing.
				refreshing = false;
				requestContacts(keyword);
			}
			
		};
		requestCallback = new LoadingCallback(currentActivity){

			@Override
			public void onError(String url, String error) {
				// On a transport failure both pull indicators are stopped and loading more stays
				// enabled, so scrolling can request the page again.
				plvContacts.onPullDownRefreshComplete();
				plvContacts.onPullUpRefreshComplete();
				plvContacts.setHasMoreData(true);
			}

			@Override
			public void onError(String url, String result, String error) {
				plvContacts.onPullDownRefreshComplete();
				plvContacts.onPullUpRefreshComplete();
				// A "SUCCESS" result passes the callback's first argument to handleSearchResponse
				// as the JSON body.
				if ("SUCCESS".equals(result)) {
					handleSearchResponse(url);
				} else {
					plvContacts.setHasMoreData(true);
				}
			}
			
		};
		
		contacts = new ArrayList<Contact>();
		
		rlDeps.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		// Pull-up is off and scroll-to-end loading is on, so the next page loads when the list is
		// scrolled to its end rather than dragged.
		plvContacts.setPullLoadEnabled(false);
		plvContacts.setScrollLoadEnabled(true);
		plvContacts.setOnRefreshListener(refreshListener);
		listView = plvContacts.getRefreshableView();
		
		
	}

	/**弹出选择科室Popup*/
	private PopupWindow showDepartmentPopup(final View anchor){
		final ListView listView = (ListView) View.inflate(this, R.layout.listview, null);
		final PopupWindow popupWindow = new PopupWindow(listView, anchor.getWidth(), -2, true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_backgroud));
		listView.setVerticalScrollBarEnabled(false);
		listView.setAdapter(new BaseViewAdapter<String>(depNames, this) {
			
			@Override
			protected View createView(int position, ViewGroup parent) {
				View view = LayoutInflater.from(AppUtils.getAppContext()).inflate(R.layout.item_dep, null);
				view.setMinimumHeight(anchor.getHeight());
				return view;
			}
			
			@Override
			protected void bindView(int position, View view, ViewGroup parent) {
				if (view != null) {
					((TextView)view.findViewById(R.id.tv_dep_name)).setText(items.get(position));
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Choosing the all entry shows the complete list again; any other entry installs a
				// new adapter over just that department's contacts.
				if (allDepName.equals(depNames.get(position))) {
					showContacts(contacts, contactAdapter);
				} else {
					// Clearing contactAdapter makes the next showContacts call build and install a
					// new adapter instead of updating one that is no longer attached.
					contactAdapter = null;
					ContactAdapter depAdapter = new ContactAdapter(contactsByDep.get(depNames.get(position)), getApplicationContext());
					ContactsSearchActivity.this.listView.setAdapter(depAdapter);
				}
				popupWindow.dismiss();
			}
		});
		popupWindow.showAsDropDown(anchor);
		return popupWindow;
	}
	
	/**显示联系人*/
	private void showContacts(ArrayList<Contact> contacts, ContactAdapter adapter){
		// With no adapter, a new one is created and set on the list; otherwise the existing
		// adapter receives the new items in place.
		if (adapter == null) {
			adapter = new ContactAdapter(contacts,currentActivity);
			listView.setAdapter(adapter);
		} else {
			adapter.setItems(contacts);
		}
	}
	
	/**搜索列表刷新*/
	private void refreshList(int count){
		// A count of -1 means the text could not be parsed, so loading more stays possible.
		// Otherwise a count of 45 with 20 loaded keeps it on, and 20 with 20 loaded turns it off.
		if(count == -1){
			plvContacts.setHasMoreData(true);
		} else if (count > loadedCount) {
			plvContacts.setHasMoreData(true);
		} else {
			plvContacts.setHasMoreData(false);
		}
		if (contacts != null) {
			// A refresh replaces the adapter outright and keeps it in contactAdapter, so later
			// pages can update it in place.
			if (refreshing) {
				contactAdapter = new ContactAdapter(contacts, this);
				listView.setAdapter(contactAdapter);
			} else {
				showContacts(contacts, contactAdapter);
			}
		} else {
			ToastUtil.show("没有相应数据");
		}
		
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			currentActivity.finish();
			break;
		case R.id.rl_deps:
			if (depNames != null) {
				showDepartmentPopup(rlDeps);
			} else {
				ToastUtil.show("没有可选科室");
			}
			break;
		default:
			break;
		}
	
	}
	/**搜索医生*/
	protected void search(String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			ToastUtil.show("搜索的关键词不能为空");
		} else {
			// Resets paging and swaps in empty collections before the first request; firstPage
			// makes that request show the loading indicator.
			firstPage = true;
			loadedCount = 0;
			this.keyword = keyword;
			refreshing = true;
			contacts = new ArrayList<Contact>();
			depNames = new ArrayList<String>();
			contactsByDep = new HashMap<String, ArrayList<Contact>>();
			requestContacts(keyword);
		} 
	}
	
	protected void handleSearchResponse(String result) {
		// Only a new search or a pull-down clears the earlier data; a load-more page is appended
		// to it.
		if (refreshing) {
			contacts.clear();
			contactsByDep.clear();
			depNames.clear();
		}
		// Stays -1 only if the text is not valid JSON; a missing count reads as 0.
		int count = -1;
		try {
			JSONObject jsonObject = new JSONObject(result);
			count = jsonObject.optInt("count");
			ArrayList<Contact> pageContacts = jsonObject.optJSONArray("list") == null ? new ArrayList<Contact>() : JsonUtils.fromJson(jsonObject.optJSONArray("list").toString(), new TypeReference<ArrayList<Contact>>() {});
			if (contacts == null) {
				contacts = new ArrayList<Contact>();
			}
			if (contactsByDep == null) {
				contactsByDep = new HashMap<String, ArrayList<Contact>>();
			}
			contacts.addAll(pageContacts);
			// loadedCount becomes the offset of the next page request and the basis of the
			// has-more check.
			loadedCount = contacts.size();
			if (pageContacts != null && pageContacts.size()>0) {
				llSearchNo.setVisibility(View.GONE);
				llSearchRes.setVisibility(View.VISIBLE);
				ArrayList<Contact> depContracts = null;
				// Example: a page with A and C from one department and B from another adds A and C
				// to the first list and B to the second, on top of the lists built from earlier
				// pages.
				for (int i = 0 ; i<pageContacts.size();i++) {
					depContracts = contactsByDep.get(pageContacts.get(i).depName);
					if (depContracts == null) {
						depContracts = new ArrayList<Contact>();
					}
					depContracts.add(pageContacts.get(i));
					contactsByDep.put(pageContacts.get(i).depName, depContracts);
				}
				contactsByDep.put(allDepName, contacts);//把所有联系人也作为一个科室组
					//把所有科室存起来,所有科室放在第一个位置
				Iterator<String> keys = contactsByDep.keySet().iterator();
				depNames = new ArrayList<String>();
				while(keys.hasNext()){
					String dep = keys.next();
					if(allDepName.equals(dep)){
						depNames.add(0, dep);
					}else{
						depNames.add(dep);
					}
				}
			}else {
				// An empty or missing list shows the no-result view in place of the result area.
				llSearchNo.setVisibility(View.VISIBLE);
				llSearchRes.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		refreshList(count);
	}
	private LoadingCallback requestCallback;
	protected void requestContacts(String keyword) {
		// Without a logged-in staff record no request is sent.
		if (userInfo == null || userInfo.staff == null) {
			return;
		}
		// Only the first request after a search shows the loading indicator; firstPage is cleared
		// at once, before any response arrives.
		if (firstPage) {
			requestCallback.setLoadingEnabled(true);
			firstPage = false;
		} else {
			requestCallback.setLoadingEnabled(false);
		}
		DoctorServiceRequests.getMailListPage(requestCallback, userInfo.staff.orgId,keyword, null, loadedCount);
	}
	
}
