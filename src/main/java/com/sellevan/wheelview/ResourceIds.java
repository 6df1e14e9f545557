/*
 * Re-exports the app's layout and view ids for the timer picker, so wheel code reads them through
 * these nested classes.
 */
package com.sellevan.wheelview;

import com.lorletor.doctor.R;

/**
 * 滚轮控件用到的资源(在应用的资源中)
 */
public final class ResourceIds {

    public static final class LayoutRes {
        public static final int view_picker_timer = R.layout.view_picker_timer;
    }

    public static final class IdRes2 {
        public static final int ViewPickerTimer_wvYear = R.id.ViewPickerTimer_wvYear;
        public static final int ViewPickerTimer_wvMonth = R.id.ViewPickerTimer_wvMonth;
        public static final int ViewPickerTimer_wvDay = R.id.ViewPickerTimer_wvDay;
        public static final int ViewPickerTimer_tvCancel = R.id.ViewPickerTimer_tvCancel;
        public static final int ViewPickerTimer_tvSubmit = R.id.ViewPickerTimer_tvSubmit;
        public static final int ViewPickerTimer_tvTitle = R.id.ViewPickerTimer_tvTitle;
    }
}
