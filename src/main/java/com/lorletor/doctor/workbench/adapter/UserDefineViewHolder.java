/*
 * Draws one function-module tile in the customisation list. Its colours depend on whether the
 * module is in the shown class and whether it appears on the main screen. A delete mark shows only
 * for shown modules after the first four positions. The constructor captures the layout's initial
 * background and text colours, so a tile recycled after being highlighted can be restored.
 */
package com.lorletor.doctor.workbench.adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.helper.BaseViewHolder;
import com.lorletor.doctor.workbench.bean.FunctionMoudel;

/*********************************************************************** 
 * Description: 显示界面UI展示
 ***********************************************************************/

class UserDefineViewHolder extends BaseViewHolder<FunctionMoudel> {

    /**
     * Kept as a ConstantState so that each restore builds a fresh drawable with newDrawable,
     * instead of one drawable being shared by several rows.
     */
    private final Drawable.ConstantState defaultBg;
    private final ColorStateList defaultTextColors;

    public UserDefineViewHolder(View itemView) {
        super(itemView);
        Drawable bg = itemView.findViewById(R.id.ll_root).getBackground();
        defaultBg = bg == null ? null : bg.getConstantState();
        defaultTextColors = ((TextView) itemView.findViewById(R.id.item_name)).getTextColors();
    }

    @Override
    public void bindData(FunctionMoudel data) {
        try {
            ImageView iv_del = (ImageView) itemView.findViewById(R.id.iv_del);
            TextView item_name = (TextView) itemView.findViewById(R.id.item_name);
            LinearLayout ll_root = (LinearLayout) itemView.findViewById(R.id.ll_root);
            item_name.setText(data.funName);

            if (data.showClassID == FunctionMoudel.ClassID.SHOW) {//显示
                if (data.showInMain) {
                    ll_root.setBackgroundColor(AppUtils.getAppContext().getResources().getColor(R.color.main_color));
                    item_name.setTextColor(AppUtils.getAppContext().getResources().getColor(R.color.white));
                } else {
                    ll_root.setBackgroundDrawable(defaultBg == null ? null : defaultBg.newDrawable());
                    item_name.setTextColor(defaultTextColors);
                }

                // Positions 0 to 3 never show the delete mark; position 4 and later do. The
                // position is read at bind time.
                if (getAdapterPosition() > 3) {//前几个不可以删除
                    iv_del.setVisibility(View.VISIBLE);
                } else {
                    iv_del.setVisibility(View.GONE);
                }
            } else if (data.showClassID == FunctionMoudel.ClassID.NO_SHOW) {//不显示
                iv_del.setVisibility(View.GONE);
                ll_root.setBackgroundColor(AppUtils.getAppContext().getResources().getColor(R.color.gray_e));
                if (!data.showInMain) {
                    item_name.setTextColor(AppUtils.getAppContext().getResources().getColor(R.color.gray_3));
                } else {
                    item_name.setTextColor(AppUtils.getAppContext().getResources().getColor(R.color.gray_c));
                }
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so the row stays only as far as binding got.
            e.printStackTrace();
        }
    }
}
