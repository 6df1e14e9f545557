/*
 * Shows a patient's admission record as a list with a fixed number of rows. initData resolves
 * three theme text sizes, reads the targetId extra and requests the record through TaskApi. On a
 * SUCCESS reply whose body is a JSON object, it parses a PatientInfoBean, picks the free or paid
 * row set from its payment value and only then attaches a new InfoAdapter. The adapter uses each
 * row's position as its view type, so every row gets its own holder. That holder is built by the
 * create method for the current patient type, and the matching bind method fills it or hides it
 * when its data is absent. showDiagnoses fills the diagnosis row that both row sets share.
 */
package com.lorletor.doctor.record;

import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.TaskApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.record.bean.PatientInfoBean;
import com.lorletor.doctor.record.view.BaseInfoView;
import com.lorletor.doctor.record.view.ImgListInfoView;
import com.lorletor.doctor.record.view.ListInfoView;
import com.lorletor.doctor.record.view.TextInfoView;

import java.util.List;

public class PatientInfoActivity extends BaseActivity {

    @ViewId(R.id.rv_list)
    private RecyclerView recyclerView;


    /**
     * Assigned only in the success callback, before the adapter exists, so every bind call can
     * read it; the bind methods never check it for null.
     */
    private PatientInfoBean patientInfo;

    /**
     * Pixel sizes resolved from theme attributes in initData and reused by every holder; each is
     * -1 when the attribute yields no dimension.
     */
    private int textSize16;
    private int textSize15;
    private int textSize14;

    /**
     * Decides both the row count and which create/bind pair the adapter uses; it is set in the
     * same callback that creates the adapter.
     */
    private PATIENT_TYPE patientType;


    /**
     * Resolves a theme attribute to the style resource it points at, then reads that same
     * attribute back from the style as a pixel size, returning -1 if no dimension is found.
     */
    private int resolveDimension(int resId) {
        final TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(resId, typedValue, true);

        TypedArray a = obtainStyledAttributes(typedValue.resourceId, new int[]{resId});
        int size = a.getDimensionPixelSize(0, -1);
        // The TypedArray must be recycled once the value is read, so it is released before
        // returning.
        a.recycle();

        return size;
    }

    // 针对诊断进行处理
    void showDiagnoses(List<PatientInfoBean.AdmissionDiagnosesList> diagnosesLists, InfoAdapter.InfoViewHolder holder) {


        // Collects the text in two parts: the main diagnosis is inserted at the front and
        // secondary ones are appended after it, so input order does not matter.
        StringBuilder builder = new StringBuilder("");

        // Works only as a flag: it is empty until the first secondary diagnosis has written the
        // label, and later ones are joined with "; " instead.
        String sec = "";

        if (diagnosesLists != null && diagnosesLists.size() > 0) {

            for (PatientInfoBean.AdmissionDiagnosesList diagnosesList : diagnosesLists) {
                // Order 1 marks the main diagnosis; every other order value counts as secondary.
                if (diagnosesList.diseaseOrder == 1) {
                    builder.insert(0, "主要诊断: " + diagnosesList.diseaseTitle);
                } else {
                    if (TextUtils.isEmpty(sec)) {
                        sec = "\n次要诊断: ";
                        builder.append(sec + diagnosesList.diseaseTitle);
                    } else {
                        builder.append("; " + diagnosesList.diseaseTitle);
                    }


                }
            }
        }

        // A null or empty list, or one that yields no text, hides the row. For example, entries in
        // the order (2, "A"), (1, "B"), (3, "C") give "主要诊断: B", then a line break, then "次要诊断: A;
        // C".
        if (TextUtils.isEmpty(builder.toString())) {
            holder.setItemVisible(false);
        } else {
            ((TextInfoView) holder.infoView).setTitleText("诊断").setContentPaddingTop(8).setContentText(builder.toString()).setContentLineSpacing(2);
        }

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.list;
    }

