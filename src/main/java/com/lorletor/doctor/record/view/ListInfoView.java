/*
 * Shows a title above a vertical list of TextInfoView rows, filled in one of two ways chosen by
 * displayMode. In mode 1 the items are UserIDCBean diagnoses merged into a main-diagnosis row and
 * a secondary-diagnoses row. In mode 2 each item is a PatientInfoBean.AssessListBean shown as one
 * row with its results joined. getItemCount and the bind methods both read the shared items, title
 * and mode, and must agree on the row count; setItems replaces the list and refreshes every row.
 */
package com.lorletor.doctor.record.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.doctor.record.bean.PatientInfoBean;
import com.lorletor.doctor.record.bean.UserIDCBean;

import java.util.List;

public class ListInfoView<T> extends BaseInfoView {
    private String title;
    private TextView titleView;
    private RecyclerView recyclerView;
    private ItemAdapter adapter;
    /**
     * Selects the binding in ItemAdapter.bindHolder; any other value leaves rows as createHolder
     * set them up.
     */
    private int displayMode; // 1是诊断信息；2为评估

    public ListInfoView(Context context) {
        super(context);
    }

    public ListInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public BaseInfoView setTextColor(int textColor) {
        return setTitleColor(textColor);
    }

    @Override
    public BaseInfoView setTextSizes(int textSize, int horizontalMargin, int verticalMargin) {
        return applyTextSizes(textSize, horizontalMargin, verticalMargin);
    }

    @Override
    public BaseInfoView setTitle(String title) {
        return setTitleText(title);
    }

    public ListInfoView setItems(List<T> items) {
        adapter.setData(items);
        adapter.notifyDataSetChanged();
        return this;
    }

