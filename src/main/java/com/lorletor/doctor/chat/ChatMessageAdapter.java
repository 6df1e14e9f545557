/*
 * Picks and builds the row view for each chat message. getItemViewType gets a base type from
 * ChatUtil and then narrows two cases: a left event whose content type is "testResultPage" becomes
 * 4096, and a right text with read users becomes 18. createItemView turns each type into its view
 * class. Image views get the message list, and audio views share one player.
 */
package com.lorletor.doctor.chat;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.synergy.fragment.chat.ChatUtil;
import com.lorletor.doctor.synergy.fragment.chat.MsgAlartView;
import com.lorletor.doctor.synergy.fragment.chat.MsgAudioRightView;
import com.lorletor.doctor.synergy.fragment.chat.MsgAudioleftView;
import com.lorletor.doctor.synergy.fragment.chat.MsgEventLeftView;
import com.lorletor.doctor.synergy.fragment.chat.MsgEventLeftViewTestResultPage;
import com.lorletor.doctor.synergy.fragment.chat.MsgEventRightView;
import com.lorletor.doctor.synergy.fragment.chat.MsgHuiZhiLeftRightView;
import com.lorletor.doctor.synergy.fragment.chat.MsgHuiZhiLeftView;
import com.lorletor.doctor.synergy.fragment.chat.MsgImageLeftView;
import com.lorletor.doctor.synergy.fragment.chat.MsgImageRightView;
import com.lorletor.doctor.synergy.fragment.chat.MsgNewsLeftView;
import com.lorletor.doctor.synergy.fragment.chat.MsgNewsRightView;
import com.lorletor.doctor.synergy.fragment.chat.MsgTextLeftView;
import com.lorletor.doctor.synergy.fragment.chat.MsgTextRightView;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.util.AudioRecordPlayUtil;
import com.talbetix.imchat.chatview.MessageListAdapter;
import com.talbetix.imchat.chatview.MessageViewHolder;
import com.talbetix.imchat.chatview.MsgBaseView;

import java.util.List;

public class ChatMessageAdapter extends MessageListAdapter {

    /**
     * Created by the first createItemView call from that parent's context and then given to every
     * audio row, left and right.
     */
    private AudioRecordPlayUtil audioPlayer;

    @Override
    public MessageViewHolder createItemView(ViewGroup parent, int viewType) {
        if(audioPlayer == null) {
            audioPlayer = AudioRecordPlayUtil.getInstance(null, parent.getContext());
        }
        MsgBaseView v;

        // Any type not listed, including ChatUtil types without a case here, is shown as a
        // right-side text.
        switch (viewType) {
            case 1:
                v = new MsgTextLeftView(parent.getContext(), null);
                break;
            case 2:
                v = new MsgTextRightView(parent.getContext(), null);
                break;
            case 3:
                v = new MsgImageLeftView(parent.getContext(), null);
                ((MsgImageLeftView)v).setMessageItemList(messages);
                break;
            case 4:
                v = new MsgImageRightView(parent.getContext(), null);
                ((MsgImageRightView)v).setMessageItemList(messages);
                break;
            case 5:
                v = new MsgAudioleftView(parent.getContext(), null);
                ((MsgAudioleftView)v).setAudioRecordPlayUtil(audioPlayer);
                break;
            case 6:
                v = new MsgAudioRightView(parent.getContext(), null);
                ((MsgAudioRightView)v).setAudioRecordPlayUtil(audioPlayer);
                break;
            case 7:
                v = new MsgEventLeftView(parent.getContext(), null);
                break;
            case 8:
                v = new MsgEventRightView(parent.getContext(), null);
                break;
            case 9:
                v = new MsgNewsLeftView(parent.getContext(), null);
                break;
            case 16:
                v = new MsgNewsRightView(parent.getContext(), null);
                break;
            case 17:
                v = new MsgHuiZhiLeftView(parent.getContext(), null);
                break;
            case 18:
                v = new MsgHuiZhiLeftRightView(parent.getContext(), null);
                break;
            case 256:
                v = new MsgAlartView(parent.getContext(), null);
                break;
            case 4096:
                v = new MsgEventLeftViewTestResultPage(parent.getContext(), null);
                break;
            default:
                v = new MsgTextRightView(parent.getContext(), null);
                break;
        }

        // The holder keeps viewType next to the view it was built for.
        return new MessageViewHolder(v, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        MessageItem item = messages.get(position);
        // Only types 7 and 2 are refined below; every other type is returned as ChatUtil gives it.
        int viewType = ChatUtil.getMsgViewType(item);
        // 测试结果页事件与带已读用户的右侧文本各用单独的视图类型
        if(viewType == 7) {
            String type = JsonUtils.getJsonString(item.getContent(), "type");
            // Compared without case, so content {"type":"TestResultPage"} also gives 4096.
            if("testResultPage".equalsIgnoreCase(type)) {
                viewType = 4096;
            }
        } else if(viewType == 2) {
            List<String> readUsers = item.getInfoEntity().getReadUsers();
            if(readUsers != null && readUsers.size() > 0) {
                // A right text that at least one user has read uses MsgHuiZhiLeftRightView; a null
                // or empty read list keeps type 2.
                viewType = 18;
            }
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View holders are created only through createItemView.
        return createItemView(parent, viewType);
    }
}
