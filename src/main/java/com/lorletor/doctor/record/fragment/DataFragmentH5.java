/*
 * Hosts one of three child fragments in the fl_data_h5 container (numeric, all or divided), chosen
 * with rg_data_left, and forwards the header controls to whichever child is current. Each switch
 * builds a new child with this fragment's own arguments, replaces the old one, then calls
 * showDataMode to show that mode's controls: the day/week/month group for all, the week/month
 * group for divided, and the filter button for numeric. For the two chart modes, a short-lived
 * thread posts a message to the handler, which checks the week button so that the new child is
 * told to use week. The filter popup sends the chosen category index to the numeric child.
 */
package com.lorletor.doctor.record.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.record.adapter.PopValueAdapter;

import java.util.ArrayList;

/**
 * 档案H5化--数据
 */
public class DataFragmentH5 extends BaseFragment {

    @ViewId(R.id.tv_choose_btn)
    private TextView tv_choose_btn;//右上角筛选按钮
    @ViewId(R.id.rg_data_left)
    private RadioGroup rg_data_left;//左上角切换按钮
    @ViewId(R.id.rg_all)
    private RadioGroup rg_all;//全部-day,week,month控制
    @ViewId(R.id.rg_divide)
    private RadioGroup rg_divide;//分割-week,month控制

    /**
     * Set in initView and used later to inflate the filter popup and to build its adapter.
     */
    private Context activityContext;

    //fragment
    private Fragment allFragment;
    /**
     * Each field holds the last instance created for its mode so the listeners can cast and call
     * it. allFragment and divideFragment stay null until their tab is first chosen.
     */
    private Fragment numFragment;
    private Fragment divideFragment;

    /**
     * The child manager, so the hosted fragments follow this fragment's lifecycle.
     */
    private FragmentManager fragmentManager;

