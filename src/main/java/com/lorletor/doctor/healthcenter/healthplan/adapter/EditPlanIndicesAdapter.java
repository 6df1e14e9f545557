/*
 * Shows plan indicator criteria as swipeable rows, each with the indicator name and a reminder
 * frequency built from periodValue and periodType. Swiping right reveals a delete view whose tap
 * reports onItemAction. A tap on the row surface reports onItemRemove. The adapter keeps its own
 * list, which the constructor fills and setData replaces, and positions double as item ids.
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

/**
 * @Description: 编辑指标列表适配器
 */
public class EditPlanIndicesAdapter extends com.daimajia.swipe.adapters.BaseSwipeAdapter {

    private Context context;
    private ArrayList<PlanCriteria> criterias;
    private OnItemActionListener itemListener;

    /**
     * A null or empty argument leaves the adapter with an empty list rather than a null one.
     */
    public EditPlanIndicesAdapter(Context context, ArrayList<PlanCriteria> criterias) {
        this.context = context;
        // The criteria are copied into a new list, so later changes to the caller's list do not
        // reach the adapter until setData is called.
        this.criterias = new ArrayList<>();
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
        // Show mode, drag edge and the closed state are set again on every bind, so a reused view
        // never stays swiped open from its last row.
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.delete);
        holder.swipeLayout.close(true);

        final PlanCriteria criteria = getCriteria(i);

        holder.name.setText(criteria.indicesName);

        String periodMsg;
        // The array is indexed by periodType, where 1 is week, 2 is day and 3 is month. Index 0
        // gives no unit. periodType must parse to a number from 0 to 3, or parseInt or the array
        // lookup throws.
        String p[] = {"", "周", "日", "月"};
        // For example, periodValue "1" with periodType "2" gives "每日1次", while periodValue "3"
        // with periodType "1" gives "每3周1次".
        if (TextUtils.equals(criteria.periodValue, "1")) {
            periodMsg = "每" + p[Integer.parseInt(criteria.periodType)] + "1次";
        } else {
            periodMsg = "每" + criteria.periodValue + p[Integer.parseInt(criteria.periodType)] + "1次";
        }

        holder.period.setText(periodMsg);

        // The index is copied into a final local so the click handlers can report it.
        final int position = i;
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != itemListener) {
                    itemListener.onItemAction(criteria, position);
                }

            }
        });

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
     * A null list is ignored and nothing is redrawn. Otherwise the contents replace the adapter's
     * list in place, and the list view is refreshed.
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
        // Ids equal positions, so they change when items are added or removed.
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
