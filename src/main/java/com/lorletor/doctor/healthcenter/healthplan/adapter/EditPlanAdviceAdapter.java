/*
 * Shows advice strings in swipeable rows whose right-edge menu holds a delete button, in one of
 * two modes. In ADD mode, tapping a row toggles that advice in selectedAdvices and shows or hides
 * its check mark, and the edit button calls the bindNothing hook. In EDIT mode, the check mark and
 * edit button are hidden and a tap on the row surface reports onItemRemove. In both modes the
 * delete button reports onItemAction with the advice and its position. generateView builds each
 * row's views once, and fillValues refills them each time the row is shown.
 */
package com.lorletor.doctor.healthcenter.healthplan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.healthcenter.healthplan.listener.OnItemActionListener;

import java.util.ArrayList;

/**
 * 建议 adapter
 */
public class EditPlanAdviceAdapter extends BaseSwipeAdapter {

    /**
     * Chosen once in the constructor, this decides the row behaviour in fillValues: ADD rows are
     * selectable and editable, EDIT rows are neither.
     */
    public static enum AdviceType {
        EDIT, ADD;
    }

    private ArrayList<String>   items;
    /**
     * Selection is kept by string value, so equal strings at different positions share one
     * selection state. The list starts empty, and getSelectedAdvices returns this same live list
     * rather than a copy.
     */
    private ArrayList<String>   selectedAdvices;
    private Context             context;
    private OnItemActionListener listener;
    private AdviceType          adviceType;

    public EditPlanAdviceAdapter(Context context, ArrayList<String> items, AdviceType type) {
        this.context = context;
        this.items = items;
        adviceType = type;
        selectedAdvices = new ArrayList<String>();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Must be the id of the SwipeLayout inside item_planadvice_swipe, because the swipe base
        // adapter locates each row's swipe layout by this id.
        return R.id.itemPlanAdvice_swipeLayout;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // All views are looked up once here and kept in the row's tag, so fillValues only has to
        // read the tag.
        View v = View.inflate(context, R.layout.item_planadvice_swipe, null);
        ViewHolder holder = new ViewHolder();
        holder.checkBox = (ImageView) v.findViewById(R.id.itemPlanAdvice_ivCheck);
        holder.deleteView = (TextView) v.findViewById(R.id.itemPlanAdvice_tvDel);
        holder.editView = (TextView) v.findViewById(R.id.itemPlanAdvice_tvEdit);
        holder.suggestView = (TextView) v.findViewById(R.id.itemPlanAdvice_tvSuggest);
        holder.swipeLayout = (SwipeLayout) v.findViewById(R.id.itemPlanAdvice_swipeLayout);
        holder.swipeMenu = (LinearLayout) v.findViewById(R.id.itemPlanAdvice_swipe);
        holder.contentLayout = (LinearLayout) v.findViewById(R.id.itemPlanAdvice_content);
        v.setTag(holder);
        return v;
    }

    public ArrayList<String> getSelectedAdvices() {
        return selectedAdvices;
    }

    @Override
    public void fillValues(int position, View view) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        // Show mode, drag edge and the closed state are set on every fill, because the view may be
        // recycled from a row that was left swiped open.
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.swipeMenu);
        holder.swipeLayout.close(true);
        final String advice = getAdvice(position);
        // The position is copied into a final local so the click listeners below can capture it.
        final int pos = position;
        // 可增新增选择的，新增的下边有个check
        if (adviceType == AdviceType.ADD) {
            // Membership is checked at tap time. A first tap adds the advice and shows the check
            // mark; a second tap removes it and hides the mark.
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedAdvices.contains(advice)) {
                        selectedAdvices.remove(advice);
                        holder.checkBox.setVisibility(View.INVISIBLE);
                    } else {
                        selectedAdvices.add(advice);
                        holder.checkBox.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Restores the check mark from selectedAdvices so a recycled row does not keep the
            // previous row's mark.
            if (selectedAdvices.contains(advice)) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.INVISIBLE);
            }
            // 修改按钮
            holder.editView.setVisibility(View.VISIBLE);
            holder.editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the edit tap to bindNothing, which is empty in this class.
                    bindNothing(pos, advice);
                }
            });
        } else {// 编辑界面，不能进行修改
            // The content click listener is cleared here because a recycled ADD row may still
            // carry its selection toggle.
            holder.editView.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
            holder.contentLayout.setOnClickListener(null);
            // A tap on the swipe surface reports this advice and its position as a removal.
            holder.swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemRemove(advice, pos);
                }
            });
        }
        holder.suggestView.setText(advice);
        // The delete button on the swipe menu works in both modes, and taps are ignored while no
        // listener is set.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemAction(advice, pos);
                }
            }
        });
    }

    /**
     * Hook reached only from the edit button in ADD mode, receiving the row position and the
     * advice string; it does nothing here.
     */
    public void bindNothing(final int pos, Object object) {
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public String getAdvice(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        // A null items list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getAdvice(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids move with the rows.
        return position;
    }

    class ViewHolder {
        public TextView       suggestView;
        public TextView       editView;
        public TextView       deleteView;
        public SwipeLayout    swipeLayout;
        public LinearLayout   swipeMenu;
        public LinearLayout   contentLayout;
        public ImageView checkBox;
    }
}
