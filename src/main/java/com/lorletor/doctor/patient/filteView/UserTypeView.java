/*
 * Shows a three-column grid of type labels with at most one highlighted, and turns the highlighted
 * position into filter ids in the FilterState singleton. setIndicate installs the adapter from a
 * list of labels. Taps and setSelectedPosition only move the highlight; nothing reaches
 * FilterState until getLastSwithPos writes the mapped ids or clearSelection resets them. A
 * selectedPos of -1 means no label is highlighted.
 */
package com.lorletor.doctor.patient.filteView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.widget.MyGridView;

import java.util.List;

public class UserTypeView extends MyGridView implements AdapterView.OnItemClickListener {

    private int padding;
    private TypeAdapter adapter;
    private int selectedPos = -1;

    public UserTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setNumColumns(3);
        setBackgroundColor(Color.WHITE);
        setWillNotDraw(false);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        // 1 dp is truncated to whole pixels before multiplying, so at 2.75 px per dp the side
        // padding is 2 × 10 = 20 px rather than 27.
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics());
        setPadding(padding * 10, 0, padding * 10, 0);
    }

    /**
     * Needs setIndicate to have installed an adapter first, because notifyDataSetChanged is called
     * on it.
     */
    public void clearSelection() {
        selectedPos = -1;
        adapter.notifyDataSetChanged();
        FilterState.getInstance().doctorId       = -1;
        FilterState.getInstance().statusId       = -1;
        FilterState.getInstance().levelId       = -1;
        FilterState.getInstance().groupId       = -1;
    }

    public void setSelectedPosition(int pos){
        selectedPos = pos;
        adapter.notifyDataSetChanged();

    }

    public void getLastSwithPos(){
        // doctorId receives the raw grid position, including -1.
        FilterState.getInstance().doctorId       = selectedPos;
        if (FilterState.getInstance().showAll){
            // In showAll mode each position maps to fixed ids, e.g. position 1 gives statusId 1,
            // groupId -1 and levelId 1. Positions 3 and 4 change only levelId and keep the
            // previous statusId and groupId. Any position above 4 changes nothing beyond doctorId.
            switch (selectedPos){
                case -1:
                    FilterState.getInstance().statusId       = -1;
                    FilterState.getInstance().groupId       = -1;
                    FilterState.getInstance().levelId       = -1;
                    break;
                case 0:
                    FilterState.getInstance().statusId       = 2;
                    FilterState.getInstance().groupId       = -1;
                    FilterState.getInstance().levelId       = 0;
                    break;
                case 1:
                    FilterState.getInstance().statusId       = 1;
                    FilterState.getInstance().groupId       = -1;
                    FilterState.getInstance().levelId       = 1;
                    break;
                case 2:
                    FilterState.getInstance().groupId       = 1;
                    FilterState.getInstance().statusId       = -1;
                    FilterState.getInstance().levelId       = 2;
                    break;
                case 3:
                    FilterState.getInstance().levelId       = 3;
                    break;
                case 4:
                    FilterState.getInstance().levelId       = 4;
                    break;
            }
        }else {
            // Without showAll, only position 0 sets a group, and levelId is left as it was.
            if ( selectedPos == 0 ) {
                FilterState.getInstance().groupId       = 1;
                FilterState.getInstance().statusId       = -1;
            } else {
                FilterState.getInstance().groupId       = -1;
                FilterState.getInstance().statusId       = -1;
            }
        }


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the highlight changes; FilterState stays untouched until getLastSwithPos runs.
        selectedPos = position;
        adapter.notifyDataSetChanged();
    }

    public void setIndicate(List<String> types){
        // A null or empty list is ignored, keeping any earlier adapter and its labels.
        if (types != null && types.size() > 0) {
            adapter=  new TypeAdapter(types);
            setAdapter(adapter);
            setOnItemClickListener(this);
        }

    }
    class TypeAdapter extends BaseAdapter {
        private List<String> labels;

        public TypeAdapter(List<String> labels){
            this.labels = labels;
        }

        @Override
        public int getCount() {
            return labels == null? 0 : labels.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // A recycled row keeps its TextView in the tag, so the lookup by id runs only once per
            // created row.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_type, parent, false);
                textView = (TextView)convertView.findViewById(R.id.tv_user_type);
                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }

            textView.setText(labels.get(position));
            // Every row is rebound on notifyDataSetChanged, so this check also clears the
            // highlight from the previously selected row.
            if (position == selectedPos) {
                textView.setSelected(true);
            } else {
                textView.setSelected(false);
            }
            return convertView;
        }
    }
}
