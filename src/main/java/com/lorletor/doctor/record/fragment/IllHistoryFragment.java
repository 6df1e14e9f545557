/*
 * Loads the disease history for one patient admission and fills five sections: current, past and
 * family illness lists, current symptoms joined into one line, and one row per "how the illness
 * was found" question. initView reads targetId and admissionId from the arguments, and initData
 * sends both to the history request. The success callback stores the parsed bean before
 * showIllHistory renders it. Each empty or missing section is counted, and the no-data layout
 * shows when all five are empty or the response parsed to null.
 */
package com.lorletor.doctor.record.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.record.adapter.IllHistoryAdapter;
import com.lorletor.doctor.record.bean.IllHistoryBean;
import com.lorletor.doctor.record.bean.IllHistoryChildBean;
import com.lorletor.doctor.widget.MyListView;

public class IllHistoryFragment extends BaseFragment {
    private String admissionId;
    private String createDate;
    private String targetId;
    //布局-发现疾病方式
    @ViewId(R.id.fragmentIllHistory_llContent)
    private LinearLayout llContent;

    @ViewId(R.id.fragmentIllHistory_ll_now)
    private LinearLayout llNow;

    @ViewId(R.id.fragmentIllHistory_mlv_now)
    private MyListView mlvNow;

    @ViewId(R.id.fragmentIllHistory_ll_before)
    private LinearLayout llBefore;

    @ViewId(R.id.fragmentIllHistory_mlv_before)
    private MyListView mlvBefore;

    @ViewId(R.id.fragmentIllHistory_ll_family)
    private LinearLayout llFamily;

    @ViewId(R.id.fragmentIllHistory_mlv_family)
    private MyListView mlvFamily;

    @ViewId(R.id.fragmentIllHistory_ll_nowSymptoms)
    private LinearLayout llNowSymptoms;

    @ViewId(R.id.fragmentIllHistory_tv_nowSymptoms)
    private TextView tvNowSymptoms;

    @ViewId(R.id.rl_no_data)
    private RelativeLayout rlNoData;


    // 病史数据
    private IllHistoryBean illHistoryBean;


    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_ill_history;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected void initView() {
        if (getArguments() != null) {
            admissionId = getArguments().getString("ADMISSION_ID");
            createDate = getArguments().getString("CREATE_DATE");
            targetId = getArguments().getString("targetId");
        }
    }

    @Override
    protected void initData() {
        loadIllHistory();
    }

    private void loadIllHistory() {
        // targetId goes before admissionId in this call. Both come from the arguments, so initView
        // must have run first.
        ApiRequests.getJbHistoryList(new ApiCallback(context) {
            @Override
            protected void onSuccess(String response, String code, String msg) {
                illHistoryBean = JsonUtils.fromJson(response, new TypeReference<IllHistoryBean>() {
                });
                showIllHistory();

            }
        }, targetId, admissionId);
    }

    private void showIllHistory() {
        if (illHistoryBean != null) {
            // 无数据的分类个数，全部为空时显示无数据布局
            int fillCount = 0;
            if (illHistoryBean.nowList != null && illHistoryBean.nowList.size() > 0) {
                llNow.setVisibility(View.VISIBLE);
                // Each of the three lists gets its own IllHistoryAdapter, and the MyListView shows
                // the rows inside that section.
                IllHistoryAdapter Nowadapter = new IllHistoryAdapter(illHistoryBean.nowList, context);
                mlvNow.setAdapter(Nowadapter);
            } else {
                fillCount++;
                llNow.setVisibility(View.GONE);
            }

            if (illHistoryBean.beforList != null && illHistoryBean.beforList.size() > 0) {
                llBefore.setVisibility(View.VISIBLE);
                IllHistoryAdapter beforadapter = new IllHistoryAdapter(illHistoryBean.beforList, context);
                mlvBefore.setAdapter(beforadapter);
            } else {
                fillCount++;
                llBefore.setVisibility(View.GONE);
            }

            if (illHistoryBean.familyList != null && illHistoryBean.familyList.size() > 0) {
                llFamily.setVisibility(View.VISIBLE);
                IllHistoryAdapter familyadapter = new IllHistoryAdapter(illHistoryBean.familyList, context);
                mlvFamily.setAdapter(familyadapter);
            } else {
                fillCount++;
                llFamily.setVisibility(View.GONE);
            }

            if (illHistoryBean.userSymptomList != null && illHistoryBean.userSymptomList.size() > 0) {
                llNowSymptoms.setVisibility(View.VISIBLE);
                String symptomName = "";
                // Names are joined with "、" between them and none after the last, so
                // ["fever","cough"] gives "fever、cough".
                for (int i = 0; i < illHistoryBean.userSymptomList.size(); i++) {
                    if (i == illHistoryBean.userSymptomList.size() - 1) {
                        symptomName += illHistoryBean.userSymptomList.get(i).symptonName;
                    } else {
                        symptomName += illHistoryBean.userSymptomList.get(i).symptonName + "、";
                    }
                }
                tvNowSymptoms.setText(symptomName);
            } else {
                fillCount++;
                llNowSymptoms.setVisibility(View.GONE);
            }

            // Unlike the other sections, this one has no container to hide. One row is inflated
            // per item and appended to llContent, and nothing is added when the list is empty.
            if (illHistoryBean.findIllList != null && illHistoryBean.findIllList.size() > 0) {
                for (int i = 0; i < illHistoryBean.findIllList.size(); i++) {
                    IllHistoryChildBean findIllList = illHistoryBean.findIllList.get(i);

                    // The width fills the parent and the height wraps the row content.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    View howToFindLayout = View.inflate(context, R.layout.layout_illhistory_howtofind, null);
                    TextView tvHowToFind = (TextView) howToFindLayout.findViewById(R.id.fragmentIllHistory_tv_howToFind);
                    TextView tvHowToFindName = (TextView) howToFindLayout.findViewById(R.id.fragmentIllHistory_tv_howToFindName);
                    // quesTitle is the question text and illnessType is the answer shown beside
                    // it.
                    tvHowToFind.setText(findIllList.quesTitle);
                    tvHowToFindName.setText(findIllList.illnessType);
                    llContent.addView(howToFindLayout, params);
                }
            }else {
                fillCount++;
            }

            // A count of five means every section above was empty.
            if (fillCount == 5) {
                rlNoData.setVisibility(View.VISIBLE);
            } else {
                rlNoData.setVisibility(View.GONE);
            }

        } else {
            // When parsing yields null, the four list containers are hidden here because no other
            // code in this branch sets their visibility.
            rlNoData.setVisibility(View.VISIBLE);
            llNow.setVisibility(View.GONE);
            llBefore.setVisibility(View.GONE);
            llFamily.setVisibility(View.GONE);
            llNowSymptoms.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
