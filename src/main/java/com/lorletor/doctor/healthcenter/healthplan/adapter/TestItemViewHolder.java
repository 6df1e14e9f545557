/*
 * Binds one plan criterion row: its title, a unit label looked up from the criterion's code, a
 * nested list of swipeable sub-rows served by a fresh TestItemSwipeAdapter, and an operation bar.
 * One click listener built per bind maps each button to an OnTestItemClickListener callback
 * carrying the row position. The readOnly flag controls the module chooser. showOperate, the list
 * size and whether the code appears in kpiCodes decide which of delete, sort and add-warning are
 * visible.
 */
package com.lorletor.doctor.healthcenter.healthplan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.healthcenter.healthplan.listener.OnTestItemClickListener;
import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanCriteria;
import com.lorletor.doctor.helper.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

class TestItemViewHolder extends BaseViewHolder<PlanCriteria> {

    @ViewId(R.id.itemEditPlanTest_tvTestName)
    private TextView tvTestName;

    @ViewId(R.id.itemEditPlanTest_tvTestUnit)
    private TextView tvTestUnit;

    @ViewId(R.id.itemEditPlanTest_list)
    private ListView listView;
    @ViewId(R.id.itemEditPlanTest_rlTestMoudle)
    private RelativeLayout rlTestMoudle;
    @ViewId(R.id.itemEditPlanTest_llSortUp)
    private LinearLayout llSortUp;
    @ViewId(R.id.itemEditPlanTest_llSortDown)
    private LinearLayout llSortDown;
    @ViewId(R.id.itemEditPlanTest_llDel)
    private LinearLayout llDel;
    @ViewId(R.id.itemEditPlanTest_llAddWarn)
    private LinearLayout llAddWarn;
    @ViewId(R.id.itemEditPlanTest_llChooseMoudle)
    private LinearLayout llChooseMoudle;
    @ViewId(R.id.itemEditPlanTest_operate)
    private LinearLayout llOperate;
    /**
     * The adapter's live item list; only its size is read, so that a single-criterion plan is
     * treated differently.
     */
    List<PlanCriteria> criteriaList;
    private OnTestItemClickListener clickListener;
    private Context context;
    private boolean showOperate;
    private ArrayList<String> kpiCodes;
    private boolean readOnly;

    public TestItemViewHolder(View itemView, Context context, OnTestItemClickListener clickListener, ArrayList<String> kpiCodes, List<PlanCriteria> list, boolean showOperate, boolean readOnly) {
        super(itemView);
        this.context = context;
        this.clickListener = clickListener;
        this.kpiCodes = kpiCodes;
        this.criteriaList = list;
        this.showOperate = showOperate;
        this.readOnly = readOnly;
    }

    /**
     * kpiCode must not be null, since a switch on a null String throws NullPointerException.
     * Unknown codes give an empty unit, which bindDataAt shows as empty text instead of "()".
     */
    public String getUnitByCode(String kpiCode) {
        String unit;
        switch (kpiCode) {
            case "XY":
                unit = "mmHg";
                break;
            case "XT":
                unit = "mmol/L";
                break;
            case "TEM":
                unit = "°C";
                break;
            case "SG":
                unit = "m";
                break;
            case "XL":
                unit = "次/分";
                break;
            case "HX":
                unit = "次/分钟";
                break;
            case "NL":
                unit = "ml";
                break;
            case "TZ":
                unit = "kg";
                break;
            case "FLSZ":
                unit = "升/分";
                break;
            case "OXY":
                unit = "%";
                break;
            default:
                unit = "";
                break;
        }
        return unit;
    }

    @Override
    public void bindData(PlanCriteria planCriteria) {
    }

    @Override
    public void bindDataAt(final PlanCriteria criteria, final int position) {
        // A new swipe adapter on each bind means the sub-row counts match the criterion as it is
        // at that moment.
        final TestItemSwipeAdapter adapter = new TestItemSwipeAdapter(context, criteria);
        adapter.setListener(clickListener, position);
        listView.setAdapter(adapter);
        tvTestName.setText(criteria.kpiTitle);
        String unit = getUnitByCode(criteria.kpiCode);
        if (!TextUtils.isEmpty(unit)) {
            tvTestUnit.setText("(" + unit + ")");
        } else {
            tvTestUnit.setText(unit);
        }
        // Buttons are told apart by identity. The callback position is the row's position at bind
        // time.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    if (v == llAddWarn) {
                        clickListener.onAddWarnClick(position);
                    } else if (v == llDel) {
                        clickListener.onItemDelete(position);
                    } else if (v == llSortDown) {
                        clickListener.onSortClick(OnTestItemClickListener.SortType.DOWN, position);
                    } else if (v == llSortUp) {
                        clickListener.onSortClick(OnTestItemClickListener.SortType.UP, position);
                    } else if (v == rlTestMoudle) {
                        clickListener.onItemClick(position, criteria.kpiCode);
                    }
                }
            }
        };

        // In read-only mode the chooser is hidden and no click handler is attached to the module
        // area here.
        if (readOnly) {
            llChooseMoudle.setVisibility(View.GONE);
        } else {
            llChooseMoudle.setVisibility(View.VISIBLE);
            rlTestMoudle.setOnClickListener(listener); //测试单元选择
        }
        if (showOperate) {
            llOperate.setVisibility(View.VISIBLE);
            boolean supportAlarm = kpiCodes.contains(criteria.kpiCode);
            // With a single criterion, delete and sort are always hidden. If warnings are not
            // supported either, the whole bar is hidden.
            if (criteriaList.size() <= 1) {
                if (supportAlarm) {
                    llDel.setVisibility(View.GONE);
                    llSortDown.setVisibility(View.GONE);
                    llSortUp.setVisibility(View.GONE);
                    llAddWarn.setVisibility(View.VISIBLE);
                    llAddWarn.setOnClickListener(listener);
                } else {
                    llOperate.setVisibility(View.GONE);
                }
            } else {
                // When alarms are not supported, only add-warning is hidden here. Delete and sort
                // are shown either way.
                if (supportAlarm) {
                    llDel.setVisibility(View.VISIBLE);
                    llSortDown.setVisibility(View.VISIBLE);
                    llSortUp.setVisibility(View.VISIBLE);
                    llAddWarn.setVisibility(View.VISIBLE);
                    llAddWarn.setOnClickListener(listener);
                } else {
                    llDel.setVisibility(View.VISIBLE);
                    llSortDown.setVisibility(View.VISIBLE);
                    llSortUp.setVisibility(View.VISIBLE);
                    llAddWarn.setVisibility(View.GONE);
                }
                // Delete and sort handlers are attached only when there is more than one
                // criterion. Add-warning gets its handler only in the branches where it is made
                // visible.
                llDel.setOnClickListener(listener);
                llSortDown.setOnClickListener(listener);
                llSortUp.setOnClickListener(listener);
            }
        } else {
            llOperate.setVisibility(View.GONE);
        }
    }
}
