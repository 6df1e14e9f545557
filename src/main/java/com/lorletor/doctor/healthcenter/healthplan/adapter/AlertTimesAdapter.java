/*
 * Uses the item_alerttimes layout to show sport items and makes each row an AlertTimeViewHolder2.
 * Each holder gets the listener and the edit list the adapter holds at the moment the holder is
 * created.
 */
package com.lorletor.doctor.healthcenter.healthplan.adapter;

import android.content.Context;
import android.view.View;

import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseListAdapter;
import com.lorletor.doctor.healthcenter.healthplan.listener.OnItemActionListener;
import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanCriteria;
import com.lorletor.doctor.helper.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 运动项目列表适配器（使用提醒时间的布局）
 */
public class AlertTimesAdapter extends BaseListAdapter {

    /**
     * Not set by the constructor, so it stays null until setItemListener is called. Holders
     * created before that call keep a null listener.
     */
    private OnItemActionListener itemListener;
    /**
     * The caller's list is stored as given, not copied, so the caller's later additions or
     * removals show up in membership checks.
     */
    private ArrayList<PlanCriteria.SportItem> sportItems;

    public AlertTimesAdapter(Context context, List<PlanCriteria.SportItem> datas, ArrayList<PlanCriteria.SportItem> items) {
        super(context, datas);
        this.sportItems = items;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_alerttimes;
    }

    @Override
    protected BaseViewHolder createHolder(View view) {
        return newHolder(view);
    }

    public void setItemListener(OnItemActionListener listener) {
        this.itemListener = listener;
    }

    /**
     * Being protected, a subclass can override this to return another holder type while
     * createHolder stays unchanged.
     */
    protected AlertTimeViewHolder2 newHolder(View view) {

        return new AlertTimeViewHolder2(view, itemListener, sportItems);
    }
}
