package com.lorletor.doctor;

/**
 * 自定义控件的属性数组(在应用的资源中, values/attrs.xml); 下标即各控件读取时用的位置
 */
public final class AttrIds {

    public static final class Styleable {
        /** 0 normalColor, 1 overColor (偏高), 2 underColor (偏低), 3 untestColor */
        public static final int[] BarChatStyle = R.styleable.BarChatStyle;
        /** 0 ellipsisText, 1 tailLength */
        public static final int[] EllipsizeTextView = R.styleable.EllipsizeTextView;
        /** 0 divider_width, 1 line_color */
        public static final int[] MyGridView_line = R.styleable.MyGridView_line;
    }
}
