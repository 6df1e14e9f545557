/*
 * Shows survey and questionnaire criteria as swipeable rows that use the same layout as the
 * indicator editor. The row title comes from surveyMoudleName, and the frequency text comes from
 * periodValue and periodType. Tapping the revealed delete view reports onItemAction, and tapping
 * the row surface reports onItemRemove. The adapter keeps a private copy of the criteria, which
 * setData refreshes.
 */
package com.lorletor.doctor.healthcenter.healthplan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.lorletor.doctor.R;
import com.lorletor.doctor.healthcenter.healthplan.listener.OnItemActionListener;
import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanCriteria;

import java.util.ArrayList;

/***
 * 编辑量表问卷Adapter
 */
public class EditPlanSurveyAdapter extends com.daimajia.swipe.adapters.BaseSwipeAdapter {

    private Context context;
    private ArrayList<PlanCriteria> criterias;
    private OnItemActionListener itemListener;

    /**
     * A null or empty argument leaves an empty list, so getCount returns 0 rather than failing.
     */
    public EditPlanSurveyAdapter(Context context, ArrayList<PlanCriteria> criterias) {
        this.context = context;
        // The copy keeps the adapter's rows apart from later edits to the caller's list.
        this.criterias = new ArrayList<PlanCriteria>();
        if (null != criterias && !criterias.isEmpty()) {
            this.criterias.addAll(criterias);
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.itemEditPlanTables_swipeLayout;
    }

    @Override
    public View generateView(int i, ViewGroup viewGroup) {
        View inflate = View.inflate(context, R.layout.item_editplan_tables, null);

        ViewHolder holder = new ViewHolder();
        holder.delete = (TextView) inflate.findViewById(R.id.itemEditPlanTables_tvDel);
        holder.name = (TextView) inflate.findViewById(R.id.itemEditPlanTables_tvSubName);
        holder.period = (TextView) inflate.findViewById(R.id.itemEditPlanTables_tvSubPeriod);
        holder.swipeLayout = (SwipeLayout) inflate.findViewById(R.id.itemEditPlanTables_swipeLayout);
        holder.content = (LinearLayout) inflate.findViewById(R.id.itemEditPlanTables_llContent);

        inflate.setTag(holder);
        return inflate;
    }

    @Override
    public void fillValues(int i, View view) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        // These are set on every bind because views are reused. Closing without animation stops a
        // recycled row from showing open.
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.delete);
        holder.swipeLayout.close(true);

        final PlanCriteria criteria = getCriteria(i);

        holder.name.setText(criteria.surveyMoudleName);

        String periodMsg;
        // periodType selects the unit: 1 is week, 2 is day and 3 is month. A non-numeric value, or
        // a number outside 0 to 3, throws while binding.
        String p[] = {"", "周", "日", "月"};
        // When periodValue is "1" the count is left out. Type "3" gives "每月1次", and periodValue
        // "2" with type "3" gives "每2月1次".
        if (TextUtils.equals(criteria.periodValue, "1")) {
            periodMsg = "每" + p[Integer.parseInt(criteria.periodType)] + "1次";
        } else {
            periodMsg = "每" + criteria.periodValue + p[Integer.parseInt(criteria.periodType)] + "1次";
        }

        holder.period.setText(periodMsg);

        // The position is captured for the click handlers.
        final int position = i;
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != itemListener) {
                    itemListener.onItemAction(criteria, position);
                }

            }
        });

        // This taps the row body, not the delete view, and calls onItemRemove.
        holder.swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != itemListener) {
                    itemListener.onItemRemove(criteria, position);
                }
            }
        });
    }

    public void setItemListener(OnItemActionListener listener) {
        this.itemListener = listener;
    }

    /**
     * Null input leaves the current rows and skips the refresh. Otherwise the list is cleared,
     * refilled and redrawn.
     */
    public void setData(ArrayList<PlanCriteria> list) {
        if (null != list) {
            if (null != criterias) {
                criterias.clear();
                criterias.addAll(list);
            } else {
                criterias = list;
            }
            notifyDataSetChanged();
        }
    }

    public PlanCriteria getCriteria(int i) {
        return criterias.get(i);
    }

    @Override
    public int getCount() {
        return (null == criterias) ? 0 : criterias.size();
    }

    @Override
    public Object getItem(int i) {
        return getCriteria(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, not stable across data changes.
        return i;
    }

    class ViewHolder {
        TextView name;
        TextView period;
        TextView delete;
        LinearLayout content;
        SwipeLayout swipeLayout;
    }
}