    //延时切换radiobutton状态
    private Handler handler = new Handler() {
        // The Handler was built without a Looper, so it runs on the thread that created the
        // fragment, and check() runs there. Message 1 comes from showDataMode type 1 and message 2
        // from type 2. Checking the week button fires the group's listener, which calls
        // setDateType(2) or setMode(2). If that button is already checked, RadioGroup reports no
        // change and no callback fires.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://全部
                    rg_all.check(R.id.rb_all_week);
                    break;
                case 2://分割
                    rg_divide.check(R.id.rb_divide_week);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_data_h5;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initView() {
        activityContext = getActivity();
        fragmentManager = getChildFragmentManager();

        //默认显示数值模式
        numFragment = new DataH5NumFragment();
        numFragment.setArguments(getArguments());
        // The numeric child is shown first. commitAllowingStateLoss still commits after state has
        // been saved, at the cost of losing the change if the state is restored.
        fragmentManager.beginTransaction().replace(R.id.fl_data_h5, numFragment).commitAllowingStateLoss();
        // Mode 3 shows only the filter button and resets its label.
        showDataMode(3);

        //切换数值、全部、分割
        rg_data_left.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_all://全部
                        // A new instance is created on every switch, so any date type or mode
                        // chosen on the previous child is lost; the delayed week check in
                        // showDataMode sets it again.
                        allFragment = new DataH5AllFragment();
                        allFragment.setArguments(getArguments());
                        fragmentManager.beginTransaction().replace(R.id.fl_data_h5, allFragment).commitAllowingStateLoss();
                        showDataMode(1);
                        break;
                    case R.id.rb_num://数值
                        numFragment = new DataH5NumFragment();
                        numFragment.setArguments(getArguments());
                        fragmentManager.beginTransaction().replace(R.id.fl_data_h5, numFragment).commitAllowingStateLoss();
                        showDataMode(3);
                        break;
                    case R.id.rb_divide://分割
                        divideFragment = new DataH5DivideFragment();
                        divideFragment.setArguments(getArguments());
                        fragmentManager.beginTransaction().replace(R.id.fl_data_h5, divideFragment).commitAllowingStateLoss();
                        showDataMode(2);
                        break;
                }
            }
        });

        //切换 天、周、月
        rg_all.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Day, week and month map to date types 1, 2 and 3. The null check covers taps
                // made before the all tab has ever been opened.
                switch (checkedId) {
                    case R.id.rb_all_day:
                        if (allFragment != null)
                            ((DataH5AllFragment)allFragment).setDateType(1);
                        break;
                    case R.id.rb_all_week:
                        if (allFragment != null)
                            ((DataH5AllFragment)allFragment).setDateType(2);
                        break;
                    case R.id.rb_all_month:
                        if (allFragment != null)
                            ((DataH5AllFragment)allFragment).setDateType(3);
                        break;
                }
            }
        });

        //切换 周、月
        rg_divide.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Week and month map to 2 and 3, the same codes that rg_all uses for them.
                switch (checkedId) {
                    case R.id.rb_divide_week:
                        if (divideFragment != null)
                            ((DataH5DivideFragment)divideFragment).setMode(2);
                        break;
                    case R.id.rb_divide_month:
                        if (divideFragment != null)
                            ((DataH5DivideFragment)divideFragment).setMode(3);
                        break;
                }
            }
        });

        // This fragment handles the click in onClick, which opens the filter popup.
        tv_choose_btn.setOnClickListener(this);
    }

    /**
     * 初始化"数据"
     */
    @Override
    public void initData() {

    }

    //弹出右上角筛选条件
    private void showFilterPopup() {
        View popupView = LayoutInflater.from(activityContext).inflate(R.layout.pop_value_record, null);
        ListView listView = (ListView) popupView.findViewById(R.id.lv_pop_time);
        PopValueAdapter adapter;
        // The order of this list sets the index passed to setType and must stay in step with the
        // label switch below: index 0 is all, and so on up to index 10.
        ArrayList<String> listStr = new ArrayList<String>();
        listStr.add("全部");
        listStr.add("血压");
        listStr.add("心率");
        listStr.add("血糖");
        listStr.add("血脂");
        listStr.add("体重");
        listStr.add("尿量");
        listStr.add("血氧");
        listStr.add("呼吸");
        listStr.add("体温");
        listStr.add("峰流速值");
        adapter = new PopValueAdapter(listStr, activityContext);
        listView.setAdapter(adapter);

        //修改listview的布局，动态设置
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        params.width = tv_choose_btn.getWidth();
        popupView.setLayoutParams(params);

        // The focusable flag (true) together with a background drawable and outside touchability
        // lets a tap outside the popup dismiss it.
        final PopupWindow popupWindow = new PopupWindow(popupView,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // The filter button is visible only in numeric mode, so numFragment is the child
                // currently shown when this runs.
                popupWindow.dismiss();
                ((DataH5NumFragment)numFragment).setType(position);
                //根据position的值，进行相应的数据设置
                tv_choose_btn.setTextSize(12);
                // The text size is set to 12 first so that a label chosen earlier at size 10
                // doesn't carry over; only the longest label, index 10, drops to 10.
                switch (position) {
                    case 0:
                        tv_choose_btn.setText("全部");
                        break;
                    case 1:
                        tv_choose_btn.setText("血压");
                        break;
                    case 2:
                        tv_choose_btn.setText("心率");
                        break;
                    case 3:
                        tv_choose_btn.setText("血糖");
                        break;
                    case 4:
                        tv_choose_btn.setText("血脂");
                        break;
                    case 5:
                        tv_choose_btn.setText("体重");
                        break;
                    case 6:
                        tv_choose_btn.setText("尿量");
                        break;
                    case 7:
                        tv_choose_btn.setText("血氧");
                        break;
                    case 8:
                        tv_choose_btn.setText("呼吸");
                        break;
                    case 9:
                        tv_choose_btn.setText("体温");
                        break;
                    case 10:
                        tv_choose_btn.setText("峰流速值");
                        tv_choose_btn.setTextSize(10);
                        break;
                    default:
                        break;
                }
            }
        });
        // The popup is anchored just below the filter button.
        popupWindow.showAsDropDown(tv_choose_btn);
    }

    //根据类型显示不同的数据模式
    private void showDataMode(int type) {
        // Type 1 is all, 2 is divided and 3 is numeric, matching the calls in the rg_data_left
        // listener.
        switch (type) {
            case 1://全部
                rg_all.setVisibility(View.VISIBLE);
                rg_divide.setVisibility(View.GONE);
                tv_choose_btn.setVisibility(View.GONE);
                // The thread sleeps 10 ms and then posts a message, so the week check runs later
                // on the handler's thread rather than inside the current call.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(10);
                            handler.sendEmptyMessage(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;
            case 2://分割
                rg_all.setVisibility(View.GONE);
                rg_divide.setVisibility(View.VISIBLE);
                tv_choose_btn.setVisibility(View.GONE);
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(10);
                            handler.sendEmptyMessage(2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;
            case 3://数值
                rg_all.setVisibility(View.GONE);
                rg_divide.setVisibility(View.GONE);
                tv_choose_btn.setVisibility(View.VISIBLE);
                // A new numeric child has just been created, so the label goes back to the first
                // category.
                tv_choose_btn.setText("全部");
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // tv_choose_btn is the only view that registers this fragment as its click listener.
        switch (v.getId()) {
            case R.id.tv_choose_btn://右上角数据筛选
                showFilterPopup();
                break;
        }
    }


}
