/*
 * Shows a paged, pull-to-refresh list of health notes for the typeCode from the intent. A
 * PullListFragment drives getNotesPage requests, which all share one LoadingCallback: pulling down
 * restarts from offset 0 and pulling up continues. handleResponse replaces or extends notes by the
 * refreshing flag, moves pageIndex to the loaded count, reports whether more remain, and
 * refreshAdapter shows the list.
 */
package com.lorletor.doctor.tool.healthEducation;

import android.view.View;

import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.JsonUtil;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.fragment.PullListFragment;
import com.lorletor.doctor.tool.model.Note;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthEducationActivity extends BaseActivity {

    /**
     * Stays empty when userInfo is null; requests are still sent with it.
     */
    private String userId13 = "";
    private LoadingCallback requestCallback;

    private PullListFragment listFragment;
    private NoteAdapter noteAdapter;
    protected String tag = "HealthEducationActivity";

    /**
     * Static, so one value is shared by every instance; it decides whether the next response
     * replaces or extends notes.
     */
    private static boolean refreshing = true;
    /**
     * An item offset, not a page number: after each response it equals the notes held, e.g. 10
     * after one full page.
     */
    private int pageIndex = 0;
    ArrayList<Note> notes = new ArrayList<Note>();

    private String typeCode;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_health_education;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initView() {
        headBar.setTitle("健康课堂");
        typeCode = getIntent().getStringExtra("typeCode");
        requestCallback = new LoadingCallback(currentActivity) {
            @Override
            public void onError(String code, String message) {
                // Errors and non-SUCCESS codes pass the same true flag handleResponse uses when
                // more items remain.
                listFragment.finishLoading(true);
            }

            @Override
            public void onResponse(String data, String code, String message) {
                if ("SUCCESS".equals(code)) {
                    handleResponse(data);
                } else {
                    listFragment.finishLoading(true);
                }
            }
        };

        listFragment = new PullListFragment();
        listFragment.setListener(new PullListFragment.PullListListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshListView refreshView) {
                refreshing = true;
                pageIndex = 0;
                DoctorServiceRequests.getNotesPage(requestCallback, userId13, pageIndex, 10, typeCode);
            }

            @Override
            public void onPullUpToLoad(PullToRefreshListView refreshView) {
                refreshing = false;
                // The offset from the last response makes a load-more ask for the 10 items after
                // those already shown.
                DoctorServiceRequests.getNotesPage(requestCallback, userId13, pageIndex, 10, typeCode);
            }

            @Override
            public void onItemClick2(View view, int position) {

            }
        });

        addFragment(listFragment, R.id.fl_edu_main);
    }

    @Override
    protected void initData() {
        if (null != userInfo) {
            userId13 = "" + userInfo.user.userId;
        }
        DoctorServiceRequests.getNotesPage(requestCallback, userId13, pageIndex, 10, typeCode);
    }


    @Override
    public void onClick(View v) {

    }

    protected void handleResponse(String result) {
        try {
            JSONObject ro = new JSONObject(result);
            int count = ro.optInt("count");
            JSONArray postArray = ro.optJSONArray("list");
            // A missing or empty list ends loading without touching notes, so a refresh that
            // returns nothing keeps the old rows.
            if (postArray == null || postArray.length() <= 0) {
                listFragment.finishLoading(true);
            } else {
                ArrayList<Note> postList = JsonUtil.parseList(postArray.toString(), Note.class);
                if (postList != null) {
                    if (refreshing) {
                        notes.clear();
                        notes.addAll(postList);
                    } else {
                        notes.addAll(postList);
                    }
                }
                pageIndex = notes.size();

                // Example: count 25 with 20 notes held passes true so more can load; with 25 held
                // it passes false.
                if (count > notes.size()) {// 未全部加载
                    listFragment.finishLoading(true);
                } else {
                    listFragment.finishLoading(false);
                }

                refreshAdapter();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void refreshAdapter() {//刷新页面
        // The adapter is created on the first non-empty response and afterwards receives the same
        // notes list through setItems.
        if (noteAdapter == null) {
            noteAdapter = new NoteAdapter(notes, currentActivity);
            listFragment.setAdapter(noteAdapter);
        } else {
            noteAdapter.setItems(notes);
        }
    }
}
