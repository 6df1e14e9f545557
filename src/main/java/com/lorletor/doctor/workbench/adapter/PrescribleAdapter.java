/*
 * Edits a list of prescription drug lines. Each row shows a drug's company, name and spec, and
 * lets the doctor set strength and its unit, usage, frequency, days, count per dose and a remark.
 * Usage and frequency choices come from DrugDictionary lists loaded in the constructor, with a
 * null list replaced by an empty one. bindView fills a row from its PrescribleDetail and writes
 * missing unit and usage defaults back into it. Text watchers copy each keystroke into the same
 * detail, and the wheel picker and unit popup write their choices into it by position. Deleting
 * asks for confirmation and hands the row to the PrescribleDetailListener.
 */
package com.lorletor.doctor.workbench.adapter;

import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.base.BaseViewAdapter;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.api.HealthPlanApi;
import com.lorletor.doctor.common.util.DrugDictionary;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.record.view.WheelView;
import com.lorletor.doctor.workbench.bean.PrescribleDetail;
import com.lorletor.doctor.workbench.listener.PrescribleDetailListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrescribleAdapter extends BaseViewAdapter<PrescribleDetail> {

    /**
     * Receives the position and detail of a row whose deletion was confirmed. If it is null,
     * confirming only closes the dialog.
     */
    private PrescribleDetailListener deleteListener;
    /**
     * This initializer runs before the constructor body, so the null check there can still replace
     * a missing list with an empty one.
     */
    private List<String> useWayOptions = DrugDictionary.getInstance().getUsageNames();// 用法
    /**
     * Frequency codes shown in the wheel. The wheel's selected index is also used to read
     * frequencyMaps, so both lists must share order and length.
     */
    private List<String> frequencyOptions; // 频次
    private ArrayList<HashMap<String, String>> frequencyMaps;
    /**
     * Usage entries keyed by "drugsUsageCode". They are indexed by the wheel position alongside
     * useWayOptions, and the first entry serves as the default usage.
     */
    private ArrayList<HashMap<String, String>> useWayMaps;

    public PrescribleAdapter(List<PrescribleDetail> items, Context context, PrescribleDetailListener deleteListener) {
        super(items, context);
        if (useWayOptions == null) {
            useWayOptions = new ArrayList<>(); // 用法
        }
        frequencyOptions = DrugDictionary.getInstance().getFrequencyCodes();
        if (frequencyOptions == null) {
            frequencyOptions = new ArrayList<>(); // 频次
        }
        frequencyMaps = DrugDictionary.getInstance().getFrequencyList();
        if (frequencyMaps == null) {
            frequencyMaps = new ArrayList<HashMap<String, String>>();
        }
        useWayMaps = DrugDictionary.getInstance().getUsageList();
        if (useWayMaps == null) {
            useWayMaps = new ArrayList<HashMap<String, String>>();
        }
        this.deleteListener = deleteListener;
    }

    class PrescribleViewHolder {

        public TextView drugBrand, drugName, drugStandard;
        /**
         * 频次
         */
        public TextView frequencyView;
        /**
         * 用法
         */
        public TextView useWayView;
        /**
         * 服用天数
         */
        public EditText dayNumInput;
        /**
         * 每次服用个数
         */
        public EditText drugNumInput;
        /**
         * 处方单位
         */
        public TextView dayNumUnit, drugNumUnit;
        /**
         * 每只药片/每一袋/每一支规格值
         */
        public EditText acountInput;
        public TextView acountUnitView;
        public RelativeLayout unitLayout;
        public ImageView unitArrow;
        public TextView drugDel;
        /**
         * 备注输入框
         */
        public EditText remarkInput;
        /**
         * Watchers are kept on the holder so the next bind can detach them before rewriting the
         * fields.
         */
        public PrescribleTextWatcher acountWatcher, dayNumWatcher, drugNumWatcher, remarkWatcher;
    }

    @Override
    protected View createView(int position, ViewGroup parent) {
        final PrescribleViewHolder holder = new PrescribleViewHolder();
        View convertView = View.inflate(context, R.layout.item_prescrible, null);
        holder.drugDel = (TextView) convertView.findViewById(R.id.tv_drugDel);
        holder.drugBrand = (TextView) convertView.findViewById(R.id.tv_drugBrand);
        holder.drugName = (TextView) convertView.findViewById(R.id.tv_drugName);
        holder.drugStandard = (TextView) convertView.findViewById(R.id.tv_drugStandard);
        holder.dayNumInput = (EditText) convertView.findViewById(R.id.et_dayNum);
        holder.drugNumInput = (EditText) convertView.findViewById(R.id.et_drugNum);
        holder.acountInput = (EditText) convertView.findViewById(R.id.et_acount);
        holder.dayNumUnit = (TextView) convertView.findViewById(R.id.tv_dayNumUnit);
        holder.frequencyView = (TextView) convertView.findViewById(R.id.tv_chooseFrequency);
        holder.drugNumUnit = (TextView) convertView.findViewById(R.id.tv_drugNumUnit);
        holder.useWayView = (TextView) convertView.findViewById(R.id.tv_chooseUseWay);
        holder.acountUnitView = (TextView) convertView.findViewById(R.id.tv_acountUnit);
        holder.unitLayout = (RelativeLayout) convertView.findViewById(R.id.rl_chooseUnit);
        holder.unitArrow = (ImageView) convertView.findViewById(R.id.iv_chooseAcountUnit);
        holder.remarkInput = (EditText) convertView.findViewById(R.id.edit_mark);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * 确认是否删除
     */
    public void confirmDelete(final int position) {
        // 如果是fragment传递过来的上下文，没有处理
        if (context instanceof FragmentActivity) {
            // Confirmation is only shown for a FragmentActivity context; with any other context
            // the delete tap does nothing.
            Builder builder = new Builder(context);
            builder.setMessage("确定删除该药品？");
            builder.setCancelable(true);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (deleteListener != null) {
                        // The adapter does not remove the item itself; it passes the captured
                        // position and that item to the listener.
                        deleteListener.onPrescribleDetailChanged(position, items.get(position));
                    }
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    @Override
    protected void bindView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            return;
        final PrescribleViewHolder holder = (PrescribleViewHolder) convertView.getTag();
        // A view without a holder tag is skipped, so only views from createView are bound.
        if (holder == null)
            return;
        // This local items is the single detail at this position and shadows the adapter's list
        // field, which is why the list is reached below as this.items.
        final PrescribleDetail items = getItem(position);
        // Old watchers are removed before any setText. Otherwise, setting this row's text would
        // fire watchers still tied to the detail the recycled view showed before and overwrite its
        // fields.
        holder.acountInput.removeTextChangedListener(holder.acountWatcher);
        holder.dayNumInput.removeTextChangedListener(holder.dayNumWatcher);
        holder.drugNumInput.removeTextChangedListener(holder.drugNumWatcher);
        holder.remarkInput.removeTextChangedListener(holder.remarkWatcher);
        holder.drugBrand.setText(items.drugCompany);
        holder.drugName.setText(items.drugName);
        // The spec falls back to drugBagSpec. When both are empty, the view keeps whatever text it
        // had.
        if (!TextUtils.isEmpty(items.drugSpecifications)) {
            holder.drugStandard.setText(items.drugSpecifications);
        } else if (!TextUtils.isEmpty(items.drugBagSpec)) {
            holder.drugStandard.setText(items.drugBagSpec);
        }

        // 规格.最大规格,单位
        if (!TextUtils.isEmpty(items.acountUnit)) {
            // The unit comes from acountUnit if set, else from drugUnit when drugOneSpecUnit is
            // empty, else from drugOneSpecUnit. A fallback is written back so later binds and
            // readers of the detail see a unit.
            holder.acountUnitView.setText(items.acountUnit);
        } else if (TextUtils.isEmpty(items.drugOneSpecUnit)) {
            items.acountUnit = items.drugUnit;
            holder.acountUnitView.setText(items.drugUnit);
        } else {
            items.acountUnit = items.drugOneSpecUnit;
            holder.acountUnitView.setText(items.drugOneSpecUnit);
        }
        // Unlike the unit, the drugOneSpec default for strength is only shown, not stored. Because
        // watchers are attached later, the detail's acount stays empty until the user edits the
        // field.
        if (!TextUtils.isEmpty(items.acount)) {
            holder.acountInput.setText(items.acount);
        } else {
            holder.acountInput.setText(items.drugOneSpec);
        }

        if (!TextUtils.isEmpty(items.useWay)) {
            holder.useWayView.setText(items.useWay);
        } else if (useWayMaps.isEmpty()) {
            holder.useWayView.setText("");
        } else {
            // 默认第一条
            this.items.get(position).useWayCode = useWayMaps.get(0).get("drugsUsageCode");
            String nameTemp = DrugDictionary.getInstance().getUsageName(this.items.get(position).useWayCode);
            this.items.get(position).useWay = nameTemp;
            holder.useWayView.setText(nameTemp);
        }
        // Frequency shows the stored code with no default, so it stays blank until picked.
        holder.frequencyView.setText(items.frequencyCode);

        // 服用天数
        if (!TextUtils.isEmpty(items.dayNum)) {
            holder.dayNumInput.setText(items.dayNum);
        } else {
            holder.dayNumInput.setText("");
        }
        // 每次服用个数 处方个数
        if (!TextUtils.isEmpty(items.drugNum)) {
            holder.drugNumInput.setText(items.drugNum);
        } else {
            holder.drugNumInput.setText("");
        }
        if (!TextUtils.isEmpty(items.remarks)) {
            holder.remarkInput.setText(items.remarks);
        } else {
            holder.remarkInput.setText("");
        }

        holder.drugDel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDelete(position);
            }
        });
        holder.useWayView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Type 1 selects usage. The position is captured on each bind so the picker writes
                // into this row's detail.
                showWheelPicker(useWayOptions, position, holder.useWayView, 1);
            }
        });
        holder.frequencyView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showWheelPicker(frequencyOptions, position, holder.frequencyView, 0);
            }
        });

        // 根据某种药品获得单位列表
        final ArrayList<String> units = new ArrayList<String>();
        // Candidate units are the prescription unit and then the smallest-dose unit, each added
        // only when present.
        if (!TextUtils.isEmpty(items.recipeUnit)) { // 处方单位
            units.add(items.recipeUnit);
        }
        if (!TextUtils.isEmpty(items.drugUnit)) { // 最小剂量单位
            units.add(items.drugUnit);
        }
        // Reset to visible on each bind, because a short unit fetch hides the arrow and the view
        // may later show another drug.
        holder.unitArrow.setVisibility(View.VISIBLE);
        holder.unitLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With fewer than two local units there is nothing to choose between, so the list
                // is fetched from the server by drugId. A drug with recipeUnit "盒" and drugUnit
                // "片" has two units and opens the popup at once.
                if (units == null || units.isEmpty() || units.size() <= 1) {// 重新获取单位列表
                    ApiCallback unitcallBack = new ApiCallback(context) {

                        @Override
                        protected void onSuccess(String encodeData, String message, String jsonString) {
                            // encodeData is parsed as a JSON array of unit names. If it still
                            // holds fewer than two, the arrow is hidden and no popup opens.
                            ArrayList<String> units2 = JsonUtils.fromJson(encodeData,
                                new TypeReference<ArrayList<String>>() {
                                });
                            if (units2 == null || units2.isEmpty() || units2.size() <= 1) {
                                holder.unitArrow.setVisibility(View.GONE);
                            } else {
                                showAcountUnitPopup(units2, holder.unitLayout, position);
                            }
                        }
                    };
                    HealthPlanApi.getDrugsUnitList(unitcallBack, items.drugId);
                } else {
                    showAcountUnitPopup(units, holder.unitLayout, position);
                }
            }
        });
        // 参数修改监听
        holder.acountWatcher = new PrescribleTextWatcher(items, 0);
        // New watchers are attached only after every field is filled, so the setText calls above
        // never reach the detail.
        holder.acountInput.addTextChangedListener(holder.acountWatcher);
        holder.dayNumWatcher = new PrescribleTextWatcher(items, 1);
        holder.dayNumInput.addTextChangedListener(holder.dayNumWatcher);
        holder.drugNumWatcher = new PrescribleTextWatcher(items, 2);
        holder.drugNumInput.addTextChangedListener(holder.drugNumWatcher);
        holder.remarkWatcher = new PrescribleTextWatcher(items, 3);
        holder.remarkInput.addTextChangedListener(holder.remarkWatcher);

        // drugNumUnit shows allUnit as stored, without a fallback.
        holder.drugNumUnit.setText(items.allUnit);
    }

    /**
     * 药品数量修改监听
     */
    class PrescribleTextWatcher implements TextWatcher {

        /**
         * Type 0 writes acount, 1 writes dayNum, 2 writes drugNum and 3 writes remarks; any other
         * value writes nothing.
         */
        private int fieldType;
        private PrescribleDetail prescrible;

        public PrescribleTextWatcher(PrescribleDetail prescrible, int type) {
            this.prescrible = prescrible;
            this.fieldType = type;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The raw text is stored on every change without parsing, so clearing a field stores
            // "" and non-numeric input is kept as typed.
            String temp = s.toString();
            switch (fieldType) {
            case 0: // 药品规格
                prescrible.acount = temp;
                break;
            case 1: // 服用天数
                prescrible.dayNum = temp;
                break;
            case 2: // 每次几粒
                prescrible.drugNum = temp;
                break;
            case 3: // 备注
                prescrible.remarks = temp;
                break;
            default:
                break;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    private void showAcountUnitPopup(final ArrayList<String> units, RelativeLayout unitLayout, final int position) {
        View alterMoudle = View.inflate(context, R.layout.listview, null);
        // The popup matches the unit area's width and is focusable, so it takes touches until it
        // is dismissed.
        final PopupWindow popupWindow = new PopupWindow(alterMoudle, unitLayout.getWidth(), LayoutParams.WRAP_CONTENT,
            true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable so that a tap outside the
        // popup closes it.
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));

        ListView lvMoudleList = (ListView) alterMoudle.findViewById(R.id.lv_list);
        ArrayAdapter<String> weekAdapter = new ArrayAdapter<String>(context, R.layout.listview_single_text,
            R.id.ListViewSingleText_tvName, units);
        lvMoudleList.setAdapter(weekAdapter);
        lvMoudleList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The chosen unit is stored on the detail at the captured position, and the
                // refresh rebinds the row to show it.
                items.get(position).acountUnit = units.get(index);
                notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });

        popupWindow.showAsDropDown(unitLayout);
    }

    /**
     * 显示频次/用法选择器
     */
    private void showWheelPicker(List<String> options, final int position, final TextView textView, final int type) {
        View view = View.inflate(context, R.layout.layout_wheelview, null);
        final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
            true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
        // The popup window resizes when the soft keyboard appears.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        final WheelView wheelView = (WheelView) view.findViewById(R.id.wheelView);
        TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_sure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selected value and index are read together, and the index addresses the map
                // lists. Picking the third code reads frequencyMaps.get(2) for its name.
                String value = wheelView.getSeletedItem();
                int index = wheelView.getSeletedIndex();
                String dateStr = "";
                switch (type) {
                case 0: // 频次
                    // Frequency stores the dictionary name in frequency and the shown code in
                    // frequencyCode. The row displays the code.
                    items.get(position).frequency = frequencyMaps.get(index).get("drugsFrequencyName");
                    items.get(position).frequencyCode = value;
                    dateStr = items.get(position).frequencyCode;
                    break;
                case 1: // 用法
                    // Usage stores the shown name and looks up its code at the same index.
                    items.get(position).useWay = value;
                    items.get(position).useWayCode = useWayMaps.get(index).get("drugsUsageCode");
                    dateStr = items.get(position).useWay;
                    break;
                default:
                    break;
                }
                // Only the tapped view is updated; the list is not refreshed.
                textView.setText(dateStr);
                popupWindow.dismiss();
            }
        });

        tv_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // With no options the popup is never shown, so tapping an empty picker has no visible
        // effect.
        if (options != null && options.size() > 0) {
            wheelView.setOffset(5);
            wheelView.setItems(options);
            // The wheel starts at the first option each time, not at the row's current value.
            wheelView.setSeletion(0);
            popupWindow.showAtLocation(textView, Gravity.BOTTOM, 0, 0);
        }
    }
}
