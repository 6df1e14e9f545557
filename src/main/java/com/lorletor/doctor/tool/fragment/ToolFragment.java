/*
 * Builds the tools screen from three icon grids: medical literature services, health consultation
 * and fast group entry. initView pairs each name from a string-array resource with the drawable at
 * the same index, packs each pair into a map with "name", "pic" and "isOpen" keys, and gives each
 * list to a CategoryAdapter in a four-column grid. Click handlers act only on certain positions:
 * they open a web view or the health class list and log an ActionStats event. The fast entry grid
 * and its title are shown only when the user permission "FAST_IN_GROUP" is set, and each page
 * resume logs a page event to analytics.
 */
package com.lorletor.doctor.tool.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ActionStats;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.helper.OnIndexSelectedListener;
import com.lorletor.doctor.tool.fragment.adapter.CategoryAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolFragment extends BaseFragment {

    /**
     * Icons are matched to the name arrays by index, so their order must follow R.array.wenxian,
     * R.array.zixun and R.array.fastWay.
     */
    private int[] servicePics = {R.drawable.disease_cases, R.drawable.medical_formula, R.drawable.drug_storehouse,
    R.drawable.nutrient_pool, R.drawable.disease_guidelines,R.drawable.icon_24};
    private int[] healthPics = {R.drawable.medical_consultation,R.drawable.hospital_information};
    private int[] fastWayPics = {R.drawable.fast_in_group};
    private String[] literatureNames;
    private String[] consultNames;
    private String[] fastWayNames;
    @ViewId(R.id.rv_jujk_service)
    private RecyclerView rvService;
    private CategoryAdapter serviceAdapter;
    @ViewId(R.id.rv_jujk_health)
    private RecyclerView rvHealth;
    private CategoryAdapter healthAdapter;
    @ViewId(R.id.rv_jujk_fastWay)
    private RecyclerView rvFastWay;
    private CategoryAdapter fastWayAdapter;

    @ViewId(R.id.tools_tv_fastTool)
    private TextView tvFastTool;

    @Override
    protected void initView() {
        literatureNames = getActivity().getResources().getStringArray(R.array.wenxian);
        consultNames = getActivity().getResources().getStringArray(R.array.zixun);
        fastWayNames = getActivity().getResources().getStringArray(R.array.fastWay);
        headBar.hideLeftButton();
        headBar.setTitle(R.string.title_tools);

        // The permission only sets visibility; the fast entry list and adapter are still built
        // below.
        if (UserSession.getUserInfo().userPermission.getValueByKey("FAST_IN_GROUP")) {
            tvFastTool.setVisibility(View.VISIBLE);
            rvFastWay.setVisibility(View.VISIBLE);
        } else {
            tvFastTool.setVisibility(View.GONE);
            rvFastWay.setVisibility(View.GONE);
        }

        //设置医学文献条目
        List<Map<String, Object>> serviceList = new ArrayList<>();
        List<Map<String, Object>> healthList = new ArrayList<>();
        List<Map<String, Object>> fastWayList = new ArrayList<>();
        // If a names array is longer than its icon array, the out-of-range read is caught here and
        // the list keeps only the entries built before it; for example 7 names and 6 icons give 6
        // items.
        try {
            int length = literatureNames.length;
            for (int i = 0; i < length; i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("name", literatureNames[i]);
                map.put("pic", servicePics[i]);
                // Positions 3 and 5 get 1 and the rest get 2; these are the two positions the
                // click handler below acts on.
                if (i == 3 || i == 5) {
                    map.put("isOpen", 1);
                } else {
                    map.put("isOpen", 2);
                }
                serviceList.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //设置健康咨询
        try {
            int length = consultNames.length;
            for (int i = 0; i < length; i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("name", consultNames[i]);
                map.put("pic", healthPics[i]);
                map.put("isOpen", 2);
                // Only the health items carry a "type" key, set to 1 for each.
                map.put("type",1);
                healthList.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //快速入组
        try {
            int length = fastWayNames.length;
            for (int i = 0; i < length; i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("name", fastWayNames[i]);
                map.put("pic", fastWayPics[i]);
                map.put("isOpen", 1);
                fastWayList.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //医学文献列表适配器
        if (serviceAdapter == null) {
            serviceAdapter = new CategoryAdapter(context, serviceList);
            serviceAdapter.setItemClickListener(new OnIndexSelectedListener() {
                @Override
                public void onIndexSelected(int position) {
                    switch (position) {
                        case 3://营养库
                            // Appends the user id to the nutrient URL and opens it in a titled web
                            // view.
                            String nutrientUrl = ApiConfig.NUTRIENT_URL + userId;
                            Navigator.startWebViewWithTitle(context, nutrientUrl, "营养库");
                            ActionStats.collectEvent("1", "工具_营养库");
                            break;
                        case 5://健康课堂
                            Navigator.startHealthClassList(getActivity());
                            ActionStats.collectEvent("1", "工具_健康课堂");
                            break;
                        default:
                            break;
                    }
                }
            });
            GridLayoutManager manager = new GridLayoutManager(context, 4);
            rvService.setLayoutManager(manager);
            rvService.setAdapter(serviceAdapter);
        } else {
            serviceAdapter.setItems(serviceList);
        }

        //健康咨询
        if (healthAdapter == null) {
            healthAdapter = new CategoryAdapter(context, healthList);
            // Health items have an empty handler, so tapping them does nothing here.
            healthAdapter.setItemClickListener(new OnIndexSelectedListener() {
                @Override
                public void onIndexSelected(int position) {
                }
            });
            GridLayoutManager manager = new GridLayoutManager(context,4);
            rvHealth.setLayoutManager(manager);// 创建布局管理
            rvHealth.setAdapter(healthAdapter);// 设置Adapter
        }else{
            healthAdapter.setItems(healthList);
        }

        //快速入组
        if (fastWayAdapter == null) {
            fastWayAdapter = new CategoryAdapter(context, fastWayList);
            fastWayAdapter.setItemClickListener(new OnIndexSelectedListener() {
                @Override
                public void onIndexSelected(int position) {
                    // Only position 0 opens the fast group entry page, in a web view with a close
                    // button.
                    switch (position) {
                        case 0:
                            Navigator.startWebViewWithClose(context, ApiConfig.FAST_IN_GROUP_URL, "快速入组");
                            ActionStats.collectEvent("1", "工具_快速入组");
                            break;
                        default:
                            break;
                    }
                }
            });
            GridLayoutManager manager = new GridLayoutManager(context,4);
            rvFastWay.setLayoutManager(manager);// 创建布局管理
            rvFastWay.setAdapter(fastWayAdapter);// 设置Adapter
        }else{
            fastWayAdapter.setItems(fastWayList);
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_jujk;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onHeadRightClick() {
        super.onHeadRightClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the page event on every resume, not only on first display.
        MobclickAgent.onEvent(getContext(),
                "page_toolFragment");
    }
}
