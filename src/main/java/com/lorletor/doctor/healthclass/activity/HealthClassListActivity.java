/*
 * Shows health classes grouped by category, with one radio tab per category above a paged
 * pull-to-refresh list. initData loads the categories. buildTabs then creates the tabs, requests
 * the first category's first page and wires tab changes to reload from offset zero. requestClasses
 * replaces or extends healthClasses depending on loadedCount. It shows an empty-data fragment when
 * nothing is present, advances the offset, reports whether more remains and refreshes the adapter.
 * loadedCount and selectedTab are shared by the tab listener, the refresh listener and the
 * response callback, so each new request reads whatever they hold at that moment.
 */
package com.lorletor.doctor.healthclass.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshBase;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.ActionStats;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.fragment.EmptyDataFragment;
import com.lorletor.doctor.healthclass.adapter.HealthClassAdapter;
import com.lorletor.doctor.healthclass.bean.HealthClassBean;
import com.lorletor.doctor.healthclass.bean.HealthClassCategoryBean;
import com.lorletor.doctor.helper.ApiCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康课堂列表页
 */

public class HealthClassListActivity extends BaseActivity {
	
	@ViewId(R.id.plv_healthclass)
	private PullToRefreshListView plv_healthclass;
	@ViewId(R.id.rg_healthclass)
	private RadioGroup rg_healthclass;
	@ViewId(R.id.activityHealthClassList_ll_collect)
	private LinearLayout llCollect;
	@ViewId(R.id.activityHealthClassList_ll_jingpin)
	private LinearLayout llJingpin;
	
	/**
	 * Category list from findClassTypeList. Tab ids are indexes into it.
	 */
	private ArrayList<HealthClassCategoryBean> categories;
	private ArrayList<HealthClassBean> healthClasses;
	private ListView listView;
	private HealthClassAdapter adapter;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private int loadedCount = 0;
	private final int pageSize = 20;
	private int totalCount = 0;
	/**
	 * Screen width in pixels, read in initView and used to split tab widths when there are four or
	 * fewer categories.
	 */
	private int screenWidth;
	private EmptyDataFragment emptyFragment;
	/**
	 * Index of the checked category, used by the refresh listener to know which category to reload
	 * or extend.
	 */
	private int selectedTab;

    private String formatTime(long time) {
        if (0 == time) {
            return "";
        }
        return dateFormat.format(new Date(time));
    }

    private void updateLastUpdatedLabel(PullToRefreshListView plv_healthclass) {
        plv_healthclass.setLastUpdatedLabel(formatTime(System.currentTimeMillis()));
    }

    /**
     * Requests one page for one category at offset loadedCount. At offset 0 the response replaces
     * healthClasses, otherwise it is appended; loadedCount advances by the page size.
     */
    private void requestClasses(String classProgramTypeId) {
        DoctorServiceRequests.findClassListByTypeId(new ApiCallback(currentActivity) {
            @Override
            protected void onSuccess(String json, String msg, String count) {
                try {
                    JSONObject object = new JSONObject(json);
                    JSONArray jsonArray = object.optJSONArray("list");
                    ArrayList<HealthClassBean> page = JsonUtils.fromJson(jsonArray.toString(), new TypeReference<ArrayList<HealthClassBean>>() {
                    });

                    if (page == null) {
                        page = new ArrayList<HealthClassBean>();
                    }
                    // At offset zero the page becomes the whole list, which covers both the first
                    // load and a tab switch.
                    if (loadedCount == 0 || healthClasses == null) {
                        healthClasses = page;
                    } else {
                        // A new list is built from the old items plus the page, so healthClasses
                        // refers to a fresh instance after each append.
                        ArrayList<HealthClassBean> merged = new ArrayList<HealthClassBean>(healthClasses);
                        merged.addAll(page);
                        healthClasses = merged;
                    }
                    totalCount = object.optInt("count");
                    // An empty result collapses the list to zero height and places the empty-data
                    // fragment in its container. Any non-empty result restores full height.
                    if (healthClasses.isEmpty()) {
                        plv_healthclass.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
                        addFragment(emptyFragment, R.id.activityHealthClassList_fl_empty);
                    } else {
                        plv_healthclass.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    }

                    // Offset advances by the page size, e.g. 20 then 40 for a category with 45
                    // classes, until loadedCount reaches the count.
                    loadedCount += page.size();

                    // Fewer loaded items than the server count leaves scroll loading enabled.
                    // Otherwise the list is told no more data exists.
                    if (loadedCount < totalCount) {
                        finishLoad(true);
                    } else {
                        finishLoad(false);
                    }

                    refreshAdapter();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, classProgramTypeId, userId, loadedCount, pageSize);
    }

    private void loadCategories() {
        DoctorServiceRequests.findClassTypeList(new ApiCallback(currentActivity) {
            @Override
            protected void onSuccess(String json, String msg, String count) {
                // The whole response body is parsed as the category array, unlike class pages,
                // which come under a list field.
                categories = JsonUtils.fromJson(json, new TypeReference<ArrayList<HealthClassCategoryBean>>() {
                });
                buildTabs();
            }
        }, "Y");
    }

    /**
     * Old tabs are removed first so a repeated category load does not duplicate buttons.
     */
    private void buildTabs() {
        rg_healthclass.removeAllViews();
        // With no categories every refresh mode is turned off, since the refresh listener indexes
        // categories by selectedTab.
        if (categories == null || categories.size() == 0) {
            plv_healthclass.setPullLoadEnabled(false);
            plv_healthclass.setScrollLoadEnabled(false);
            plv_healthclass.setPullRefreshEnabled(false);
            return;
        }  else {
            plv_healthclass.setPullLoadEnabled(false);
            plv_healthclass.setScrollLoadEnabled(true);
            plv_healthclass.setPullRefreshEnabled(true);
            for (int i = 0; i < categories.size(); i++) {

                RadioButton tabButton = (RadioButton) LayoutInflater.from(currentActivity)
                        .inflate(R.layout.label_item, null);
                tabButton.setText(categories.get(i).typeName);
                // More than four tabs get a fixed 90dp width and may overflow. Four or fewer share
                // the screen, e.g. 1080px over 3 categories gives 360px each.
                if (categories.size() > 4) {
                    tabButton.setLayoutParams(new RadioGroup.LayoutParams(AppUtils.dpToPx(90),
                            AppUtils.dpToPx(40)));
                } else {
                    tabButton.setLayoutParams(new RadioGroup.LayoutParams(screenWidth / categories.size(),
                            AppUtils.dpToPx(40)));
                }

                // The button id is its index, so onCheckedChanged can use checkedId directly as a
                // categories index.
                tabButton.setId(i);

                // The first tab is checked and loaded here. The check-change listener is attached
                // only after the loop, so this does not trigger a second request.
                if (i == 0) {
                    loadedCount = 0;
                    tabButton.setChecked(true);
                    selectedTab = i;
                    requestClasses(categories.get(0).classProgramTypeId);
                }

                rg_healthclass.addView(tabButton);
            }
            rg_healthclass.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    loadedCount = 0;
                    selectedTab = checkedId;
                    // checkedId equals a categories index because of the setId call above.
                    HealthClassCategoryBean bean = categories.get(checkedId);
                    // Clearing the adapter makes refreshAdapter build a new one for the newly
                    // selected category's list.
                    adapter = null;
                    requestClasses(bean.classProgramTypeId);
                }
            });
        }
    }