    @Override
    protected void initView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initData() {
        // Runs before the request is sent, so the sizes are ready when the adapter later creates
        // holders.
        headBar.setTitle("基本信息");

        textSize16 = resolveDimension(R.attr.textSize_16);
        textSize15 = resolveDimension(R.attr.textSize_15);
        textSize14 = resolveDimension(R.attr.textSize_14);


        // targetId is the only extra passed to getUserAdmission.
        String targetId = getIntent().getStringExtra("targetId");
        getIntent().getStringExtra("teamId");

        TaskApi.getUserAdmission(new LoadingCallback(this) {
            @Override
            public void onError(String errorCode, String errorMessage) {

            }

            @Override
            public void onResult(String result, String retCode, String retInformation) {
                // json对象解析

                if ("SUCCESS".equals(retCode)) {

                    // Anything other than a JSON object, or any retCode besides SUCCESS, leaves
                    // the list with no adapter.
                    if (JsonUtils.isJsonObject(result)) {
                        patientInfo = JSON.parseObject(result, PatientInfoBean.class);

                        if (patientInfo != null) {

                            // A payment of 2 selects the paid row set; any other value, including
                            // a missing one, falls back to free.
                            if (patientInfo.payment == 2) {
                                patientType = PATIENT_TYPE.pay;
                            } else {
                                patientType = PATIENT_TYPE.free;
                            }

                            // Created only after patientType is set, because getItemCount and
                            // holder creation read it at once.
                            adapter = new InfoAdapter();

                            recyclerView.setAdapter(adapter);
                        }
                    }


                }
            }
        }, targetId);

    }

    /**
     * Selects the row set; free has ten rows, pay has seven.
     */
    enum PATIENT_TYPE {
        free, pay
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Each position is its own view type, so RecyclerView only reuses a holder for the same
     * position and every create method can choose the view class from the position alone.
     */
    class InfoAdapter extends RecyclerView.Adapter {

        public InfoAdapter() {
        }

        private InfoViewHolder createFreeViewHolder(ViewGroup parent, int type) {

            BaseInfoView infoView;

            // Free layout: positions 0–4 are horizontal label/value rows, 5–7 vertical text
            // blocks, 8 an image list and 9 the medication list.
            if (type < 5) {
                infoView = new TextInfoView(parent.getContext());

                infoView.setHorizontal().setTextSizePx(textSize16).setSubTitleSize(textSize16).setTextColor(0xFF666666).setSubTitleColor(0xFF333333).setDivider(1, 0xFFDFDFDF);
            } else if (type < 8) {

                infoView = new TextInfoView(parent.getContext());
                infoView.setVertical().setPaddingDp(15, 15, 15, 10).setOffsetDp(0, 15, 0, 0).setTextSizePx(textSize16).setSubTitleSize(textSize15).setTextColor(0xFF333333).setSubTitleColor(0xFF999999).useDefaultStyle();

            } else if (type < 9) {
                infoView = new ImgListInfoView(parent.getContext());

                infoView.useDefaultStyle();

            } else {
                infoView = new ListInfoView<>(parent.getContext());
                ((ListInfoView) infoView).setTitleText("用药情况").applyTextSizes(textSize16, textSize15, textSize14).useDefaultStyle();
            }

            return new InfoViewHolder(infoView);
        }

