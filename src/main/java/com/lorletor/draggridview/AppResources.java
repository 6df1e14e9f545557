/*
 * Re-exports the app's generated DragGridView styleable array and attribute indexes under this
 * package, so drag-grid code reads them from one place.
 */
package com.lorletor.draggridview;

import com.lorletor.doctor.R;

/**
 * 拖动网格用到的资源(在应用的资源中)
 */
public final class AppResources {

    public static final class Styleables {
        public static final int[] DragGridView = R.styleable.DragGridView;
        public static final int DragGridView_columnscount = R.styleable.DragGridView_columnscount;
        public static final int DragGridView_scale_num = R.styleable.DragGridView_scale_num;
        public static final int DragGridView_item_background_color = R.styleable.DragGridView_item_background_color;
        public static final int DragGridView_fixed_num = R.styleable.DragGridView_fixed_num;
    }
}
