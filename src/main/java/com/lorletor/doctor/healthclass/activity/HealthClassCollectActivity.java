/*
 * Shows the current user's collected health classes in a swipeable list. Each onResume requests
 * the favourite list, parses its "list" array into beans and hands them to the adapter. The
 * adapter is made once and afterwards only refreshed through setData. Tapping a row opens the
 * class detail page for that row's class id.
 */
package com.lorletor.doctor.healthclass.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.healthclass.adapter.HealthClassSwipeAdapter;
import com.lorletor.doctor.healthclass.bean.HealthClassBean;
import com.lorletor.doctor.helper.ApiCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthClassCollectActivity extends BaseActivity {

    @ViewId(R.id.ActivityHealthCollect_lv_listView)
    private ListView                    listView;
    private HealthClassSwipeAdapter     adapter;
    private ArrayList<HealthClassBean>                 healthClasses;

    /**
     * Fetches the favourites for userId; a JSON parse error is only printed, so the list keeps its
     * previous contents.
     */
    private void loadCollectedClasses() {
        DoctorServiceRequests.getMcClassUserFavorList(new ApiCallback(currentActivity) {
            @Override
            protected void onSuccess(String resultData, String resultEncryptData, String message) {
                try {
                    JSONArray array = (new JSONObject(resultData)).optJSONArray("list");
                    healthClasses = JsonUtils.fromJson(array.toString(), new TypeReference<ArrayList<HealthClassBean>>() {
                    });
                    showList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, userId);
    }

    /**
     * The first call creates the adapter and the click listener; later calls reuse both, so only
     * the data is replaced and the listener stays bound to the same adapter.
     */
    private void showList() {
        if (adapter == null) {
            adapter = new HealthClassSwipeAdapter(healthClasses, currentActivity);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // the adapter keeps its own copy, which shrinks when an item is deleted
                    Navigator.startHealthClassDetail(currentActivity, adapter.getHealthClass(position).classId);
                }
            });
        } else {
            adapter.setData(healthClasses);
        }

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_health_class_collect;
    }

    @Override
    protected void initView() {
        headBar.setTitle("收藏夹");
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the list when the user comes back from the detail page, where
        // the class may have been collected or uncollected.
        loadCollectedClasses();
    }
}