        private void bindFreeViewHolder(InfoViewHolder holder, int position) {

            // Visibility is reset first because a reused holder may have been hidden by an earlier
            // bind when its data was missing.
            holder.setItemVisible(true);

            // Rows 0–4 read userInfo without a null check, so the parsed record must contain it;
            // freeAdmission may be null and then rows 5–9 are hidden.
            PatientInfoBean.UserInfo userInfo = patientInfo.userInfo;
            PatientInfoBean.FreeAdmissionDataBean admissionDataBean = patientInfo.freeAdmission;

            switch (position) {

                case 0:
                    holder.infoView.setTitle("姓名").setSubTitle(userInfo.userName);
                    break;
                case 1:
                    holder.infoView.setTitle("性别").setSubTitle(userInfo.sex + "");
                    break;
                case 2:
                    holder.infoView.setTitle("手机号").setSubTitle(userInfo.mobile);
                    break;
                case 3:
                    holder.infoView.setTitle("年龄").setSubTitle(userInfo.age + "");
                    break;
                case 4:
                    holder.infoView.setTitle("入组编号").setSubTitle(userInfo.joinCode + "");
                    break;
                case 5:
                    if (admissionDataBean == null) {
                        holder.setItemVisible(false);
                        break;
                    }

                    // Empty or null symptom text hides the row rather than showing a bare title.
                    if(TextUtils.isEmpty(admissionDataBean.symptoms))
                    {
                        holder.setItemVisible(false);
                        break;
                    }

                    ((TextInfoView) holder.infoView).setTitleText("主诉").setContentPaddingTop(8).setContentText(admissionDataBean.symptoms).setContentLineSpacing(2);
                    break;
                case 6:
                    if (admissionDataBean == null) {
                        holder.setItemVisible(false);
                        break;
                    }

                    if(TextUtils.isEmpty(admissionDataBean.hpi))
                    {
                        holder.setItemVisible(false);
                        break;
                    }

                    ((TextInfoView) holder.infoView).setTitleText("现病史").setContentPaddingTop(8).setContentText(admissionDataBean.hpi).setContentLineSpacing(2);
                    break;
                case 7:
                    if (admissionDataBean == null) {
                        holder.setItemVisible(false);
                        break;
                    }

                    // showDiagnoses hides the row itself when no diagnosis text results.
                    showDiagnoses(admissionDataBean.admissionDiagnosesList, holder);


                    break;

                case 8:
                    // The auxiliary-check row needs a non-empty list; otherwise it collapses.
                    if (admissionDataBean == null || admissionDataBean.admissionCheckList == null || admissionDataBean.admissionCheckList.size() < 1) {
                        holder.setItemVisible(false);
                        break;
                    }


                    ((ImgListInfoView) holder.infoView).setTitleSizePx(textSize16).setGroupTextSize(textSize15).setTitleText("辅助检查").setGroups(admissionDataBean.admissionCheckList);

                    break;

                case 9:
                    // The medication row appears only when the drug list has at least one entry.
                    if (admissionDataBean == null || admissionDataBean.admissionDrugList == null || admissionDataBean.admissionDrugList.size() < 1) {
                        holder.setItemVisible(false);
                        break;
                    }

                    ((ListInfoView) holder.infoView).applyTextSizes(textSize16, textSize15, textSize14).setTitleColor(0xFF333333).setItems(admissionDataBean.admissionDrugList);

                    break;

            }

        }

        private InfoViewHolder createPaidViewHolder(ViewGroup parent, int type) {

            BaseInfoView infoView;

            // Paid layout: positions 0–4 are horizontal label/value rows, 5 the diagnosis text
            // block and 6 the assessment list.
            if (type < 5) {
                infoView = new TextInfoView(parent.getContext());

                infoView.setHorizontal()
                        .setTextSizePx(textSize16)
                        .setSubTitleSize(textSize16)
                        .setTextColor(0xFF666666)
                        .setSubTitleColor(0xFF333333)
                        .setDivider(1, 0xFFDFDFDF);
            } else if (type < 6) {

                infoView = new TextInfoView(parent.getContext());
                infoView
                        .setVertical()
                        .setPaddingDp(15, 15, 15, 10)
                        .setOffsetDp(0, 15, 0, 0)
                        .setTextSizePx(textSize16)
                        .setSubTitleSize(textSize15)
                        .setTextColor(0xFF333333)
                        .setSubTitleColor(0xFF999999)
                        .useDefaultStyle();

            } else {
                infoView = new ListInfoView<>(parent.getContext());
                ((ListInfoView) infoView)
                        .setTitleText("评估")
                        .applyTextSizes(textSize16, textSize15, textSize14)
                        .useDefaultStyle();
            }

            return new InfoViewHolder(infoView);
        }

