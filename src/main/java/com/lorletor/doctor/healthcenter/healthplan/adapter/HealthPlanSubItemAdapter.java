/*
 * Shows the sub-items of a health plan as swipeable rows, each with an icon, a trimmed title and a
 * rule summary built from its criteria. The summary format depends on the item's code.
 * buildPeriodTexts turns a criterion's period and alert times into two frequency strings, one for
 * each unit table, and bindView picks between them per code. Medicine rows get a zero-width delete
 * view. On the other rows, a tap on the delete view closes the swipe and reports onItemAction, and
 * a tap on the surface reports onItemRemove.
 */
package com.lorletor.doctor.healthcenter.healthplan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.healthcenter.healthplan.listener.OnItemActionListener;
import com.lorletor.doctor.healthcenter.healthplan.pojo.HealthPlanSubItem;
import com.lorletor.doctor.healthcenter.healthplan.pojo.PlanCriteria;
import com.lorletor.doctor.healthcenter.healthplan.utils.HealthPlanUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 计划Item的子Item适配器
 */
public class HealthPlanSubItemAdapter extends com.daimajia.swipe.adapters.BaseSwipeAdapter {

    private Context context;
    private List<HealthPlanSubItem> subItems; // 二级Item数据
    private OnItemActionListener itemListener; // 事件回调

    /**
     * Unit table indexed by periodType: 1 is week, 2 is day and 3 is month. Index 0 adds no unit.
     */
    private final String[] periodUnits;

    /**
     * Same indices mapped in another order: 1 is month, 2 is week and 3 is day. Only the mentality
     * summary uses it.
     */
    private final String[] periodUnitsAlt;

    /**
     * subItems must not be null, since addAll throws on a null collection. The items are copied
     * into the adapter's own list.
     */
    public HealthPlanSubItemAdapter(List<HealthPlanSubItem> subItems, Context context) {
        this.context = context;
        this.subItems = new ArrayList<>();
        this.subItems.clear();
        this.subItems.addAll(subItems);

        periodUnits = new String[]{"", "周", "日", "月"};
        periodUnitsAlt = new String[]{"", "月", "周", "日",};
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.itemHealthPlanSubItem_swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View mConverView = View.inflate(context, R.layout.item_healthplan_subitem, null);

        ViewHolder holder = new ViewHolder();
        holder.icon = (ImageView) mConverView.findViewById(R.id.itemHealthPlanSubItem_icon);
        holder.rule = (TextView) mConverView.findViewById(R.id.itemHealthPlanSubItem_tvSubRule);
        holder.title = (TextView) mConverView.findViewById(R.id.itemHealthPlanSubItem_tvSubName);
        holder.delete = (TextView) mConverView.findViewById(R.id.itemHealthPlanSubItem_tvDel);
        holder.swipeLayout = (SwipeLayout) mConverView.findViewById(R.id.itemHealthPlanSubItem_swipe);
        mConverView.setTag(holder);

        return mConverView;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // The delete view is found again by id instead of taken from the holder. Both refer to the
        // same view id.
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, convertView.findViewById(R.id.itemHealthPlanSubItem_tvDel));
        holder.swipeLayout.close(true);


        final HealthPlanSubItem subItem = getSubItem(position);

        bindView(holder, subItem);

