/*
 * Lists a hospital admission's lab and exam results with paging and a type filter. Two requests
 * start from initData: one for the type list and one for the first page of results. The first
 * type-list reply picks the first type as the filter, resets paging and reloads. Later type-list
 * replies, started by tapping the option bar, open a popup to choose a type. Paging is held in
 * offset and checkupList, which pull-down refresh, type changes and each page reply all reset or
 * extend. Each page reply is kept only if the type it was asked for is still current.
 */
package com.lorletor.doctor.record.fragment;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshBase;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.StringUtils;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.record.adapter.AssistCheckupAdapter;
import com.lorletor.doctor.record.adapter.AssistCheckupTypeAdapter;
import com.lorletor.doctor.record.bean.AssistCheckupBean;
import com.lorletor.doctor.record.bean.AssistCheckupTypeBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类描述：化验检查
 */
public class AssistCheckupFragment extends BaseFragment {
    @ViewId(R.id.fragmentAssistCheckup_tv_option)
    private TextView tvOption;//筛选选项
    @ViewId(R.id.fragmentAssistCheckup_ll_option)
    private LinearLayout llOption;//筛选view
    @ViewId(R.id.rl_no_data)
    private RelativeLayout rlNoDta;//无数据view
    @ViewId(R.id.fragmentAssistCheckup_plv_assist_checkup)
    private PullToRefreshListView plvAssistCheckup;

    /**
     * The inner ListView of the pull-to-refresh wrapper; the results adapter is set on it.
     */
    private ListView listView;
    private AssistCheckupAdapter checkupAdapter;

    private String admissionId;
    private String createDate;
    private String targetId;

    /**
     * Stays null until a type is chosen, so requests sent before that carry a null type code.
     */
    private String typeCode = null;
    /**
     * Number of results already loaded, sent as the start of the next page; it is reset to 0
     * whenever the list is cleared.
     */
    private int offset = 0;
    private int pageSize = 10;

    private PullToRefreshBase.OnRefreshListener refreshListener;

    /**
     * Null until the type list has been fetched; onClick uses null to decide to fetch it again.
     */
    private ArrayList<AssistCheckupTypeBean> checkupTypes;//化验检查分类
    /**
     * The same list object is handed to the adapter, so clearing it and calling setItems empties
     * the shown list.
     */
    private ArrayList<AssistCheckupBean> checkupList = new ArrayList<>();//化验检查数据列表

    /**
     * The first type-list reply picks a default type and reloads the list; later replies open the popup.
     */
    private boolean firstLoad = true;//第一次加载

    /**
     * 获取化验检查分类
     */
    private void loadCheckupTypes() {
        ApiRequests.getCheckItemType(new ApiCallback(context) {

            @Override
            protected void onSuccess(String data, String msg, String total) {
                // If the data cannot be parsed, the types may be left null, and showTypePopup then
                // shows nothing on the first load or a toast afterwards.
                checkupTypes = JsonUtils.fromJson(data, new TypeReference<ArrayList<AssistCheckupTypeBean>>() {
                });

                showTypePopup();
            }
        }, admissionId);
    }

