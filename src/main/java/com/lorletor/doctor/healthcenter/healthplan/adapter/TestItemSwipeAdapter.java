/*
 * Builds the nested, swipeable sub-rows shown under one plan criterion: an optional target row,
 * one measurement-schedule row, then one row per warning. The constructor counts these rows once
 * and stores per-section sizes in itemCounts. getItem maps a row position back onto the plan's
 * lists using those sizes, and fillValues picks a binder from the type of the returned object.
 * Each binder writes name and value text and attaches click handlers that report to the
 * OnTestItemClickListener, together with the outer criterion position given to setListener. Only
 * warning rows widen the delete view, so only they reveal a delete action on swipe.
 */
package com.lorletor.doctor.healthcenter.healthplan.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.healthcenter.healthplan.listener.OnTestItemClickListener;
import com.lorletor.doctor.healthcenter.healthplan.pojo.AlertTime;
import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanCriteria;
import com.lorletor.doctor.healthcenter.healthplan.pojo.TestTarget;
import com.lorletor.doctor.healthcenter.healthplan.pojo.TestWarn;

import java.util.ArrayList;
import java.util.HashMap;

public class TestItemSwipeAdapter extends BaseSwipeAdapter implements View.OnClickListener {
    /**
     * Keys into itemCounts, one per section; getItem reads them back in target, schedule, warning
     * order.
     */
    private final String targetsKey = "testTargets";
    private final String alertTimesKey = "alertTimes";
    private final String warningsKey = "warnings";
    private Context context;
    private PlanCriteria plan;
    private OnTestItemClickListener clickListener;
    /**
     * Position of the parent criterion in the outer list, not of a sub-row; every callback reports
     * this value.
     */
    private int position;
    private HashMap<String, Integer> itemCounts;
    /**
     * Fixed at construction, so later changes to the plan's lists are not reflected until a new
     * adapter is built.
     */
    private int itemCount;

    /**
     * Criteria whose kpiCode is in this list get no target row.
     */
    private ArrayList<String> noTargetKpiCodes;

    public TestItemSwipeAdapter(Context context, PlanCriteria plan) {
        this.context = context;
        this.plan = plan;
        itemCounts = new HashMap<>();
        noTargetKpiCodes = new ArrayList<>();
        noTargetKpiCodes.add("XZ");
        noTargetKpiCodes.add("XD");
        noTargetKpiCodes.add("TEM");
        noTargetKpiCodes.add("FLSZ");
        itemCount = countItems();
    }

    /**
     * With a null plan nothing is counted and itemCounts stays empty, so getCount is 0. Otherwise
     * the schedule row is always counted, even with no alert times. E.g. code "XY" with two
     * warnings gives 1 target + 1 schedule + 2 warnings = 4 rows.
     */
    private int countItems() {
        int count = 0;
        if (plan != null) {
            ArrayList<TestTarget> testTargets = plan.testTargets;
            ArrayList<AlertTime> alertTimes = plan.alertTimes;
            ArrayList<TestWarn> warnings = plan.warnings;
            if (noTargetKpiCodes.contains(plan.kpiCode)) {
                itemCounts.put(targetsKey, 0);
            } else {
                itemCounts.put(targetsKey, 1);
                count++;
            }

            itemCounts.put(alertTimesKey, 1);
            count++;

            // A null or empty warnings list leaves no warningsKey entry, which getItem treats as
            // 0.
            if (warnings != null && !warnings.isEmpty()) {
                int warningSize = warnings.size();
                itemCounts.put(warningsKey, warningSize);
                count += warningSize;
            }
        }
        return count;
    }


    @Override
    public int getSwipeLayoutResourceId(int position) {
        // The swipe library looks up the SwipeLayout inside each generated row by this id.
        return R.id.itemEditPlanTest_swipeLayout;
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        // The holder stored as the view's tag lets fillValues rebind a reused view without
        // repeating the findViewById lookups.
        View v = View.inflate(context, R.layout.item_editplan_swipesub, null);
        SubItemViewHolder subItemViewHolder = new SubItemViewHolder();
        subItemViewHolder.deleteView = (TextView) v.findViewById(R.id.itemEditPlanTest_tvDel);
        subItemViewHolder.nameView = (TextView) v.findViewById(R.id.itemEditPlanTest_tvSubName);
        subItemViewHolder.valueView = (TextView) v.findViewById(R.id.itemEditPlanTest_tvSubValue);
        subItemViewHolder.swipeLayout = (SwipeLayout) v.findViewById(R.id.itemEditPlanTest_swipeLayout);
        subItemViewHolder.contentView = (LinearLayout) v.findViewById(R.id.itemEditPlanTest_llContent);
        v.setTag(subItemViewHolder);
        return v;
    }

