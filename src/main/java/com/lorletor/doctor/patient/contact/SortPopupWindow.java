/*
 * A popup with three patient sort options (service, alphabetical, pay), inflated from
 * pop_sort_patient. Each option's TextView is tagged with the number that setBgColor uses for it.
 * A single click listener can therefore read the tag to tell which option was tapped. The
 * constructor highlights the currently active type in blue.
 */
package com.lorletor.doctor.patient.contact;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorletor.doctor.R;

/**
 * 功能:患者排序方式弹窗
 */
public class SortPopupWindow extends PopupWindow {

    private final View contentView;

    private TextView payText;

    private TextView serviceText;

    private TextView abcText;

    public SortPopupWindow(Context context,int type) {
        super(context);

        final LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.pop_sort_patient,null);

        // contentView must be inflated before this call, because initPopuptWindow installs it as
        // the popup's content.
        initPopuptWindow();

        serviceText=(TextView)contentView.findViewById(R.id.tv_service);
        payText=(TextView)contentView.findViewById(R.id.tv_pay);
        abcText=(TextView)contentView.findViewById(R.id.tv_abc);
        // The tags are service 1, alphabetical 2 and pay 3. These are the same numbers as the
        // cases in setBgColor.
        abcText.setTag(2);
        serviceText.setTag(1);
        payText.setTag(3);
        setBgColor(type);
    }

    private void initPopuptWindow() {
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        ColorDrawable drawable=new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(drawable);
    }

    /**
     * Only paints the chosen option blue and never resets the other two to another colour. A type
     * outside 1–3 changes nothing.
     */
    public void setBgColor(int type){
        int colorBu=0xFF0099FF;
        switch (type) {
            case 1:
                serviceText.setTextColor(colorBu);
                break;
            case 2:
                abcText.setTextColor(colorBu);
                break;
            case 3:
                payText.setTextColor(colorBu);
                break;
        }
    }

    /**
     * All three options share one listener, which can tell them apart through getTag() (1, 2 or
     * 3).
     */
    public void setClickListener(View.OnClickListener listener){
        payText.setOnClickListener(listener);
        serviceText.setOnClickListener(listener);
        abcText.setOnClickListener(listener);
    }
}