    // 首次加载时选中第一个分类，之后弹出分类选择窗口
    private void showTypePopup() {
        if (checkupTypes != null && checkupTypes.size() > 0) {
            // On the first reply, the first type becomes the filter and its name is shown, and
            // paging restarts for that type.
            if (firstLoad) {
                typeCode = checkupTypes.get(0).itemTypeCode;
                tvOption.setText(StringUtils.nullToEmpty(checkupTypes.get(0).itemTypeName));
                firstLoad = false;
                // Paging is reset before loading, so the default type's first page is not appended
                // to results loaded without a type.
                offset = 0;
                checkupList.clear();
                if (checkupAdapter != null) {
                    checkupAdapter.setItems(checkupList);
                }
                loadCheckups();
            } else {
                // The screen size is read only to size the list; on a 1080-pixel-wide screen the
                // list is 1080*4/5 = 864 pixels wide.
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

                int screenWidth = dm.widthPixels;
                int screenHeight = dm.heightPixels;

                View contentView = LayoutInflater.from(context)
                        .inflate(R.layout.pop_time, null);

                ListView lvType = (ListView) contentView.findViewById(R.id.lv_pop_time);
                AssistCheckupTypeAdapter typeAdapter = new AssistCheckupTypeAdapter(checkupTypes, context);
                lvType.setAdapter(typeAdapter);

                ViewGroup.LayoutParams params = lvType.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = screenWidth * 4 / 5;
                lvType.setLayoutParams(params);

                // The popup covers the whole window and takes focus, and a tap on its content
                // outside the list closes it through the listener below.
                final PopupWindow popupWindow = new PopupWindow(contentView,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });

                lvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {

                        // Paging is reset before the type changes, so the new type's first page
                        // starts at offset 0 in an empty list.
                        offset = 0;
                        checkupList.clear();
                        try {
                            if (checkupAdapter != null) {
                                checkupAdapter.setItems(checkupList);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        popupWindow.dismiss();
                        tvOption.setText(checkupTypes.get(position).itemTypeName);

                        typeCode = checkupTypes.get(position).itemTypeCode;

                        loadCheckups();

                    }
                });

                // rootView is this fragment's root view, used only to anchor the popup in the
                // window's center.
                popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);

            }
        } else {
            // An empty or missing type list on the first reply is silent; only a later request
            // from the option bar shows the toast.
            if (!firstLoad) {
                ToastUtil.showToast("暂无分类信息。");
            }
        }
    }

    private void loadCheckups() {
        // Snapshot of the type this request is for; onSuccess compares it with the current type.
        final String requestTypeCode = typeCode;
        ApiRequests.getCheckImageList(new ApiCallback(context) {
            @Override
            public void onResult(String data, String code, String msg) {
                // Both refresh indicators are stopped on any reply, whichever gesture started the
                // load.
                plvAssistCheckup.onPullDownRefreshComplete();
                plvAssistCheckup.onPullUpRefreshComplete();
                super.onResult(data, code, msg);
            }

            @Override
            public void onError(String data, String msg) {
                plvAssistCheckup.onPullDownRefreshComplete();
                plvAssistCheckup.onPullUpRefreshComplete();
                super.onError(data, msg);
            }

            @Override
            protected void onSuccess(String data, String msg, String total) {
                // Drops stale pages; for example, the null-type request from initData that comes
                // back after the default type is picked is ignored, so types are not mixed.
                if (!TextUtils.equals(requestTypeCode, typeCode)) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(data);
                    JSONArray list = object.optJSONArray("list");
                    int count = object.optInt("count");
                    // An empty page leaves offset unchanged, so offset and count alone decide
                    // whether more data exists.
                    if (list != null && list.length() > 0) {
                        ArrayList<AssistCheckupBean> checkups = JsonUtils.fromJson(list.toString(), new TypeReference<ArrayList<AssistCheckupBean>>() {
                        });
                        if (checkups != null && checkups.size() > 0) {
                            checkupList.addAll(checkups);
                        }
                        // Offset tracks the loaded size; with count 23 and pages of 10, offsets go
                        // 10, 20, 23, and hasMoreData turns false at 23 >= 23.
                        offset = checkupList.size();
                    }

                    // A missing count reads as 0, so any offset then means no more data.
                    if (offset >= count) {
                        plvAssistCheckup.setHasMoreData(false);//没有更多数据
                    } else {
                        plvAssistCheckup.setHasMoreData(true);//还可加载更多
                    }
                    refreshCheckupList();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse error the empty view is shown, but results already in checkupList
                    // are kept.
                    rlNoDta.setVisibility(View.VISIBLE);
                }
            }
        }, admissionId, typeCode,offset,pageSize);
    }


    private void refreshCheckupList() {
        // The adapter is built on the first non-empty list and reused afterwards; listView must
        // already be taken from the wrapper in initView.
        if (checkupList != null && checkupList.size() > 0) {
            rlNoDta.setVisibility(View.GONE);
            if (checkupAdapter != null) {
                checkupAdapter.setItems(checkupList);
            } else {
                checkupAdapter = new AssistCheckupAdapter(checkupList, context);
                listView.setAdapter(checkupAdapter);
            }
        } else {
            // An empty list shows the empty view but keeps any adapter, which already holds the
            // cleared list.
            rlNoDta.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void initView() {
        if (getArguments() != null) {
            admissionId = getArguments().getString("ADMISSION_ID");
            createDate = getArguments().getString("CREATE_DATE");
            targetId = getArguments().getString("targetId");
        }

        // Taps on the option bar go to onClick in this fragment.
        llOption.setOnClickListener(this);

        listView = plvAssistCheckup.getRefreshableView();
        // Pulling up by drag is turned off while scroll loading is on; pulling down reloads from
        // the start.
        plvAssistCheckup.setScrollLoadEnabled(true);
        plvAssistCheckup.setPullRefreshEnabled(true);
        plvAssistCheckup.setPullLoadEnabled(false);

        refreshListener = new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
                // Pull-down restarts paging from 0 with an empty list for the same type.
                offset = 0;
                checkupList.clear();
                try {
                    if (checkupAdapter != null) {
                        checkupAdapter.setItems(checkupList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadCheckups();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
                // Pull-up keeps offset and the list, so the next page is appended.
                loadCheckups();
            }
        };
        plvAssistCheckup.setOnRefreshListener(refreshListener);//加载上拉下拉刷新监听

    }

    @Override
    protected void initData() {
        // Both requests start together, so the first page is requested with typeCode still null.
        // The first type-list reply reloads the list for the default type.
        loadCheckupTypes();

        loadCheckups();
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_assist_checkup;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragmentAssistCheckup_ll_option:
                // With no types yet, a fresh fetch runs; if the first type-list reply never came,
                // that fetch picks the default type instead of opening the popup.
                if (checkupTypes == null) {
                    loadCheckupTypes();
                } else {
                    showTypePopup();
                }
                break;
            default:
                break;
        }
    }
}
