/*
 * Shows a fixed list of six filter rows over the screen and fades them in and out; each row has a
 * checkable icon, a name and an unread badge. The caller hands in two lists with setSelection.
 * selectedIds drives each row's icon state and is toggled in place when the icon is tapped, while
 * extraIds only sets the badge's selected state. A tap elsewhere on a row is forwarded through
 * OnOkClickListener.onRowClicked and hides the view; the OK button hides it and passes selectedIds
 * back. setSelection must be called before any row binds, because bindItem reads both lists.
 */
package com.lorletor.doctor.patient.filteView;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.ixrelor.imkit.ui.RecyclerTouchListener;

import java.util.ArrayList;

/**
 * 消息筛选的控件
 */
public class MsgFilteView extends FrameLayout implements View.OnClickListener {

    RecyclerView recyclerView;
    FilterAdapter adapter;
    private AnimationSet hideAnimation;
    private AnimationSet showAnimation;

    private ArrayList<Integer> selectedIds;
    private ArrayList<Integer> extraIds;
    TextView okButton;

    /**
     * Unread totals indexed by row position. Any replacement array needs at least six entries,
     * because bindItem reads positions 0 to 5.
     */
    private int[] unreadCounts = new int[6];

    OnOkClickListener onOkClickListener;

    public MsgFilteView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this as root attaches the layout and returns this view itself, so the
        // listener set below covers the whole overlay.
        View view = LayoutInflater.from(context).inflate(R.layout.view_msg_filte, this);
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(this.adapter = new FilterAdapter());
        this.okButton = (TextView) findViewById(R.id.tv_ok);

        okButton.setOnClickListener(this);
        // Taps on the background are consumed here so they do not reach the views beneath; onClick
        // acts only when the tapped view is okButton.
        view.setOnClickListener(this);

        initAnimations();
        setupTouch();

    }

    private void setupTouch() {
        // The cast requires the view to be created with an Activity context; any other context
        // throws ClassCastException here.
        RecyclerTouchListener touchListener = new RecyclerTouchListener((Activity) getContext(), recyclerView);
        // The icon path through onIndependentViewClicked only toggles the selection and leaves the
        // view open, while onRowClicked forwards the position and closes it.
        touchListener.setIndependentViews(R.id.iv_select).setClickable(new RecyclerTouchListener.OnRowClickListener() {
            @Override
            public void onRowClicked(int position) {
                if (onOkClickListener != null) {
                    onOkClickListener.onRowClicked(position);
                }
                hide();

            }

            @Override
            public void onIndependentViewClicked(int independentViewID, int position) {

                // The boxed cast selects remove(Object), which removes the value equal to position
                // rather than the element at that index. The change is made on the caller's own
                // list.
                if (selectedIds.contains(position)) {
                    selectedIds.remove((Integer)position);
                } else {
                    selectedIds.add(position);
                }
                // Only the tapped row is rebound, so its icon picks up the new selection.
                adapter.notifyItemChanged(position);
            }
        });
        recyclerView.addOnItemTouchListener(touchListener);

    }

    private void initAnimations() {
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only hideAnimation carries this listener, so the view becomes GONE once the
                // fade-out finishes; showAnimation has no listener.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        // The set's 300 ms duration is applied to its child, so the fade runs for 300 ms rather
        // than the 1000 ms set here.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(1000);

        // Passing true makes the set's interpolator shared by its children.
        hideAnimation = new AnimationSet(true);
        hideAnimation.addAnimation(alphaAnimation);
        hideAnimation.setDuration(300);
        hideAnimation.setAnimationListener(listener);

        AlphaAnimation alphaAnimation2 = new AlphaAnimation(0, 1);
        alphaAnimation2.setDuration(1000);

        showAnimation = new AnimationSet(true);
        showAnimation.addAnimation(alphaAnimation2);
        showAnimation.setDuration(300);

    }

    public void hide() {
        startAnimation(hideAnimation);
    }

    public void setSelection(ArrayList<Integer> extraIds, ArrayList<Integer> selectedIds) {
        this.extraIds = extraIds;
        this.selectedIds = selectedIds;
    }

    public void show() {
        // Visibility is restored before the fade-in because hide leaves the view GONE. Rows are
        // rebound so they reflect the current selection lists.
        setVisibility(VISIBLE);
        adapter.notifyDataSetChanged();
        startAnimation(showAnimation);
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            hide();
            if (onOkClickListener != null) {
                // Passes back the same list object given to setSelection, including any toggles
                // made while the view was shown.
                onOkClickListener.onOkClicked(selectedIds);
            }
        }

    }

    public void setOnOkClickListener(OnOkClickListener onOkClickListener) {
        this.onOkClickListener = onOkClickListener;
    }

    public void setUnread(int[] unreadCounts) {
        this.unreadCounts = unreadCounts;
        adapter.notifyDataSetChanged();
    }

    class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            // The row count is fixed at six, matching the six names in bindItem and the length of
            // unreadCounts.
            return 6;
        }


        public FilterViewHolder createItemView(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent
                    .getContext()).inflate(
                    R.layout.item_msg_filte, parent,
                    false);
            return new FilterViewHolder(itemView);
        }

        public void bindItem(FilterViewHolder holder, int position) {
            holder.icon.setSelected(selectedIds.contains(position));
            holder.unreadBadge.setSelected(extraIds.contains(position));
            if (position == 0) {
                holder.nameText.setText("集团VIP");
            } else if(position == 1) {
                holder.nameText.setText("集团中层");
            } else if(position == 2) {
                holder.nameText.setText("集团普通");
            } else if(position == 3) {
                holder.nameText.setText("个人套餐");
            } else if(position == 4) {
                holder.nameText.setText("个人免费");
            } else if(position == 5) {
                holder.nameText.setText("个人单项");
            }

            // A zero count hides the badge but keeps its space. Counts above 99 show an ellipsis,
            // e.g. 120 becomes … while 42 stays 42.
            if (unreadCounts[position] != 0) {
                holder.unreadBadge.setVisibility(View.VISIBLE);
                if (unreadCounts[position] > 99) {
                    holder.unreadBadge.setText("…");
                } else {
                    holder.unreadBadge.setText(unreadCounts[position] + "");
                }
            } else {
                holder.unreadBadge.setVisibility(View.INVISIBLE);
            }
        }

        class FilterViewHolder extends RecyclerView.ViewHolder {

            ImageView icon;
            TextView unreadBadge;
            TextView nameText;

            public FilterViewHolder(View itemView) {
                super(itemView);
                this.icon = (ImageView) itemView.findViewById(R.id.iv_select);
                this.unreadBadge = (TextView) itemView.findViewById(R.id.tv_unread_num);
                this.nameText = (TextView) itemView.findViewById(R.id.tv_name);
            }
        }
    }

    public interface OnOkClickListener {
        void onRowClicked(int position);

        void onOkClicked(ArrayList<Integer> selectedIds);
    }


}