    /**
     * With both values it gives name, min, dash, max and unit, with no separator after the name:
     * name "X", "3", "7", unit "u" gives "X3-7u". A single value gives "X:3u", a max alone gives
     * "X<7u", and neither gives an empty string. A null unit adds nothing.
     */
    private String describeTarget(TestTarget target) {
        StringBuffer buffer = new StringBuffer();
        if (!TextUtils.isEmpty(target.targetValue)) {
            if (!TextUtils.isEmpty(target.targetMaxValue)) {
                buffer.append(target.kpiName + target.targetValue + "-" + target.targetMaxValue + (target.unit == null ? "" : target.unit));
            } else {
                buffer.append(target.kpiName + ":" + target.targetValue + (target.unit == null ? "" : target.unit));//xxx：10
            }
        } else if (!TextUtils.isEmpty(target.targetMaxValue)) {
            buffer.append(target.kpiName + "<" + target.targetMaxValue + (target.unit == null ? "" : target.unit));
        }
        return buffer.toString();
    }

    @NonNull
    private ArrayList<TestTarget> createDefaultTargets() {
        ArrayList<TestTarget> defaultTargets = new ArrayList<>();
        if (TextUtils.equals(plan.kpiCode, "XY")) {
            TestTarget shuzhang = new TestTarget();
            shuzhang.kpiName = "舒张压";
            shuzhang.subKpiCode = "SZY";
            defaultTargets.add(shuzhang);

            TestTarget shousuo = new TestTarget();
            shousuo.kpiName = "收缩压";
            shousuo.subKpiCode = "SSY";
            defaultTargets.add(shousuo);
        } else {
            TestTarget target = new TestTarget();
            target.kpiName = plan.kpiTitle;
            target.subKpiCode = plan.kpiCode;
            defaultTargets.add(target);
        }

        plan.testTargets = defaultTargets;
        return defaultTargets;
    }

