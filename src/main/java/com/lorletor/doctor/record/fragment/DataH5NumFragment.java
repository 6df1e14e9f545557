/*
 * Shows one user's recorded values by month in an expandable list, for the record type held in
 * type. On every resume and on setType, loadMonths fetches the months that have data and builds a
 * fresh month list with the first month marked isShow. It then requests that month's first page.
 * loadValues requests a page, parseValues adds its entries to that month and moves its paging on,
 * and bindNumAdapter creates or updates the adapter, which asks for more pages through
 * loadMoreValues and loadMonthData. A no-data view is shown when the months fail to load or come
 * back empty.
 */
package com.lorletor.doctor.record.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.record.adapter.ValueExpandableAdapter;
import com.lorletor.doctor.record.util.DataTypeHelper;
import com.lorletor.doctor.record.bean.ValueBean;
import com.lorletor.doctor.record.bean.ValueMonthBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataH5NumFragment extends BaseFragment {

    @ViewId(R.id.elv_num)
    private ExpandableListView elv_num;
    @ViewId(R.id.iv_add_record)
    private ImageView iv_add_record;
    @ViewId(R.id.rl_no_data)
    private RelativeLayout rl_no_data;

    private String userId;
    private ValueExpandableAdapter numAdapter;
    /**
     * Replaced on each successful month load. Each entry keeps its own paging state (count,
     * startRow, rows, isShowMore) and the values loaded so far.
     */
    private List<ValueMonthBean> monthList;

    /**
     * Turned into a request code by DataTypeHelper.getKpiCode. setType reloads everything for the
     * new type.
     */
    private int type = 0;

    /**
     * 获取所有有数据的月份
     */
    private void loadMonths() {

        ApiRequests.getValueRecoderMonth(new LoadingCallback(context) {
            @Override
            public void onError(String code, String msg) {
                rl_no_data.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String data, String errorCode, String errorMsg) {
                try {
                    // The new list is assigned before parsing, so even a parse failure leaves an
                    // empty new list, and page replies for the old list are then dropped.
                    monthList = new ArrayList<ValueMonthBean>();
                    JSONArray jsonArray = new JSONArray(data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ValueMonthBean bean = new ValueMonthBean();
                        bean.month = jsonArray.optString(i);

                        // Only the first month is marked isShow; the others keep the bean's
                        // default.
                        if (i == 0) {
                            bean.isShow = true;
                        }
                        monthList.add(bean);
                    }
                    if (monthList != null && monthList.size() > 0) {
                        // Only the first month's first page is requested here; the adapter
                        // requests other months and later pages through its callbacks.
                        loadValues(0);
                        rl_no_data.setVisibility(View.GONE);
                    } else {
                        rl_no_data.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    rl_no_data.setVisibility(View.VISIBLE);
                }
            }

        }, userId, DataTypeHelper.getKpiCode(type));
    }

    /**
     * 绑定数据列表adapter
     */
    private void bindNumAdapter() {
        // The adapter is created once and bound to the list. Later calls hand it the current
        // monthList, which may be a new list after a reload.
        if (numAdapter == null) {
            numAdapter = new ValueExpandableAdapter(context,
                    monthList,
                    elv_num,
                    userId) {
                @Override
                public void loadMoreValues(int position) {
                    loadValues(position);
                }

                @Override
                public void loadMonthData(int position) {
                    loadValues(position);
                }
            };
            elv_num.setAdapter(numAdapter);
        } else {
            numAdapter.setMonthList(monthList);
        }
    }

    @Override
    protected void initView() {

        // A null indicator removes the default expand arrow from the group rows.
        elv_num.setGroupIndicator(null);
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getString("userId");
        } else {
            userId = "";
        }

        // The fragment itself handles the click, and onClick dispatches on the view id.
        iv_add_record.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_record:

                Navigator.startAddRecord(context, userId);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_data_h5_num;
    }

    protected void parseValues(String data, int position) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // The month's total is set from "count", which is 0 when missing, and this happens
            // even when the page has no entries.
            monthList.get(position).count = jsonObject.optInt("count");
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            // A missing or empty "list" changes only the count, so nothing else is updated and the
            // adapter is not rebound.
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    ValueBean bean = new ValueBean();
                    JSONObject object = jsonArray.optJSONObject(i);
                    JSONObject dataDets = object.optJSONObject("dataDets");
                    bean.testId = object.optString("testDataId");
                    bean.setKpiCode(object.optString("kpiCode"));
                    bean.testResult = object.optString("userAlertResult");
                    bean.testTime = object.optString("testTime");
                    bean.testType = object.optString("sourceKpiCode");
                    bean.alertGrade = object.optString("alertGrade");
                    // Where the value is read depends on the kpi code the bean holds after
                    // setKpiCode; most codes read one "<code>_SUB" or "testValue" field from
                    // dataDets.
                    switch (bean.kpiCode) {
                        case "XY":
                            // For example, SSY "120" and SZY "80" give the value "120/80".
                            bean.resultValue = dataDets.optString("SSY") + "/" + dataDets.optString("SZY");
                            break;
                        case "XT":
                            bean.resultValue = dataDets.optString("testValue");
                            break;
                        case "HX":
                            bean.resultValue = dataDets.optString("HX_SUB");
                            break;
                        case "NL":
                            bean.resultValue = dataDets.optString("testValue");
                            bean.testTimeName = dataDets.optString("kpiName");
                            break;
                        case "OXY":
                            bean.resultValue = dataDets.optString("OXY_SUB");
                            // piVal is read from the record object itself, not from dataDets.
                            bean.piVal = object.optString("piVal");
                            break;
                        case "TZ":
                            bean.resultValue = dataDets.optString("TZ_SUB");
                            bean.userBmi = dataDets.optString("TZ_BMI");
                            break;
                        case "XL":
                            bean.resultValue = dataDets.optString("XL_SUB");
                            // For XL records that came from an "XY" or "XD" source, the source
                            // record's id replaces the testDataId set above.
                            if (bean.testType != null) {
                                switch (bean.testType) {
                                    case "XY":
                                    case "XD":
                                        bean.testId = object.optString("sourceTestDataId");
                                        break;
                                    default:
                                        bean.testId = object.optString("testDataId");
                                        break;
                                }
                            } else {
                                bean.testId = object.optString("testDataId");
                            }
                            break;
                        case "THXHDB":
                            bean.resultValue = dataDets.optString("THXHDB_SUB");
                            break;
                        case "XZ":
                            // XZ sets the lipid fields and their symbols, and leaves resultValue
                            // at the bean's default.
                            bean.hdlC = dataDets.optString("HDL_C");
                            bean.hdlCSymbol = dataDets.optString("HDL_C_SYM");
                            bean.ldlC = dataDets.optString("LDL_C");
                            bean.ldlCSymbol = dataDets.optString("LDL_C_SYM");
                            bean.tc = dataDets.optString("TC");
                            bean.tcSymbol = dataDets.optString("TC_SYM");
                            bean.tg = dataDets.optString("TG");
                            bean.tgSymbol = dataDets.optString("TG_SYM");
                            bean.tcDivisionHdlC = dataDets.optString("TC_DIVISION_HDL_C");
                            break;
                        case "TEM":
                            bean.resultValue = dataDets.optString("TEM_SUB");
                            break;
                        case "FLSZ":
                            bean.resultValue = dataDets.optString("FLSZ_SUB");
                            bean.testTimeName = object.optString("testTimeName");
                            break;
                        // Unknown codes still add an entry, with an empty value.
                        default:
                            bean.resultValue = "";
                            break;
                    }
                    monthList.get(position).list.add(bean);
                }
                // startRow moves forward by the page size. With count 25, pages of 10, 10 and 5
                // leave startRow at 10, 20 and then 25, so isShowMore becomes false only after the
                // third page.
                monthList.get(position).startRow = monthList.get(position).startRow + jsonArray.length();
                if (monthList.get(position).startRow >= monthList.get(position).count) {
                    monthList.get(position).isShowMore = false;
                } else {
                    monthList.get(position).isShowMore = true;
                }
                bindNumAdapter();
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume reloads the months from the start, replacing the list and its paging state.
        loadMonths();
    }

    /**
     * Changing the type discards the loaded months and reloads them for the new type's kpi code.
     */
    public void setType(int type) {
        this.type = type;
        loadMonths();
    }

    protected void loadValues(final int position) {
        // An identity check works here because loadMonths always assigns a new ArrayList, so any
        // page requested before a reload fails it.
        final List<ValueMonthBean> requestMonthList = monthList;

        // The page is chosen by the month string, the kpi code for type, and that month's startRow
        // as the offset with its rows as the page size.
        ApiRequests.getUserTestValueRecords(new LoadingCallback(context) {
            @Override
            public void onError(String code, String msg) {

            }

            @Override
            public void onSuccess(String data, String errorCode, String errorMsg) {
                // A page that belongs to an earlier month list is dropped.
                if (requestMonthList == monthList) {
                    parseValues(data, position);
                }
            }


        }, monthList.get(position).month, userId, DataTypeHelper.getKpiCode(type), monthList.get(position).startRow, monthList.get(position).rows);
    }
}