        private void bindPaidViewHolder(InfoViewHolder holder, int position) {

            holder.setItemVisible(true);

            PatientInfoBean.UserInfo userInfo = patientInfo.userInfo;
            // Only paidAdmissionData is read here; if it is null, rows 5 and 6 are hidden.
            PatientInfoBean.PaidAdmissionDataBean admissionDataBean = patientInfo.paidAdmissionData;

            switch (position) {

                case 0:
                    holder.infoView.setTitle("姓名").setSubTitle(userInfo.userName);
                    break;
                case 1:
                    holder.infoView.setTitle("性别").setSubTitle(userInfo.sex + "");
                    break;
                case 2:
                    holder.infoView.setTitle("手机号").setSubTitle(userInfo.mobile);
                    break;
                case 3:
                    holder.infoView.setTitle("年龄").setSubTitle(userInfo.age + "");
                    break;
                case 4:
                    holder.infoView.setTitle("入组标号").setSubTitle(userInfo.joinCode + "");
                    break;
                case 5:
                    if (admissionDataBean == null) {
                        holder.setItemVisible(false);
                        break;
                    }
                    showDiagnoses(admissionDataBean.admissionDiagnosesList, holder);

                    break;
                case 6:
                    if (admissionDataBean == null) {
                        holder.setItemVisible(false);
                        break;
                    }


                    // The assessment row is hidden when there are no reports to list.
                    if (admissionDataBean.reports == null || admissionDataBean.reports.size() < 1) {
                        holder.setItemVisible(false);
                        break;
                    }

                    ((ListInfoView) holder.infoView).setTitleText("评估").applyTextSizes(textSize16, textSize15, textSize14).setTitleColor(0xFF333333).setItems(admissionDataBean.reports);

                    break;

            }
        }


        public InfoViewHolder createHolder(ViewGroup parent, int type) {

            // Any patientType other than free, including null, takes the paid path.
            return patientType == PATIENT_TYPE.free ? createFreeViewHolder(parent, type) : createPaidViewHolder(parent, type);

        }

        public void bindHolder(InfoViewHolder holder, int position) {

            if (patientType == PATIENT_TYPE.free) {
                bindFreeViewHolder(holder, position);
            } else {
                bindPaidViewHolder(holder, position);
            }
        }

        @Override
        public int getItemCount() {
            // Must match the positions the bind methods handle: paid binds 0–6 and free binds 0–9.
            return patientType == PATIENT_TYPE.pay ? 7 : 10;
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position keeps one holder per row type, which the create methods rely
            // on to pick the view class.
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((InfoViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        class InfoViewHolder extends RecyclerView.ViewHolder {

            BaseInfoView infoView;

            public InfoViewHolder(View itemView) {
                super(itemView);

                // The create methods always pass a BaseInfoView, so this cast holds.
                infoView = (BaseInfoView) itemView;
            }

            /**
             * @param visible 是否显示
             */
            public void setItemVisible(boolean visible) {

                if (itemView != null) {
                    // A fresh params object is built on each call, so the visible branch restores
                    // full width and wrapped height even after a hide.
                    ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (param != null) {
                        if (visible) {
                            param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            itemView.setVisibility(View.VISIBLE);
                        } else {
                            // GONE alone would still leave the layout params in place; setting
                            // them to 0 by 0 as well makes the hidden row take no space in the
                            // list.
                            itemView.setVisibility(View.GONE);
                            param.height = 0;
                            param.width = 0;
                        }
                        itemView.setLayoutParams(param);

                    }
                }
            }
        }
    }

    private InfoAdapter adapter;


}