    @Override
    protected void initView() {
        super.initView();
        // Uses setOrientationValue so the base orientation field matches the layout.
        setOrientationValue(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(matchParent, wrapContent));
        titleView = new TextView(getContext());
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(matchParent, wrapContent));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter = new ItemAdapter());
        addView(titleView);
        addView(recyclerView);
    }

    /**
     * Resets visibility first because a recycled holder may have been hidden by an earlier bind.
     * With no items, the single row shows title as placeholder text.
     */
    void bindDiagnosisItem(int position, ItemAdapter.ItemViewHolder holder, List<T> items) {
        holder.setVisible(true);
        if (items == null || items.size() < 1) {
            holder.contentView.useSingleStyle().setContentPaddingDp(0, 15, 0, 15).setContentText(title);
            return;
        }
        if (position == 0) {
            // 显示主要诊断
            UserIDCBean item = null;
            // After the loop, item is the first entry with orderIndex 1, or null when none has it,
            // because each non-matching entry is cleared before the next is tried.
            for (T t : items) {
                item = (UserIDCBean) t;
                if (item.orderIndex == 1) {
                    break;
                }
                item = null;
            }
            if (item != null) {
                holder.contentView.useLabelValueStyle().setTitleText("主要诊断:").setContentText(item.diseaseName);
            } else {
                // Hidden rather than removed, since getItemCount has already counted this row.
                holder.setVisible(false);
            }
        } else {
            // 显示次要诊断
            String value = "";
            UserIDCBean item = null;
            // Example: orderIndex 1 "A", 2 "B" and 3 "C" put "A" on row 0 and "B；C" here; the
            // trailing separator is cut off below.
            for (T t : items) {
                item = (UserIDCBean) t;
                if (item.orderIndex != 1) {
                    value += item.diseaseName + "；";
                }
            }
            int endIndex = value.lastIndexOf("；");
            if (endIndex > 0 && value.length() > 0) {
                value = value.substring(0, endIndex);
            }
            // When every item is the main diagnosis the value stays empty, so the row hides.
            if (TextUtils.isEmpty(value)) {
                holder.setVisible(false);
            } else {
                holder.contentView.useLabelValueStyle().setTitleText("次要诊断:").setContentText(value);
            }
        }
    }

    public ListInfoView applyTextSizes(int textSize, int horizontalMargin, int verticalMargin) {
        super.setTextSizes(textSize, horizontalMargin, verticalMargin);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        return this;
    }

    /**
     * The row position indexes items directly, which relies on getItemCount returning items.size()
     * in this mode. Results are joined with five spaces, so ["x", "y"] becomes "x     y".
     */
    void bindAssessItem(int position, ItemAdapter.ItemViewHolder holder, List<T> items) {
        if (items == null || items.size() < 1) {
            holder.contentView.useSingleStyle().setContentText(title);
            return;
        }
        PatientInfoBean.AssessListBean item = (PatientInfoBean.AssessListBean) items.get(position);
        String value = "";
        for (String s : item.assessResult) {
            value += s + "     ";
        }
        int endIndex = value.lastIndexOf("     ");
        if (endIndex > 0 && value.length() > 0) {
            value = value.substring(0, endIndex);
        }
        // verticalMargin and horizontalMargin, stored through setTextSizes, serve here as the
        // title and subtitle text sizes in px.
        holder.contentView.useSingleStyle()
                .setPaddingDp(0, 5, 0, 10).setTextColor(0xff666666)
                .setTextSizePx(verticalMargin).setOffsetDp(0, 0, 0, 0)
                .setSubTitleColor(0xff999999)
                .setSubTitleSize(horizontalMargin).setTitle(item.moudleTypeName + ":").setDashedDivider(2, 0xffdfdfdf)
                .setSubTitle(value);
    }

    @Override
    public BaseInfoView setTextSizeSp(int size) {
        return setTitleSizeSp(size);
    }

    public ListInfoView setTitleText(String title) {
        super.setTitle(title);
        titleView.setText(title);
        return this;
    }

    @Override
    public BaseInfoView setTextSizePx(int size) {
        return setTitleSizePx(size);
    }

    public ListInfoView setTitleSizeSp(int size) {
        super.setTextSizeSp(size);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    public ListInfoView setTitleSizePx(int size) {
        super.setTextSizePx(size);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        return this;
    }

    public ListInfoView setTitleColor(int textColor) {
        super.setTextColor(textColor);
        titleView.setTextColor(textColor);
        return this;
    }

    class ItemAdapter extends RecyclerView.Adapter {
        List<T> items;

        /**
         * horizontalMargin is read when a row is created, so setTextSizes must come before rows
         * are built to affect their margins.
         */
        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            TextInfoView contentView = new TextInfoView(parent.getContext());
            contentView.setContentPaddingDp(5, 0, 5, 0).useSingleStyle()
                    .setSpacing(5).setLeftMargin(horizontalMargin).setRightMargin(horizontalMargin)
                    .setPaddingDp(0, 0, 0, 0)
                    .setTextColor(0xff999999).setSubTitleColor(0xff999999);
            return new ItemViewHolder(contentView);
        }

        public void bindHolder(ItemViewHolder holder, final int position) {
            if (displayMode == 1) {
                ListInfoView.this.bindDiagnosisItem(position, holder, items);
            } else if (displayMode == 2) {
                ListInfoView.this.bindAssessItem(position, holder, items);
            }
        }

        public void setData(List<T> items) {
            this.items = items;
        }

        /**
         * Example with a non-empty title: three diagnoses in mode 1 give 2 rows, three assessments
         * in mode 2 give 3, and no items give 1 placeholder row. With an empty title the count is
         * just the item count, or 0 for null.
         */
        @Override
        public int getItemCount() {
            if (!TextUtils.isEmpty(title)) {
                if (items != null && items.size() != 0) {
                    if (displayMode == 1) {
                        return 2;
                    }
                    return items.size();
                } else {
                    return 1;
                }
            } else {
                return (items == null) ? 0 : items.size();
            }
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            TextInfoView contentView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                contentView = (TextInfoView) itemView;
            }

            /**
             * Sets GONE together with zero width and height so a hidden row takes no space in the
             * list; the visible branch restores wrap-content height and full width.
             */
            public void setVisible(boolean visible) {

                ViewGroup.LayoutParams itemLayoutParams = itemView.getLayoutParams();
                if (visible) {
                    itemLayoutParams.height = LayoutParams.WRAP_CONTENT;
                    itemLayoutParams.width = LayoutParams.MATCH_PARENT;
                    itemView.setVisibility(View.VISIBLE);
                } else {
                    itemView.setVisibility(View.GONE);
                    itemLayoutParams.height = 0;
                    itemLayoutParams.width = 0;
                }
                itemView.setLayoutParams(itemLayoutParams);
            }
        }
    }
}
