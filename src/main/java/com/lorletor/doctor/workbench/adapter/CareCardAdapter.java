/*
 * Binds a list of DoctorCareMessage records to RecyclerView cards inflated from item_care_card.
 * Each card shows the recipients, the care text, an optional health-education link, an optional
 * voice clip, up to four images and a relative send time. onCreateViewHolder and onBindViewHolder
 * only cast and delegate to createCardViewHolder and bindCard, which do the work. The item list is
 * the caller's own list object, held by reference, so prependMessages changes it in place. Click
 * handlers on each card pass the bound message to Navigator to open other screens.
 */
package com.lorletor.doctor.workbench.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.VoicePlayer;
import com.lorletor.doctor.model.CareTeam;
import com.lorletor.doctor.model.CareUser;
import com.lorletor.doctor.synergy.fragment.chat.ChatUtil;
import com.lorletor.doctor.widget.ImgPreviewView;
import com.lorletor.doctor.workbench.bean.DoctorCareMessage;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康关怀 RecyclerView 适配器。
 */
public class CareCardAdapter extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * Held by reference, not copied; it must be mutable because prependMessages inserts into it,
     * and a null list makes getItemCount report 0.
     */
    private List<DoctorCareMessage> items;

    public CareCardAdapter(Activity activity, List<DoctorCareMessage> items) {
        this.activity = activity;
        this.items = items;
    }

    public CareCardViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so RecyclerView can attach the card itself; viewType is
        // ignored because every row uses the same layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_care_card, parent, false);
        return new CareCardViewHolder(view);
    }

    /**
     * 将需要显示的数据绑定到 CareCardViewHolder
     */
    public void bindCard(CareCardViewHolder c, int position) {
        final DoctorCareMessage message = items.get(position);

        c.careContent.setText(message.careCon);
        String sendName = "";
        // Cleared before the branches below because a holder is reused for other positions, and a
        // message with neither remark list would otherwise keep the previous card's count.
        c.patientNum.setText("");
        String userRemarks = message.userRemarks;
        String teamRemarks = message.teamRemarks;
        // User remarks take priority over team remarks: when both JSON strings are non-empty, only
        // the users are counted and named.
        if (userRemarks != null && !userRemarks.isEmpty()) {
            com.alibaba.fastjson.TypeReference<ArrayList<CareUser>> typeRemarks = new com.alibaba.fastjson.TypeReference<ArrayList<CareUser>>() {
            };
            ArrayList<CareUser> list = TTJSONUtil.convertJsonToObj(userRemarks, typeRemarks);
            // For example, a userRemarks array with three entries shows 3位用户 and builds sendName
            // as A、B、C、 before the trailing separator is cut below.
            c.patientNum.setText(list.size() + "位用户");
            for (CareUser str : list) {
                sendName += str.userName + "、";
            }
        } else if (teamRemarks != null && !teamRemarks.isEmpty()) {
            com.alibaba.fastjson.TypeReference<ArrayList<CareTeam>> typeRemarks = new com.alibaba.fastjson.TypeReference<ArrayList<CareTeam>>() {
            };
            ArrayList<CareTeam> list = TTJSONUtil.convertJsonToObj(teamRemarks, typeRemarks);
            c.patientNum.setText(list.size() + "个群组");
            for (CareTeam str : list) {
                sendName += str.teamName + "、";
            }
        }
        // Drops the single trailing 、 added after every name, turning A、B、C、 into A、B、C; the guard
        // stops substring from running on an empty string when there were no remarks.
        if (!sendName.isEmpty()) {
            sendName = sendName.substring(0, sendName.length() - 1);
        }
        c.patient.setText(sendName);


        // Both buttons open the same screen through Navigator.startSetCareMessage with this card's
        // message; they differ only in the third argument, 0 here and 1 for group.
        c.person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.startSetCareMessage(activity, message, 0);
            }
        });

        c.group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.startSetCareMessage(activity, message, 1);
            }
        });

        // Without a classId the education block is hidden; with one, its title and text are filled
        // and a click opens the detail page for that classId.
        if (TextUtils.isEmpty(message.classId)) {
            c.pickLayout.setVisibility(View.GONE);
        } else {
            c.pickLayout.setVisibility(View.VISIBLE);
            c.content.setText(message.classPaper);
            c.title.setText(message.classTitle);

            //点击宣教跳转到健康宣教详情页面
            c.pickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.startHealthClassDetail(activity, message.classId);
                }
            });

        }

        if (TextUtils.isEmpty(message.voice)) {
            c.audio.setVisibility(View.GONE);
        } else {
            c.audio.setVisibility(View.VISIBLE);
            VoicePlayer.getInstance(activity).playVoice(message.voice, c.audio);
            // The label and the bubble width both use voiceLength cast to int, so the text and
            // ChatUtil.bubbleWidth see the same whole number.
            c.audio.setText((int) message.voiceLength + "″");
            c.audio.getLayoutParams().width = ChatUtil.bubbleWidth((int) message.voiceLength);
        }

        //添加图片信息。
        if (message.careImg == null || message.careImg.size() <= 0 || message.careImg.get(0).isEmpty()) {
            c.imgLayout.setVisibility(View.GONE);
        } else {
            // The image block is shown only when the first URL is non-empty; a later empty entry
            // just leaves its own preview hidden.
            c.imgLayout.setVisibility(View.VISIBLE);

            // All four previews are hidden first so slots left from a card previously bound to
            // this holder do not linger. Each preview is then shown only if its index exists and
            // holds a non-empty URL: two URLs show preview1 and preview2 and keep 3 and 4 gone,
            // and entries past the fourth are never displayed.
            c.preview1.setVisibility(View.GONE);
            c.preview2.setVisibility(View.GONE);
            c.preview3.setVisibility(View.GONE);
            c.preview4.setVisibility(View.GONE);

            // careImgDesc is read at the same index as careImg, so the two are used as parallel
            // lists of description and URL.
            if (message.careImg.size() >= 1 && !message.careImg.get(0).isEmpty()) {
                c.preview1.setVisibility(View.VISIBLE);
                c.preview1.bindWithUrl(message.careImgDesc.get(0), message.careImg.get(0), null, activity);
            }

            if (message.careImg.size() >= 2 && !message.careImg.get(1).isEmpty()) {
                c.preview2.setVisibility(View.VISIBLE);
                c.preview2.bindWithUrl(message.careImgDesc.get(1), message.careImg.get(1), null, activity);
            }

            if (message.careImg.size() >= 3 && !message.careImg.get(2).isEmpty()) {
                c.preview3.setVisibility(View.VISIBLE);
                c.preview3.bindWithUrl(message.careImgDesc.get(2), message.careImg.get(2), null, activity);
            }

            if (message.careImg.size() >= 4 && !message.careImg.get(3).isEmpty()) {
                c.preview4.setVisibility(View.VISIBLE);
                c.preview4.bindWithUrl(message.careImgDesc.get(3), message.careImg.get(3), null, activity);
            }
        }
        //关怀文本
        if (TextUtils.isEmpty(message.careCon)) {
            // The text was already set at the top; only visibility is decided here, and the view
            // is hidden when careCon is null or empty.
            c.careContent.setVisibility(View.GONE);
        } else {
            c.careContent.setVisibility(View.VISIBLE);
        }

        c.time.setText(DateUtils2.formatRelativeDateTime(message.careTime));
    }

    /**
     * 在头部添加数据
     */
    public void prependMessages(List<DoctorCareMessage> data) {
        // Null or empty input is ignored. Otherwise the batch is inserted at index 0 in its own
        // order, ahead of the existing rows, and the whole list is redrawn, so every existing
        // position shifts by data.size().
        if (data != null && data.size() > 0) {
            items.addAll(0, data);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, which always returns a CareCardViewHolder,
        // so this cast holds.
        bindCard((CareCardViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardViewHolder(parent, viewType);
    }

    /**
     * 单独的Item
     */
    public class CareCardViewHolder extends RecyclerView.ViewHolder {
        /**
         * These views are looked up once per inflated card in the constructor, so bindCard can
         * reach each one without repeated findViewById calls.
         */
        TextView time;
        TextView patientNum;
        TextView patient;
        TextView careContent;
        TextView audio;
        TextView resend;
        LinearLayout pickLayout;
        TextView title;
        TextView content;
        LinearLayout imgLayout;
        ImgPreviewView preview1;
        ImgPreviewView preview2;
        ImgPreviewView preview3;
        ImgPreviewView preview4;
        TextView person, group;

        public CareCardViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            patientNum = (TextView) itemView.findViewById(R.id.tv_patient_num);
            patient = (TextView) itemView.findViewById(R.id.tv_patient);
            careContent = (TextView) itemView.findViewById(R.id.tv_care_content);
            audio = (TextView) itemView.findViewById(R.id.tv_audio);
            resend = (TextView) itemView.findViewById(R.id.tv_send_againe);
            pickLayout = (LinearLayout) itemView.findViewById(R.id.rel_xuanjiao);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            content = (TextView) itemView.findViewById(R.id.tv_content);
            imgLayout = (LinearLayout) itemView.findViewById(R.id.ll_img);
            preview1 = (ImgPreviewView) itemView.findViewById(R.id.previewImg1);
            preview2 = (ImgPreviewView) itemView.findViewById(R.id.previewImg2);
            preview3 = (ImgPreviewView) itemView.findViewById(R.id.previewImg3);
            preview4 = (ImgPreviewView) itemView.findViewById(R.id.previewImg4);
            person = (TextView) itemView.findViewById(R.id.tv_person);
            group = (TextView) itemView.findViewById(R.id.tv_group);
        }
    }
}