    /**
     * Handles a single target. A click wraps it in a fresh one-element list so the callback
     * receives the same type that bindTargetList sends.
     */
    private void bindTargetRow(SubItemViewHolder mHolder, final TestTarget target) {
        String kpiName = "目标";
        mHolder.nameView.setText(kpiName);
        String kpiValue = describeTarget(target);
        mHolder.valueView.setText(kpiValue);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    if (v == mHolder.contentView) { //目标添加
                        ArrayList<TestTarget> list = new ArrayList<TestTarget>();
                        list.add(target);
                        clickListener.onTargetsClick(list, position);
                    }
                }
            }
        };
        mHolder.contentView.setOnClickListener(listener);
    }

    private void bindWarnRow(SubItemViewHolder mHolder, final TestWarn warn) {
        // Warning rows get a 45dp delete view. fillValues resets it to zero on every bind, so
        // reused views of other kinds do not keep it.
        mHolder.deleteView.getLayoutParams().width = AppUtils.dpToPx(45);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Delete and content share one listener and are told apart by view identity.
                    if (v == mHolder.deleteView) {
                        clickListener.onWarnDelete(warn, position);
                    } else if (v == mHolder.contentView) {
                        clickListener.onWarnClick(warn, position);
                    }
                }
            }
        };
        mHolder.deleteView.setOnClickListener(listener);
        mHolder.contentView.setOnClickListener(listener);

        String kpiName = "预警";
        mHolder.nameView.setText(kpiName);
        String kpiValue = describeWarn(warn);
        mHolder.valueView.setText(kpiValue);
    }

    /**
     * Checks run in order: both values with symbols, begin only, end only, then bare values. E.g.
     * begin "3" "<", name "X", end "<" "7" gives "3<X<7". With no value set, kpiValue stays null
     * unless the code is SSY or SZY.
     */
    private String describeWarn(@NonNull TestWarn warn) {
        // Only the first matching case is used. E.g. begin "3" and end "7" with no symbols falls
        // to the two-value case "X:3, X:7". A begin value and symbol with an end value but no end
        // symbol takes the begin-only case "3<X".
        String kpiValue = null;
        if (!TextUtils.isEmpty(warn.oneBeginValue) && !TextUtils.isEmpty(warn.oneBeginSymbol)) {
            if (!TextUtils.isEmpty(warn.oneEndValue) && !TextUtils.isEmpty(warn.oneEndSymbol)) {
                kpiValue = warn.oneBeginValue + warn.oneBeginSymbol + warn.oneKpiName + warn.oneEndSymbol + warn.oneEndValue;
            } else {
                kpiValue = warn.oneBeginValue + warn.oneBeginSymbol + warn.oneKpiName;
            }

        } else if (!TextUtils.isEmpty(warn.oneEndValue) && !TextUtils.isEmpty(warn.oneEndSymbol)) {
            kpiValue = warn.oneKpiName + warn.oneEndSymbol + warn.oneEndValue;
        } else if (!TextUtils.isEmpty(warn.oneEndValue) && !TextUtils.isEmpty(warn.oneBeginValue)) {
            kpiValue = warn.oneKpiName + ":" + warn.oneBeginValue + ", " + warn.oneKpiName + ":" + warn.oneEndValue;
        } else if (!TextUtils.isEmpty(warn.oneEndValue)) {
            kpiValue = warn.oneKpiName + ":" + warn.oneEndValue;
        } else if (!TextUtils.isEmpty(warn.oneBeginValue)){
            kpiValue = warn.oneKpiName + ":" + warn.oneBeginValue;
        }
        // For SSY or SZY a second condition is appended after a conjunction suffix. A relation of
        // "||" selects the first suffix; any other value, including null, selects the second.
        if (TextUtils.equals(warn.oneKpiCode, "SSY") || TextUtils.equals(warn.oneKpiCode, "SZY")) {
            if (kpiValue == null) {
                kpiValue = "";
            }
            if (TextUtils.equals(warn.oneTwoRelation, "||")) {//血压"或"
                kpiValue += ", 或";
            } else {
                kpiValue += ", 且";
            }
            // The second condition has fewer cases: begin value and symbol, with the end part
            // added only when both end value and end symbol exist; otherwise an end symbol;
            // otherwise an end value alone. E.g. begin "90", symbol "<", name "Y" and no end gives
            // "90<Y".
            if (!TextUtils.isEmpty(warn.twoBeginValue) && !TextUtils.isEmpty(warn.twoBeginSymbol)) {
                kpiValue += warn.twoBeginValue + warn.twoBeginSymbol + warn.twoKpiName + (TextUtils.isEmpty(warn.twoEndValue) || TextUtils.isEmpty(warn.twoEndSymbol) ? "" : warn.twoEndSymbol + warn.twoEndValue);
            } else if (!TextUtils.isEmpty(warn.twoEndSymbol)) {
                kpiValue += warn.twoKpiName + warn.twoEndSymbol + warn.twoEndValue;
            } else if (!TextUtils.isEmpty(warn.twoEndValue)){
                kpiValue += warn.twoKpiName + ":" + warn.twoEndValue;
            }
        }
        return kpiValue;
    }

    private void bindAlertRow(final SubItemViewHolder mHolder, final ArrayList alertTimes) {
        try {
            // The cast is unchecked, so a wrong element type surfaces as ClassCastException when
            // an element is read below. The outer catch absorbs it and leaves the row without a
            // click handler.
            ArrayList<AlertTime> alertTimes1 = (ArrayList<AlertTime>) alertTimes;
            StringBuffer buffer = new StringBuffer();
            // Times are joined with commas and no spaces, e.g. "08:00,20:00".
            for (int i = 0; i < alertTimes1.size(); i++) {
                if (i != 0) {
                    buffer.append(",");
                }
                buffer.append(alertTimes1.get(i).alertTime);
            }
            // periodType is parsed as an index into these labels, and index 0, the empty label, is
            // used when it is not a number. E.g. periodType "1", periodValue "2" and two times
            // gives 每2 + label 1 + 2次, then the times in parentheses. A periodValue of "1" omits
            // the number before the label.
            String[] periodTypeName = {"", "周", "日", "月"};
            String kpiValue;
            try {
                int periodIndex = Integer.parseInt(plan.periodType);
                kpiValue = TextUtils.equals(plan.periodValue, "1") ? "每" + periodTypeName[periodIndex] + alertTimes.size() + "次" : "每" + plan.periodValue + periodTypeName[periodIndex] + alertTimes.size() + "次";
            } catch (NumberFormatException e) {
                e.printStackTrace();
                kpiValue = TextUtils.equals(plan.periodValue, "1") ? "每" + periodTypeName[0] + alertTimes.size() + "次" : "每" + plan.periodValue + periodTypeName[0] + alertTimes.size() + "次";
            }

            // An empty list shows no value text but still gets the name and click handler below,
            // so the callback receives the empty list.
            if (alertTimes.isEmpty()) {
                mHolder.valueView.setText("");
            } else {
                mHolder.valueView.setText(kpiValue + "( " + buffer.toString() + " )");
            }

            String kpiName = "测量";
            mHolder.nameView.setText(kpiName);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // Passes the list the row was bound with. For an empty schedule this is a
                        // fresh list from getItem, not one held by the plan.
                        clickListener.onAlertTimesClick(alertTimes, position);
                    }
                }
            };
            mHolder.contentView.setOnClickListener(listener);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }


    /**
     * A comma is added only before a non-empty value when the buffer already has text, so empty
     * descriptions leave no stray separators. E.g. descriptions "", "A:1", "B:2" join to
     * "A:1,B:2".
     */
    private void bindTargetList(final SubItemViewHolder mHolder, final ArrayList<TestTarget> testTargets) {
        try{
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < testTargets.size(); i++) {
                String kpiValue = describeTarget(testTargets.get(i));
                if (!TextUtils.isEmpty(kpiValue) && (i != 0 && !TextUtils.isEmpty(buffer.toString()))) {
                    buffer.append(",");
                }
                buffer.append(kpiValue);
            }
            String kpiName = "目标";
            mHolder.nameView.setText(kpiName);
            mHolder.valueView.setText(buffer.toString());



            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // Sends the whole list, which is plan.testTargets itself when getItem
                        // returned it.
                        clickListener.onTargetsClick(testTargets, position);
                    }
                }
            };
            mHolder.contentView.setOnClickListener(listener);
        }catch (ClassCastException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Both fields are read when a click happens, not when rows are bound, so this must run before
     * any sub-row is clicked.
     */
    public void setListener(OnTestItemClickListener clickListener, int position) {
        this.clickListener = clickListener;
        this.position = position;
    }

    @Override
    public void fillValues(int position, View v) {
        // Swipe state is reset on every bind because row views are reused. The layout is closed
        // and the delete view collapsed to width 0, and only bindWarnRow widens it again.
        SubItemViewHolder mHolder = (SubItemViewHolder) v.getTag();
        mHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        mHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, mHolder.deleteView);
        mHolder.swipeLayout.close(true);
        mHolder.deleteView.getLayoutParams().width = 0;

        Object temp = getItem(position);
        if (temp != null) {
            // Lists are told apart by their first element. An empty list can only be the schedule
            // row, because the targets getItem returns are never empty, and the default list
            // always has at least one entry.
            if (temp instanceof ArrayList) {
                ArrayList arrayList = (ArrayList) temp;
                if (!arrayList.isEmpty()) {
                    if (arrayList.get(0) instanceof AlertTime) {
                        bindAlertRow(mHolder, arrayList);
                    } else if (arrayList.get(0) instanceof TestTarget) {
                        bindTargetList(mHolder, arrayList);
                    }
                } else {
                    bindAlertRow(mHolder, arrayList);
                }
            } else if (temp instanceof TestTarget) {
                bindTargetRow(mHolder, (TestTarget) temp);
            } else if (temp instanceof TestWarn) {
                bindWarnRow(mHolder, (TestWarn) temp);
            }
        }
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public Object getItem(int position) {
        // Missing keys count as 0. This happens for the warnings section when there are no
        // warnings, and for every section when the plan was null.
        Integer targetCount1 = itemCounts.get(targetsKey);
        int targetCount = targetCount1 == null ? 0 : targetCount1;
        Integer alertTimeCount1 = itemCounts.get(alertTimesKey);
        int alertTimeCount = alertTimeCount1 == null ? 0 : alertTimeCount1;
        Integer warnCount = itemCounts.get(warningsKey);
        int warningCount = warnCount == null ? 0 : warnCount;
        // Positions map to sections in order. E.g. with one target row and one schedule row,
        // position 3 gives warnIndex 3 - 2 = 1.
        if (position < targetCount) { // 测量目标
            return (plan.testTargets != null && !plan.testTargets.isEmpty()) ? plan.testTargets : createDefaultTargets();
        } else if (position < targetCount + alertTimeCount) { // 测量频率
            return (plan.alertTimes != null && !plan.alertTimes.isEmpty()) ? plan.alertTimes : new ArrayList<AlertTime>();
        } else if (position < (targetCount + alertTimeCount + warningCount)) { // 预警
            int warnIndex = position - (targetCount + alertTimeCount);
            // Relies on plan.warnings still having the size counted at construction.
            return plan.warnings.get(warnIndex);
        }
        // Positions past the counted rows return null, and fillValues leaves those rows unbound.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Views of one sub-row, stored as the row's tag by generateView and read back in fillValues.
     */
    class SubItemViewHolder {
        public LinearLayout contentView;
        public TextView deleteView, nameView, valueView;
        public SwipeLayout swipeLayout;
    }
}
