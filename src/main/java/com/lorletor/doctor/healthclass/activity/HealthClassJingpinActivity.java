/*
 * Shows a paged list of health classes from getFineClassList in a pull-to-refresh list and opens a
 * class's detail page when a row is tapped. initData asks for the first page. Scrolling to the end
 * asks for the next page at the current offset. Pulling down resets the offset and clears the list
 * before asking again. A parsed response appends its page to healthClasses, advances loadedCount,
 * compares it with the server's count to tell the list whether more remains, then refreshes the
 * adapter.
 */
package com.lorletor.doctor.healthclass.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshBase;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.healthclass.adapter.HealthClassAdapter;
import com.lorletor.doctor.healthclass.bean.HealthClassBean;
import com.lorletor.doctor.helper.ApiCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康课堂-精品课堂页面
 */

public class HealthClassJingpinActivity extends BaseActivity {
	
	@ViewId(R.id.plv_healthclass)
	private PullToRefreshListView plv_healthclass;
	
	private ListView listView;
	private HealthClassAdapter adapter;
	private ArrayList<HealthClassBean> healthClasses;
	/**
	 * Month-day hour:minute pattern, used only by formatTime for the list's last-updated label.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private int loadedCount = 0;
	private final int pageSize = 20;
	private int totalCount = 0;

    private String formatTime(long time) {
        // A zero time yields an empty label rather than a formatted epoch instant.
        if (0 == time) {
            return "";
        }
        return dateFormat.format(new Date(time));
    }

    private void updateLastUpdatedLabel(PullToRefreshListView plv_healthclass) {
        plv_healthclass.setLastUpdatedLabel(formatTime(System.currentTimeMillis()));
    }

    /**
     * Requests one page of up to pageSize items starting at offset loadedCount. Each response
     * appends that page to healthClasses and advances loadedCount by the page size.
     */
    private void requestClasses() {
        DoctorServiceRequests.getFineClassList(new ApiCallback() {
            @Override
            protected void onSuccess(String json, String msg, String count) {
                JSONObject object = null;
                try {
                    object = new JSONObject(json);
                    JSONArray jsonArray = object.optJSONArray("list");
                    ArrayList<HealthClassBean> page = JsonUtils.fromJson(jsonArray.toString(), new TypeReference<ArrayList<HealthClassBean>>() {
                    });

                    // A null parse result is treated as an empty page, so the append and the
                    // offset step below still run.
                    if (page == null) {
                        page = new ArrayList<HealthClassBean>();
                    }
                    // healthClasses stays null until the first successful response, so it is
                    // created here on demand.
                    if (healthClasses == null) {
                        healthClasses = new ArrayList<HealthClassBean>();
                    }
                    healthClasses.addAll(page);

                    // loadedCount is the offset sent with the next request. For example, pages of
                    // 20, 20 and 5 move it to 20, 40 and then 45.
                    loadedCount += page.size();

                    // count is the total across all pages. If it is missing, optInt gives 0, so
                    // the next check reports no more data.
                    totalCount = object.optInt("count");

                    // With count 45, loadedCount 20 or 40 keeps scroll loading on. At 45 the list
                    // is told there is nothing more.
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
        }, loadedCount, pageSize);
    }

    private void refreshAdapter() {
        if (adapter == null) {
            // The adapter is built once around the healthClasses instance. Later refreshes pass
            // that same list back through setItems.
            adapter = new HealthClassAdapter(healthClasses, currentActivity);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row position indexes healthClasses directly, so the list and the
                    // adapter's rows must stay in the same order.
                    Navigator.startHealthClassDetail(currentActivity, healthClasses.get(position).classId);
                }
            });
        } else {
            adapter.setItems(healthClasses);
        }
    }

    /**
     * Both indicators are completed because either a pull-down or a scroll load may have started
     * the request.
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
		return R.layout.activity_health_class_jingpin;
	}

	@Override
	protected void initView() {
		headBar.setTitle("精品课堂");
		
		listView = plv_healthclass.getRefreshableView();
		
		// The pull-up gesture is off, so further pages load only when the list is scrolled to its
		// end.
		plv_healthclass.setPullLoadEnabled(false);
		plv_healthclass.setScrollLoadEnabled(true);
		plv_healthclass.setPullRefreshEnabled(true);
		
		plv_healthclass.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The offset and list are reset so the next response starts from the first page
                // instead of appending.
                loadedCount = 0;
                if (healthClasses != null) {
                    healthClasses.clear();
                }
                try {
                    if (adapter != null) {
                        // The emptied list is pushed to the adapter so old rows disappear while
                        // the new request is in flight.
                        adapter.setItems(healthClasses);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                requestClasses();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestClasses();
            }
        });
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return true;
	}

	@Override
	protected void initData() {
		requestClasses();
	}

	@Override
	public void onClick(View v) {

	}
}