        // The swipe is closed before the callback, and only when a listener is set. With no
        // listener the row stays open.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != itemListener) {
                    holder.swipeLayout.close(true);
                    itemListener.onItemAction(subItem, position);
                }
            }
        });

        // A surface tap reports onItemRemove with the same item and position, without closing the
        // swipe.
        holder.swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != itemListener) {
                    itemListener.onItemRemove(subItem, position);
                }

            }
        });
    }

    class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView rule;
        public TextView delete;
        public SwipeLayout swipeLayout;
    }


    public void setItemListener(OnItemActionListener listener) {
        this.itemListener = listener;
    }

    /**
     * A null list is ignored. Otherwise the rows are replaced in place and the view is redrawn.
     */
    public void setData(List<HealthPlanSubItem> list) {
        if (null != list) {
            if (null != subItems) {
                subItems.clear();
                subItems.addAll(list);
            } else {
                subItems = list;
            }
            notifyDataSetChanged();
        }
    }

    public HealthPlanSubItem getSubItem(int position) {
        return subItems.get(position);
    }

    @Override
    public int getCount() {
        return null != subItems ? subItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getSubItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable after data changes.
        return position;
    }

    /***
     * 绑定UI
     */
    private void bindView(final ViewHolder holder, final HealthPlanSubItem item) {

        // 医药不能侧滑删除
        if (TextUtils.equals(item.code, "medicine")) {
            // Setting the width to zero leaves nothing to drag out. The other branch restores 45dp
            // because a reused view may have been a medicine row before.
            holder.delete.getLayoutParams().width = 0;
        } else {
            holder.delete.getLayoutParams().width = AppUtils.dpToPx(45);
        }

        // 加载图标
        int resId = HealthPlanUtils.getPlanIconResId(context, item.code);
        // -1 means no icon for this code, and the icon view is then left as it is.
        if (resId != -1) {
            holder.icon.setImageResource(resId);
        }

        // 子Item 规则
        ArrayList<PlanCriteria> criterias = item.criterias;
        // With no criteria the rule text is cleared, so a reused view shows no stale summary.
        if (null != criterias && !criterias.isEmpty()) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < criterias.size(); i++) {
                PlanCriteria c = criterias.get(i);

                String unitPeriod = "";
                String unitPeriodAlt = "";
                // Index 0 uses periodUnits and index 1 uses periodUnitsAlt. Both are empty when
                // buildPeriodTexts finds no usable period.
                String[] periodTexts = buildPeriodTexts(c);
                unitPeriod = periodTexts[0];
                unitPeriodAlt = periodTexts[1];

                // For nutrition and live, criteria go on separate lines. For other codes a "，" is
                // added only when this criterion has period text and something is already in the
                // buffer. For example, two review criteria give "A(每日1次)，B(每周2次)".
                if (i != 0) {
                    if (TextUtils.equals("nutrition", item.code) || TextUtils.equals("live", item.code)) {
                        buffer.append("\n");
                    } else {
                        if (!TextUtils.isEmpty(unitPeriod) && !TextUtils.isEmpty(buffer.toString())) {
                            buffer.append("，");
                        }
                    }
                }

                // A switch on a String throws if item.code is null. Codes with no case add nothing
                // for that criterion.
                switch (item.code) {
                    case "sports": // 运动
                        ArrayList<PlanCriteria.SportItem> sportItems = c.sportType;
                        String sportName = "";
                        if (null != sportItems && !sportItems.isEmpty()) {
                            for (int j = 0; j < sportItems.size(); j++) {
                                if (j != 0) {
                                    sportName += "、";
                                }
                                sportName += sportItems.get(j).sportsName;
                            }
                        }
                        // Sport names are joined with "、", so two sports X and Y show as
                        // "…运动，推荐：X、Y". No sports gives an empty recommendation.
                        buffer.append(c.target + "，" + c.suggest + "运动，推荐：" + sportName);
                        break;
                    case "mentality": //心理

                        // An empty target falls back to the fixed mood-record label. The alternate
                        // unit table is used here, so periodType "2" reads as a week.
                        buffer.append((TextUtils.isEmpty(c.target) ? "记录心情" : c.target) + ": " + unitPeriodAlt);
                        // Setting i to the size ends the loop after this append, so only the first
                        // mentality criterion is shown.
                        i = criterias.size();
                        break;
                    case "nutrition": // 营养
                    case "live": // 起居
                        buffer.append("建议: " + c.suggest);
                        break;
                    case "medicine": // 医药
                        buffer.append(c.drugName);
                        break;
                    case "review": // 复查
                        // A review criterion with no period text is skipped entirely, including
                        // its name.
                        if (!TextUtils.isEmpty(unitPeriod)) {
                            buffer.append(c.indicesName + "(" + unitPeriod + ")");
                        }
                        break;
                    case "test": // 监测
                        // Monitoring entries follow the same rule, shown as "kpiTitle: 每日2次".
                        if (!TextUtils.isEmpty(unitPeriod)) {
                            buffer.append(c.kpiTitle + ": " + unitPeriod);
                        }
                        break;
                    case "survey":  //问卷 量表
                    case "assessment":
                    case "wards":   // 复诊
                        // These codes build their text directly from periodValue and periodType,
                        // ignoring alert times. Unlike buildPeriodTexts, a non-numeric periodType
                        // is not caught here and throws.
                        String periodMsg = "";
                        if (TextUtils.equals(c.periodValue, "1")) {
                            periodMsg = "每" + periodUnits[Integer.parseInt(c.periodType)] + "1次";
                        } else {
                            periodMsg = "每" + c.periodValue + periodUnits[Integer.parseInt(c.periodType)] + "1次";
                        }

                        buffer.append(c.surveyMoudleName + "(" + periodMsg + ")");
                        break;
                }
            }
            holder.rule.setText(buffer.toString());
        } else {
            holder.rule.setText("");
        }

        if (null != item.title && item.title.length() > 2) {
            // The last two characters of the title are dropped, so "ABCDE" shows as "ABC". Titles
            // of two characters or fewer, or null, are shown unchanged.
            holder.title.setText(item.title.substring(0, item.title.length() - 2));
        } else {
            holder.title.setText(item.title);
        }

    }

    /**
     * 构建Item的周期文本
     */
    private String[] buildPeriodTexts(PlanCriteria c) {
        //周期总类  1:周，2：日，3：月
        if (!TextUtils.isEmpty(c.kpiCode)
                && (null == c.alertTimes || c.alertTimes.isEmpty())) {
            // A criterion with a kpiCode but no alert times gets no frequency text. This also
            // hides it in the review and test summaries.
            return new String[]{"", ""};
        }

        String unitPeriod = "";
        String unitPeriodAlt = "";
        // 周期类型无法解析时按下标0（无单位）拼接
        int period = 0;

        try {

            // This return still runs the finally block first, but the value returned stays the two
            // empty strings.
            if (TextUtils.isEmpty(c.periodType)) {
                return new String[]{"", ""};
            }

            // If parsing fails, period stays 0 and the texts are built with no unit. A number
            // outside 0 to 3 makes the array lookups in finally throw.
            period = Integer.parseInt(c.periodType);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            // With periodValue "1", periodType "2" and three alert times, the result is "每日3次" and
            // the alternate is "每周3次". The count of alert times gives the times per period, and it
            // defaults to 1 when there are none.
            if (TextUtils.equals(c.periodValue, "1")) {
                // 每1个单位提醒
                if (null != c.alertTimes && !c.alertTimes.isEmpty()) {
                    // 每天3次
                    unitPeriod = "每" + periodUnits[period] + c.alertTimes.size() + "次";
                    unitPeriodAlt = "每" + periodUnitsAlt[period] + c.alertTimes.size() + "次";
                } else {
                    // 每天1次
                    unitPeriod = "每" + periodUnits[period] + "1次";
                    unitPeriodAlt = "每" + periodUnitsAlt[period] + "1次";
                }
            } else {
                // 每n个单位提醒
                if (null != c.alertTimes && !c.alertTimes.isEmpty()) {
                    // 每2天3次
                    unitPeriod = "每" + c.periodValue + periodUnits[period] + c.alertTimes.size() + "次";
                    // periodValue "2", periodType "1" and three alert times give "每2周3次", and the
                    // alternate "每2月3次".
                    unitPeriodAlt = "每" + c.periodValue + periodUnitsAlt[period] + c.alertTimes.size() + "次";
                } else {
                    // 每2天1次
                    unitPeriod = "每" + c.periodValue + periodUnits[period] + "1次";
                    // With no alert times and periodValue "2" and type "1", the result is "每2周1次",
                    // or "每2月1次" with the alternate units.
                    unitPeriodAlt = "每" + c.periodValue + periodUnitsAlt[period] + "1次";
                }
            }
        }

        // Reached after a normal parse or a caught NumberFormatException, in both cases with the
        // texts built in finally.
        return new String[]{unitPeriod, unitPeriodAlt};
    }
}
