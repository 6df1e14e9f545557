/*
 * Shows one vital-sign screen chosen by the intent's kpiCode. showKpiFragment sets the head-bar
 * title, shows or hides the measure/write tab group and puts the starting fragment in fl_measure.
 * The tab listener then swaps between a measure fragment and a write fragment for the same
 * patientUserId. XY is the only code that adds both fragments at once and changes between them
 * through switchFragment. The other tabbed codes replace the container's content and keep each
 * fragment in a field for reuse. HX, NL, FLSZ, XD and XL hide the tab group and show a single
 * fragment.
 */
package com.lorletor.doctor.record;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RadioGroup;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.record.fragment.MeasureTemperatrueFragment;
import com.lorletor.doctor.record.fragment.MeasureWeightFragment;
import com.lorletor.doctor.record.fragment.MeasureXDFragment;
import com.lorletor.doctor.record.fragment.MeasureXTFragment;
import com.lorletor.doctor.record.fragment.MeasureXYFragment;
import com.lorletor.doctor.record.fragment.MeasureXYangFragment;
import com.lorletor.doctor.record.fragment.MeasureXZFragment;
import com.lorletor.doctor.record.fragment.WriteBreathFragment;
import com.lorletor.doctor.record.fragment.WriteFLSZFragment;
import com.lorletor.doctor.record.fragment.WriteNLFragment;
import com.lorletor.doctor.record.fragment.WriteTemperatrueFragment;
import com.lorletor.doctor.record.fragment.WriteWeightFragment;
import com.lorletor.doctor.record.fragment.WriteXLFragment;
import com.lorletor.doctor.record.fragment.WriteXTFragment;
import com.lorletor.doctor.record.fragment.WriteXYFragment;
import com.lorletor.doctor.record.fragment.WriteXYangFragment;
import com.lorletor.doctor.record.fragment.WriteXZFragment;

public class MeasureActivity extends BaseActivity {

    /**
     * Measure-side fragment for kpiCode. showKpiFragment creates it for TEM, OXY, TZ, XD, XY, XT
     * and XZ, and the tab listener creates it on first use otherwise; later tab changes re-add
     * this same instance instead of building a new one.
     */
    private Fragment measureFragment;
    /**
     * Write-side fragment. showKpiFragment creates it only for HX, NL, FLSZ, XL and XY; for the
     * other tabbed codes the tab listener creates it the first time the write tab is chosen.
     */
    private Fragment writeFragment;
    /**
     * The two tags are used only in the XY transaction that adds both fragments to the container.
     */
    private final String measureTag = "measureTag";
    private final String writeTag = "writeTag";
    private FragmentManager supportFragmentManager;
    private String patientUserId;
    /**
     * Forwarded only to the XY fragments, through the bundle built in showKpiFragment.
     */
    private String lastDate;
    /**
     * The value "1" means start on the write side; only XY looks at it, and null or any other
     * value starts on the measure side.
     */
    private String inputMode;
    /**
     * Must be non-null, because showKpiFragment and the tab listener switch on it and a Java
     * switch on a null String throws NullPointerException.
     */
    private String kpiCode;