    private void refreshAdapter() {
        if (adapter == null) {
            // A new adapter is created on the first response and after every tab switch. Otherwise
            // the current list is handed to the existing one.
            adapter = new HealthClassAdapter(healthClasses, currentActivity);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Uses the current healthClasses at click time, which matches the adapter's
                    // rows as long as setItems received that list.
                    Navigator.startHealthClassDetail(currentActivity,
                            healthClasses.get(position).classId);

                    ActionStats.collectEvent("1", "健康课堂_详情");
                }
            });
        } else {
            adapter.setItems(healthClasses);
        }
    }

    /**
     * Completes both pull indicators because either gesture may have started the request, then
     * records the update time.
     */
    public void finishLoad(boolean hasMoreData) {
        if (plv_healthclass != null) {
            plv_healthclass.onPullDownRefreshComplete();
            plv_healthclass.onPullUpRefreshComplete();
            plv_healthclass.setHasMoreData(hasMoreData);
            updateLastUpdatedLabel(plv_healthclass);
        }
    }

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_health_class_list;
	}

	@Override
	protected void initView() {
		// The screen width must be known before buildTabs runs, which happens only after the
		// category response arrives.
		screenWidth = AppUtils.getScreenWidth();
		headBar.setTitle("健康课堂");
		headBar.setRightImageView(R.drawable.ic_search_white);

		llCollect.setOnClickListener(this);
		llJingpin.setOnClickListener(this);

		listView = plv_healthclass.getRefreshableView();

		// Both gestures read categories at selectedTab. They rely on buildTabs having filled
		// categories and enabled refresh.
		plv_healthclass.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting the offset makes the response replace the list. Clearing it now
                // removes stale rows until that response arrives.
                loadedCount = 0;
                if (healthClasses != null) {
                    healthClasses.clear();
                }
                try {
                    if (adapter != null) {
                        adapter.setItems(healthClasses);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                requestClasses(categories.get(selectedTab).classProgramTypeId);

                ActionStats.collectEvent("2", "健康课堂_刷新");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests the next page of the selected category at the current loadedCount.
                requestClasses(categories.get(selectedTab).classProgramTypeId);
            }
        });
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return true;
	}

	@Override
	protected void initData() {
        loadCategories();
        // The empty-data fragment is created here and is added only when a class response comes
        // back empty.
        emptyFragment = new EmptyDataFragment();
	}

	@Override
	protected void onHeadRightClick() {
		Navigator.startHealthClassSearch(currentActivity);
		ActionStats.collectEvent("1", "健康课堂_搜索");
	}

	@Override
	public void onClick(View v) {
		// The collect and featured-class panels open their own screens. Other views registered
		// with this listener do nothing.
		switch (v.getId()) {
		case R.id.activityHealthClassList_ll_collect:
			Navigator.startHealthClassCollect(currentActivity);
			break;
		case R.id.activityHealthClassList_ll_jingpin:
			Navigator.startHealthClassJingpin(currentActivity);
			break;
		default: 
			break;
		}
	}
}
