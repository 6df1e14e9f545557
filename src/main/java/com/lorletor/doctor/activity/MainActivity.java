/*
 * Hosts five bottom tabs. The first four show fragments that are created on first selection and
 * then only shown or hidden. The fifth tab shows a RecyclerView list of account entries from the
 * layout instead of a fragment. initData starts the IM login and usage statistics, and initView
 * builds the list and selects the tab named by the intent's "page" extra, which onNewIntent reads
 * again. Each list entry opens its screen through Navigator or an Intent; the withdrawal entry
 * first fetches the account balance.
 */
package com.lorletor.doctor.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.lorletor.doctor.common.util.ActionStatsReporter;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.common.api.UserApi;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.helper.LogUploader;
import com.lorletor.doctor.mine.DetailInfoActivity;
import com.lorletor.doctor.helper.OnIndexSelectedListener;
import com.lorletor.doctor.mine.adapter.MineAdapter;
import com.lorletor.doctor.patient.fragment.PatientFragment;
import com.lorletor.doctor.synergy.fragment.SynergyFragment;
import com.lorletor.doctor.tool.fragment.ToolFragment;
import com.lorletor.doctor.workbench.fragment.WorkFragment2;
import com.ixrelor.imkit.manager.IMMessageManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主页: the main tabs 工作台, 患者, 工作组, 工具 and 我的 (a list of the mine screens). The intent's
 * "page" picks the tab shown.
 */
public class MainActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * This order fixes the index used by "page", fragments and createTab. The mine tab must stay
     * last, because it has no fragment slot.
     */
    private static final int[] TAB_IDS = {R.id.main_tab_work, R.id.main_tab_patient, R.id.main_tab_synergy, R.id.main_tab_tool, R.id.main_tab_mine};
    /**
     * The order must match the cases in openMine: index 0 opens personal details, and index 6
     * falls to the default, settings.
     */
    private static final String[] MINE_ITEMS = {"个人资料", "我的服务", "我的账单", "余额提现", "银行卡", "通讯录", "设置"};

    @ViewId(R.id.main_tabs)
    private RadioGroup tabs;
    @ViewId(R.id.main_mine)
    private RecyclerView mine;
    /**
     * One slot for each fragment tab, four here; each stays null until its tab is first chosen.
     */
    private final Fragment[] fragments = new Fragment[TAB_IDS.length - 1];

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {
        // The IM log goes to the server at most once a week.
        LogUploader.uploadLogIfNeeded();
        // The IM user is the business user (uid = userId), logged in to the IM server with each start of the main screen.
        IMMessageManager.getInstance().login(UserSession.getUserInfo().user.userId + "", "doctor");
        // The usage statistics are collected for the user logged in now, as after a fresh login.
        ActionStatsReporter.startActionStatsCollection(getApplicationContext());
    }

    @Override
    protected void initView() {
        ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
        for (String name : MINE_ITEMS) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("name", name);
            item.put("pic", R.drawable.icon_mine_item);
            // Every row gets the same icon and 0 for showHigherLine; only the name differs.
            item.put("showHigherLine", 0);
            items.add(item);
        }
        MineAdapter adapter = new MineAdapter(this, items);
        adapter.setItemClickListener(new OnIndexSelectedListener() {
            @Override
            public void onIndexSelected(int index) {
                openMine(index);
            }
        });
        mine.setLayoutManager(new LinearLayoutManager(this));
        mine.setAdapter(adapter);
        // The listener is set before check, so the first check already runs onCheckedChanged and
        // builds the first fragment.
        tabs.setOnCheckedChangeListener(this);
        // "page" must be 0 to 4; for example, 1 selects the patient tab, and any other value
        // throws ArrayIndexOutOfBoundsException.
        tabs.check(TAB_IDS[getIntent().getIntExtra("page", 0)]);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Checking the tab that is already checked does not call onCheckedChanged, so sending the
        // same page again changes nothing.
        tabs.check(TAB_IDS[intent.getIntExtra("page", 0)]);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The mine list lives outside the fragment container and is switched only by visibility.
        mine.setVisibility(checkedId == R.id.main_tab_mine ? View.VISIBLE : View.GONE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The loop covers only the fragment tabs. For the mine tab no index matches, so every
        // fragment already created is hidden.
        for (int i = 0; i < fragments.length; i++) {
            if (TAB_IDS[i] == checkedId) {
                if (fragments[i] == null) {
                    fragments[i] = createTab(i);
                    // Fragments are added rather than replaced, so tabs visited earlier keep their
                    // views and state and are only hidden.
                    transaction.add(R.id.main_container, fragments[i]);
                } else {
                    transaction.show(fragments[i]);
                }
            } else if (fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
        }
        // With commitAllowingStateLoss, a tab switch after the state was saved, e.g. from
        // onNewIntent, commits without an exception, though such a change may be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    private Fragment createTab(int index) {
        switch (index) {
            case 0:
                return new WorkFragment2();
            case 1:
                return new PatientFragment();
            case 2:
                return new SynergyFragment();
            default:
                // The default case is index 3, the tool tab; the loop never passes index 4.
                return new ToolFragment();
        }
    }

    /** the mine page's items, in the order of MINE_ITEMS; the balance is asked for before withdrawing */
    private void openMine(int index) {
        switch (index) {
            case 0:
                startActivity(new Intent(this, DetailInfoActivity.class));
                break;
            case 1:
                Navigator.startPatientService(this);
                break;
            case 2:
                Navigator.startBills(this);
                break;
            case 3:
                // The withdrawal screen opens only after the balance request succeeds, with its
                // data parsed as a double, e.g. "12.50" becomes 12.5.
                UserApi.getUserAccount(new ApiCallback(this) {
                    @Override
                    protected void onSuccess(String data, String code, String message) {
                        Navigator.startMoney(MainActivity.this, Double.parseDouble(data));
                    }
                }, userId, 4);
                break;
            case 4:
                Navigator.startBank(this);
                break;
            case 5:
                Navigator.startHospitalContacts(this);
                break;
            default:
                Navigator.startSetting(this);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