    @ViewId(R.id.rg_measure)
    private RadioGroup rg_measure;

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_measure;
    }

    @Override
    protected void initView() {
        // Fragment展示
        supportFragmentManager = getSupportFragmentManager();

        // 接收intent传参
        patientUserId = getIntent().getStringExtra("patientUserId");
        // All four extras are read before showKpiFragment is called below, since it uses kpiCode,
        // inputMode and lastDate.
        lastDate = getIntent().getStringExtra("lastDate");
        inputMode = getIntent().getStringExtra("inputMode");
        kpiCode = getIntent().getStringExtra("kpiCode");

        // The write tab is checked before the listener below is attached, so this check does not
        // trigger a fragment change. showKpiFragment shows the starting fragment instead, and only
        // for XY does it start on the write fragment, so only XY checks the write tab here.
        if ("XY".equals(kpiCode) && inputMode != null && inputMode.equals("1")) {// 判断用户传过来的录入方式是否等于1
            rg_measure.check(R.id.rb_write);
        }
        // 改变titler中的值以及radioGroup的显示隐藏
        showKpiFragment();

        // 初始化radioGroup事件
        rg_measure.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab change gets a new bundle holding only patientUserId; lastDate is never
                // added here, and XY does not need this bundle because its fragments already
                // exist.
                Bundle bundle = new Bundle();
                bundle.putString("patientUserId", patientUserId);
                switch (checkedId) {
                    case R.id.rb_measure: // 测量
                        // XY keeps both fragments added since showKpiFragment, so a tab change only
                        // hands the chosen one to switchFragment.
                        if ("XY".equals(kpiCode)) {
                            switchFragment(measureFragment);
                        } else {
                            // Other codes create the measure fragment only once and reuse the
                            // stored instance afterwards. For the tabbed codes, showKpiFragment has
                            // already created it, so this tab usually goes to the else branch.
                            if (measureFragment == null) {
                                // Maps the code to 0–4 so the next switch can pick a class. A code
                                // outside these five keeps -1, so no case matches and
                                // measureFragment stays null.
                                int index = -1;
                                switch (kpiCode) {
                                    case "XT": // 血糖
                                        index = 0;
                                        break;
                                    case "XZ": // 血脂
                                        index = 1;
                                        break;
                                    case "TZ": // 体重
                                        index = 2;
                                        break;
                                    case "OXY": // 血氧
                                        index = 3;
                                        break;
                                    case "TEM": // 体温
                                        index = 4;
                                        break;
                                }

                                // Example: "TZ" maps to 2, so a MeasureWeightFragment is created
                                // with patientUserId and replaces the write fragment in
                                // fl_measure.
                                switch (index) {
                                    case 0:
                                        measureFragment = new MeasureXTFragment();
                                        measureFragment.setArguments(bundle);
                                        // replace removes whatever fragment is in fl_measure, so
                                        // only one of the two sides is attached at a time.
                                        supportFragmentManager.beginTransaction().replace(R.id.fl_measure, measureFragment).commitAllowingStateLoss(); // 添加
                                        break;
                                    case 1:
                                        measureFragment = new MeasureXZFragment();
                                        measureFragment.setArguments(bundle);
                                        supportFragmentManager.beginTransaction().replace(R.id.fl_measure, measureFragment).commitAllowingStateLoss(); // 添加
                                        break;
                                    case 2:
                                        measureFragment = new MeasureWeightFragment();
                                        measureFragment.setArguments(bundle);
                                        supportFragmentManager.beginTransaction().replace(R.id.fl_measure, measureFragment).commitAllowingStateLoss(); // 添加
                                        break;
                                    case 3:
                                        measureFragment = new MeasureXYangFragment();
                                        measureFragment.setArguments(bundle);
                                        supportFragmentManager.beginTransaction().replace(R.id.fl_measure, measureFragment).commitAllowingStateLoss(); // 添加
                                        break;
                                    case 4:
                                        measureFragment = new MeasureTemperatrueFragment();
                                        measureFragment.setArguments(bundle);
                                        supportFragmentManager.beginTransaction().replace(R.id.fl_measure, measureFragment).commitAllowingStateLoss(); // 添加
                                        break;
                                }
                            } else {
                                // Re-adds the stored instance with the arguments it was first
                                // given; replace drops the write fragment that was showing.
                                supportFragmentManager.beginTransaction().replace(R.id.fl_measure, measureFragment).commitAllowingStateLoss(); // 显示
                            }
                        }
                        break;
                    case R.id.rb_write: // 录入
                        if ("XY".equals(kpiCode)) {
                            switchFragment(writeFragment);
                        } else {
                            // The write fragment is null until the write tab is first chosen,
                            // because showKpiFragment only creates write fragments for HX, NL,
                            // FLSZ, XL and XY.
                            if (writeFragment == null) {
                                // Same code-to-index mapping as the measure branch, now choosing a
                                // write fragment class.
                                int index = -1;
                                switch (kpiCode) {
                                    case "XT": // 血糖
                                        index = 0;
                                        break;
                                    case "XZ": // 血脂
                                        index = 1;
                                        break;
                                    case "TZ": // 体重
                                        index = 2;
                                        break;
                                    case "OXY": // 血氧
                                        index = 3;
                                        break;
                                    case "TEM": // 体温
                                        index = 4;
                                        break;
                                }

                                // Example: "OXY" maps to 3, so a WriteXYangFragment is created and
                                // replaces the measure fragment built by showKpiFragment.
                                switch (index) {
                                    case 0:
                                        writeFragment = new WriteXTFragment();
                                        writeFragment.setArguments(bundle);
                                        supportFragmentManager.beginTransaction().replace(R.id.fl_measure, writeFragment).commitAllowingStateLoss(); // 添加另外一个fragment
                                        break;
                                    case 1:
                                        writeFragment = new WriteXZFragment();
                                        writeFragment.setArguments(bundle);
                                        supportFragmentManager.beginTransaction().replace(R.id.fl_measure, writeFragment).commitAllowingStateLoss(); // 添加另外一个fragment
                                        break;
                                    case 2:
                                        writeFragment = new WriteWeightFragment();
                                        writeFragment.setArguments(bundle);
                                        supportFragmentManager.beginTransaction().replace(R.id.fl_measure, writeFragment).commitAllowingStateLoss(); // 添加另外一个fragment
                                        break;
                                    case 3:
                                        writeFragment = new WriteXYangFragment();
                                        writeFragment.setArguments(bundle);
                                        supportFragmentManager.beginTransaction().replace(R.id.fl_measure, writeFragment).commitAllowingStateLoss(); // 添加另外一个fragment
                                        break;
                                    case 4:
                                        writeFragment = new WriteTemperatrueFragment();
                                        writeFragment.setArguments(bundle);
                                        supportFragmentManager.beginTransaction().replace(R.id.fl_measure, writeFragment).commitAllowingStateLoss(); // 添加另外一个fragment
                                        break;
                                }
                            } else {
                                // Second and later visits to the write tab reuse the stored write
                                // fragment.
                                supportFragmentManager.beginTransaction().replace(R.id.fl_measure, writeFragment).commitAllowingStateLoss();
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Nothing to load here; all setup happens in initView.
     */
    @Override
    protected void initData() {
    }

    /**
     * This screen registers no click listeners on the activity, so there is nothing to handle.
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * 根据指标类型设置标题并展示对应的Fragment
     */
    public void showKpiFragment() {
        // One bundle serves every fragment created in this call; for XY, lastDate is added to it
        // and the same Bundle object is passed to both fragments.
        Bundle bundle = new Bundle();
        bundle.putString("patientUserId", patientUserId);

        // 根据指标类型确定标题名字
        switch (kpiCode) {
            // A kpiCode that matches no case sets no title and puts no fragment in fl_measure, and
            // the tab group keeps whatever visibility the layout gives it.
            case "TEM": // 体温
                headBar.setTitle("体温");
                // Tabbed codes (TEM, OXY, TZ, XY, XT, XZ) show the radio group and start on their
                // measure fragment; XY with inputMode "1" starts on the write side instead.
                rg_measure.setVisibility(View.VISIBLE);
                measureFragment = new MeasureTemperatrueFragment();
                measureFragment.setArguments(bundle);
                supportFragmentManager.beginTransaction().replace(R.id.fl_measure, measureFragment).commitAllowingStateLoss();
                break;
            case "OXY": // 血氧
                headBar.setTitle("血氧");
                rg_measure.setVisibility(View.VISIBLE);
                measureFragment = new MeasureXYangFragment();
                measureFragment.setArguments(bundle);
                supportFragmentManager.beginTransaction().replace(R.id.fl_measure, measureFragment).commitAllowingStateLoss();
                break;
            case "HX": // 呼吸
                headBar.setTitle("呼吸");
                // Codes whose tab group is hidden never fire the tab listener, so this write
                // fragment is the only one the screen shows.
                rg_measure.setVisibility(View.GONE);
                writeFragment = new WriteBreathFragment();
                writeFragment.setArguments(bundle);
                supportFragmentManager.beginTransaction().replace(R.id.fl_measure, writeFragment).commitAllowingStateLoss();
                break;
            case "TZ": // 体重
                headBar.setTitle("体重");
                rg_measure.setVisibility(View.VISIBLE);
                measureFragment = new MeasureWeightFragment();
                measureFragment.setArguments(bundle);
                supportFragmentManager.beginTransaction().replace(R.id.fl_measure, measureFragment).commitAllowingStateLoss();
                break;
            case "NL": // 尿量
                headBar.setTitle("尿量");
                rg_measure.setVisibility(View.GONE);
                writeFragment = new WriteNLFragment();
                writeFragment.setArguments(bundle);
                supportFragmentManager.beginTransaction().replace(R.id.fl_measure, writeFragment).commitAllowingStateLoss();
                break;
            case "FLSZ": // 峰流速值
                headBar.setTitle("峰流速值");
                rg_measure.setVisibility(View.GONE);
                writeFragment = new WriteFLSZFragment();
                writeFragment.setArguments(bundle);
                supportFragmentManager.beginTransaction().replace(R.id.fl_measure, writeFragment).commitAllowingStateLoss();
                break;
            case "XD": // 心电
                headBar.setTitle("心电");
                // XD is the only code whose single fragment is a measure fragment, and
                // MeasureXDFragment is created nowhere else in this class.
                rg_measure.setVisibility(View.GONE);
                measureFragment = new MeasureXDFragment();
                measureFragment.setArguments(bundle);
                supportFragmentManager.beginTransaction().replace(R.id.fl_measure, measureFragment).commitAllowingStateLoss();
                break;
            case "XY": // 血压
                headBar.setTitle("血压");
                rg_measure.setVisibility(View.VISIBLE);
                // XY uses add instead of replace so both fragments stay in fl_measure, added under
                // their tags and hidden in one transaction.
                measureFragment = new MeasureXYFragment();
                bundle.putString("lastDate", lastDate);
                measureFragment.setArguments(bundle);
                writeFragment = new WriteXYFragment();
                writeFragment.setArguments(bundle);
                // 两个Fragment都添加并先隐藏，再按录入方式切换显示
                supportFragmentManager.beginTransaction().add(R.id.fl_measure, measureFragment, measureTag)
                        .add(R.id.fl_measure, writeFragment, writeTag)
                        .hide(measureFragment)
                        .hide(writeFragment).commitAllowingStateLoss();

                // Example: inputMode "1" hands the write fragment to switchFragment, matching the
                // write tab that initView checked; null or "0" hands the measure fragment.
                if (inputMode != null && inputMode.equals("1")) {
                    switchFragment(writeFragment);
                } else {
                    switchFragment(measureFragment);
                }
                break;
            case "XT": // 血糖
                headBar.setTitle("血糖");
                rg_measure.setVisibility(View.VISIBLE);
                measureFragment = new MeasureXTFragment();
                measureFragment.setArguments(bundle);
                supportFragmentManager.beginTransaction().replace(R.id.fl_measure, measureFragment).commitAllowingStateLoss();
                break;
            case "XZ": // 血脂
                headBar.setTitle("血脂");
                rg_measure.setVisibility(View.VISIBLE);
                measureFragment = new MeasureXZFragment();
                measureFragment.setArguments(bundle);
                supportFragmentManager.beginTransaction().replace(R.id.fl_measure, measureFragment).commitAllowingStateLoss();
                break;
            case "XL": // 心率
                headBar.setTitle("心率");
                // Like HX, NL and FLSZ, this code shows only a write fragment with the tab group
                // hidden.
                rg_measure.setVisibility(View.GONE);
                writeFragment = new WriteXLFragment();
                writeFragment.setArguments(bundle);
                supportFragmentManager.beginTransaction().replace(R.id.fl_measure, writeFragment).commitAllowingStateLoss();
                break;
        }

    }

}
