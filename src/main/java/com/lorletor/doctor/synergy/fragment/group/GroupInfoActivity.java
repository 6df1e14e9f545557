/*
 * Shows the details of a team identified by the SessionItem passed in the intent: member avatars
 * in a horizontal recycler, the creation time and two counts, and two patient lists on a two-page
 * ViewPager. initView starts four requests, all keyed by the session's opposite name. Group info
 * comes back through this activity's onResponse, and the other three responses come through
 * LoadingCallback objects that fill the text views and the two list adapters. Tab selection moves
 * the pager and page changes move the tab, so both stay on the same index.
 */
package com.lorletor.doctor.synergy.fragment.group;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.lorletor.doctor.common.api.TaskApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.patient.model.Patient;
import com.lorletor.doctor.widget.CommonTabLayout;
import com.ixrelor.imkit.api.DiscussionGroupApi;
import com.ixrelor.imkit.db.dao.GroupInfoDao;
import com.ixrelor.imkit.entity.GroupInfo;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.GroupInfoPOJO;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, CommonTabLayout.OnTabSelectListener, OnResponseListener {

    @ViewId(R.id.tablayout)
    private CommonTabLayout tabLayout;
    @ViewId(R.id.viewPager)
    private ViewPager viewPager;
    @ViewId(R.id.tv_all_num)
    private TextView tvAllNum;
    @ViewId(R.id.tv_servuce_num)
    private TextView tvServuceNum;
    @ViewId(R.id.tv_time)
    private TextView tvTime;
    @ViewId(R.id.rv_doctor)
    private RecyclerView rvDoctor;
    private MemberAdapter memberAdapter;

    /**
     * Read from the intent extra "sessionItem". When it is absent, no request is made and the
     * screen keeps its empty views.
     */
    private SessionItem sessionItem;

    /**
     * These two lists are created in code and become the pager's pages. The request callbacks
     * assume both adapters already exist when their responses arrive.
     */
    private ListView serviceList;
    private ListView patientList;
    private GroupServiceAdapter serviceAdapter;
    private GroupPatientAdapter patientAdapter;

    private GroupInfo groupInfo; //群成员

    private void initTabs() {
        // The title order matches the pager pages: index 0 is the service list and index 1 is the
        // patient list.
        String[] titles = {getString(R.string.aa), getString(R.string.ab)};
        int indicatorColor = getResources().getColor(R.color.main_color);
        int deep_gray = getResources().getColor(R.color.deep_gray_launchr);

        ArrayList<CommonTabLayout.TabEntity> tabEntities = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            // The anonymous tab entity captures this per-iteration copy, so each entry returns its
            // own title.
            final int index = i;
            tabEntities.add(new CommonTabLayout.TabEntity() {
                @Override
                public String getTabTitle() {
                    return titles[index];
                }
            });
        }

        tabLayout.setIndicatorColor(indicatorColor);
        tabLayout.setTextSelectColor(indicatorColor);
        tabLayout.setTextUnselectColor(deep_gray);
        tabLayout.setUnderlineColor(getResources().getColor(R.color.gray_launchr));
        tabLayout.setUnderlineHeight(1);
        tabLayout.setTabData(tabEntities);
        tabLayout.setOnTabSelectListener(this);
    }

    @Override
    public void onTabSelect(int position) {
        viewPager.setCurrentItem(position, true);
    }

    @Override
    public void onTabReselect(int position) {
    }

    @Override
    public boolean isDisable() {
        return false;
    }

    @Override
    protected void initView() {

        sessionItem = getIntent().getParcelableExtra("sessionItem");

        if (sessionItem != null) {
            // The response arrives in onResponse under the key task_url_get_group_info.
            DiscussionGroupApi.getInstance().getGroupInfo(this, sessionItem.getOppositeName());
            //获取群组创建时间和服务患者数
            TaskApi.getUserTeamCreateTimeAndServicePatientNum(new LoadingCallback() {
                @Override
                public void onError(String event, String message) {

                }

                @Override
                public void onSuccess(String json, String event, String message) {
                    // fastjson's getIntValue yields 0 for a missing count, so absent fields show
                    // as zero rather than failing.
                    if (JsonUtils.isJsonObject(json)) {
                        JSONObject data = JSON.parseObject(json);
                        String create_time = data.getString("CREATE_TIME");
                        int servuce_num = data.getIntValue("SERVUCE_NUM");
                        int all_num = data.getIntValue("ALL_NUM");
                        tvTime.setText(create_time);
                        tvServuceNum.setText(String.format("%s位用户", all_num + ""));
                        tvAllNum.setText(String.format("%s位", servuce_num + ""));
                    }
                }
            }, sessionItem.getOppositeName());

            // The last argument sends results to different lists: 0 fills the patient page here,
            // and 1 below fills the service page.
            TaskApi.getTeamUserPatientByTeamId(new LoadingCallback() {
                @Override
                public void onError(String event, String message) {

                }

                @Override
                public void onSuccess(String json, String event, String message) {
                    if (JsonUtils.isJsonObject(json)) {
                        JSONObject data = JSON.parseObject(json);
                        List<Patient> pages = JSON.parseArray(data.getString("list"), Patient.class);
                        patientAdapter.setItems(pages);
                    }
                }
            }, sessionItem.getOppositeName(), 0);
            TaskApi.getTeamUserPatientByTeamId(new LoadingCallback(this) {
                @Override
                public void onError(String event, String message) {

                }

                @Override
                public void onSuccess(String json, String event, String message) {
                    if (JsonUtils.isJsonObject(json)) {
                        JSONObject data = JSON.parseObject(json);
                        // Parsed into an ArrayList through a TypeReference, whereas the call above
                        // uses JSON.parseArray. Both produce Patient items for a BaseListAdapter.
                        ArrayList<Patient> pages = TTJSONUtil.convertJsonToObj(data.getString("list"), new TypeReference<ArrayList<Patient>>() {
                        });
                        serviceAdapter.setItems(pages);
                    }

                }
            }, sessionItem.getOppositeName(), 1);

        }

    }

    @Override
    protected void initData() {
        headBar.setTitle(getString(R.string.ah));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvDoctor.setLayoutManager(linearLayoutManager);
        initTabs();

        serviceList = new ListView(this);
        serviceList.setAdapter(serviceAdapter = new GroupServiceAdapter());
        patientList = new ListView(this);
        patientList.setAdapter(patientAdapter = new GroupPatientAdapter());

        // The page order fixes the tab mapping: serviceList is page 0 and patientList is page 1.
        List<View> items = new ArrayList<>();
        items.add(serviceList);
        items.add(patientList);

        viewPager.setAdapter(new ViewPagerAdapter2(items));
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_group_info;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        tabLayout.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onResponse(Object responses, String key, boolean isCache) {
        // Only the group info key is handled here, and any other key is ignored.
        if (key.equals("task_url_get_group_info")) {
            GroupInfoPOJO pojo = TTJSONUtil.convertJsonToCommonObj(responses.toString(), GroupInfoPOJO.class);
            if (pojo.isResultSuccess()) {
                groupInfo = pojo.getData();
                // The info is cached in GroupInfoDao before the adapter is built, because
                // MemberAdapter looks up each member's nickname there by user name.
                GroupInfoDao.getInstance().put(groupInfo);
                List<GroupInfo.Member> members = groupInfo.getMemberList();
                // A new adapter is built for each response, replacing any earlier member list.
                rvDoctor.setAdapter(memberAdapter = new MemberAdapter(members));
            } else {
                ToastUtil.show(pojo.getMessage());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the member rows on resume, so nicknames are looked up in GroupInfoDao again
        // after returning from another screen.
        if (memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
        }
    }
}
