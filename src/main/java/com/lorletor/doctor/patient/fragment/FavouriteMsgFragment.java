/*
 * Lists bookmarked chat messages fetched for chatUserId and lets a row be swiped to delete its
 * bookmark. initData sends the bookmark search with chatUserId, so setUserId must be called before
 * it runs. Only a successful response stores the messages and attaches the adapter and layout
 * manager, so the list stays empty until then. The same messages list backs both the adapter and
 * the swipe menu, which removes entries from it directly. Each row renders as audio, text or image
 * depending on the message type, and binding wires up playback, image preview and bookmark tags.
 */
package com.lorletor.doctor.patient.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.patient.adapter.RecyclerTouchListener;
import com.lorletor.doctor.synergy.fragment.chat.ChatUtil;
import com.lorletor.doctor.synergy.fragment.chat.ViewPagerActivity;
import com.lorletor.doctor.widget.CircleImageView;
import com.lorletor.doctor.widget.NetworkImageView;
import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.entity.AttachMsgContent;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.HistoryMessagePOJO;
import com.ixrelor.imkit.util.AudioRecordPlayUtil;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天（收藏）
 */
public class FavouriteMsgFragment extends BaseFragment {

    @ViewId(R.id.rv_list) private RecyclerView mLv;
    private String chatUserId;
    /**
     * Null until the search succeeds; getItemCount treats null as an empty list.
     */
    private List<MessageItem> messages;
    private FavouriteMsgAdapter adapter;
    private RecyclerTouchListener touchListener;

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.list;
    }

    /**
     * Stores the chat partner id used as the search parameter in initData; calling it after
     * initData has no effect on the loaded list.
     */
    public void setUserId(String userId) {
        this.chatUserId = userId;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        // The result is converted to HistoryMessagePOJO from its string form; a null conversion or
        // an unsuccessful result leaves the list without an adapter.
        IMNewApi.getInstance().searchBookMark(new OnResponseListener() {
            @Override
            public boolean isDisable() {
                return false;
            }

            @Override
            public void onResponse(Object result, String tag, boolean success) {
                HistoryMessagePOJO sessionIdPOJO = TTJSONUtil.convertJsonToCommonObj(result.toString(), HistoryMessagePOJO.class);
                if (sessionIdPOJO != null && sessionIdPOJO.isResultSuccess()) {
                    messages = sessionIdPOJO.getMsg();
                    adapter = new FavouriteMsgAdapter();
                    // A fresh adapter is created on each successful response and reads the
                    // messages field set just above.
                    mLv.setLayoutManager(new LinearLayoutManager(getActivity()));
                    mLv.setAdapter(adapter);
                }
            }
        }, 200, chatUserId);

        // Only tv_del is registered as a menu view, so delete is the only action handled below.
        touchListener = new RecyclerTouchListener(getActivity(), mLv);
        touchListener.setMenuViewIds(R.id.tv_del)
                .setSwipeMenu(R.id.tv_content, R.id.ll_menu, new RecyclerTouchListener.MenuClickListener() {

                    @Override
                    public void onMenuClick(int viewID, final int position) {
                        // Position indexes messages directly, the same list the adapter binds
                        // from.
                        final MessageItem item = messages.get(position);
                        switch (viewID) {
                            case R.id.tv_del:
                                // The bookmark is deleted against the other party: if the user
                                // sent the message, the recipient is passed; if the user received
                                // it, the sender is passed. If neither matches, no request is
                                // sent.
                                String userIdFrom = item.getFromLoginName();
                                String uerIdTo = item.getToLoginName();
                                String loginName = IMUtil.getInstance().getUid();
                                if (TextUtils.equals(loginName, userIdFrom)) {
                                    IMNewApi.getInstance().deleteBookMark(null, item.getMsgId(), uerIdTo);
                                } else if (TextUtils.equals(loginName, uerIdTo)) {
                                    IMNewApi.getInstance().deleteBookMark(null, item.getMsgId(), userIdFrom);
                                }
                                // The row is dropped locally without waiting for the server, since
                                // the delete calls pass no callback, and resetting the adapter
                                // rebinds the whole list from the shortened messages.
                                messages.remove(position);
                                mLv.setAdapter(adapter);
                                break;
                        }
                    }
                });

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Either may still be null here, in which case nothing is attached. Removed first so a
        // second resume does not register it twice; onDestroy removes it.
        if (mLv != null && touchListener != null) {
            mLv.removeOnItemTouchListener(touchListener);
            mLv.addOnItemTouchListener(touchListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the touch listener that onResume attached, if both objects exist.
        if (mLv != null && touchListener != null) {
            mLv.removeOnItemTouchListener(touchListener);
        }
    }

    /**
     * Reads the fragment's messages field directly, so any change to that list shows after the
     * next rebind.
     */
    public class FavouriteMsgAdapter extends RecyclerView.Adapter<FavouriteMsgAdapter.FavouriteViewHolder> {

        @Override
        public FavouriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_favourite_msg, null);
            return new FavouriteViewHolder(v);
        }

        public class FavouriteViewHolder extends RecyclerView.ViewHolder {
            CircleImageView headImage;
            TextView nameText, timeText, contentText, audioText;
            NetworkImageView imageContent;
            TextView tagText, tagText2;

            public FavouriteViewHolder(View itemView) {
                super(itemView);
                headImage = (CircleImageView) itemView.findViewById(R.id.message_head_iv);
                nameText = (TextView) itemView.findViewById(R.id.tv_name);
                timeText = (TextView) itemView.findViewById(R.id.tv_time);
                contentText = (TextView) itemView.findViewById(R.id.tv_content_text);
                audioText = (TextView) itemView.findViewById(R.id.tv_content_audio);
                imageContent = (NetworkImageView) itemView.findViewById(R.id.iv_content_img);
                tagText = (TextView) itemView.findViewById(R.id.tv_tag);
                tagText2 = (TextView) itemView.findViewById(R.id.tv_tag2);
            }
        }

        @Override
        public void onBindViewHolder(final FavouriteViewHolder holder, int position) {

            final MessageItem item = messages.get(position);
            String content = item.getContent();
            // Tags are hidden first so a recycled holder does not keep tags from an earlier image
            // row; only the image branch shows them again.
            holder.tagText.setVisibility(View.GONE);
            holder.tagText2.setVisibility(View.GONE);
            if (item.getType().equals("Audio")) {
                holder.audioText.setVisibility(View.VISIBLE);
                holder.imageContent.setVisibility(View.GONE);
                holder.contentText.setVisibility(View.GONE);
                // Audio content is JSON describing the attachment; its length labels the bubble
                // with a ″ suffix and sets the bubble width through ChatUtil.bubbleWidth.
                AttachMsgContent attachMsgContent = TTJSONUtil.convertJsonToCommonObj(item.getContent(), AttachMsgContent.class);

                holder.audioText.setText(attachMsgContent.getAudioLength() + "″");
                ViewGroup.LayoutParams layoutParams = holder.audioText.getLayoutParams();
                layoutParams.width = ChatUtil.bubbleWidth(attachMsgContent.getAudioLength());
                holder.audioText.requestLayout();
                holder.audioText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Playback uses the message's file name; a null name makes the tap do
                        // nothing.
                        String messageId = item.getFileName();
                        if (messageId != null) {
                            AudioRecordPlayUtil audioUtil = AudioRecordPlayUtil.getInstance(null, getActivity());
                            // Tapping while the player reports playing stops playback instead of
                            // starting this message.
                            if (!audioUtil.isPlaying()) {
                                audioUtil.setFileName(messageId);
                                if (audioUtil.startPlaying()) {
                                    // While playing, the bubble shows the animated sound drawable;
                                    // the stop listener swaps in the static icon when playback
                                    // ends.
                                    AnimationDrawable animationDrawable = (AnimationDrawable) getActivity().getResources().getDrawable(R.drawable.anim_play_left_sound);
                                    animationDrawable.setBounds(0, 0, animationDrawable.getMinimumWidth(), animationDrawable.getMinimumHeight());
                                    holder.audioText.setCompoundDrawables(animationDrawable, null, null, null);
                                    animationDrawable.start();
                                    audioUtil.setOnStopListener(new AudioRecordPlayUtil.onStopListener() {
                                        @Override
                                        public void onStop() {
                                            Drawable video_img = getActivity().getResources().getDrawable(R.drawable.icon_playing_right_rotate);
                                            video_img.setBounds(0, 0, video_img.getMinimumWidth(), video_img.getMinimumHeight());
                                            holder.audioText.setCompoundDrawables(video_img, null, null, null);
                                        }
                                    });

                                } else {
                                    // Starting failed, so the user is told the voice message could
                                    // not be fetched.
                                    ToastUtil.showMessage("语音消息获取失败");
                                }
                            } else {
                                audioUtil.stopPlaying();
                            }
                        }
                    }
                });
            } else if (item.getType().equals("Text")) {
                holder.audioText.setVisibility(View.GONE);
                holder.imageContent.setVisibility(View.GONE);
                holder.contentText.setVisibility(View.VISIBLE);
                holder.contentText.setText(content);
            } else if (item.getType().equals("Image")) {
                holder.audioText.setVisibility(View.GONE);
                holder.imageContent.setVisibility(View.VISIBLE);
                holder.contentText.setVisibility(View.GONE);
                AttachMsgContent attachMsgContent = TTJSONUtil.convertJsonToCommonObj(item.getContent(), AttachMsgContent.class);
                // The thumbnail URL is the IM server address, then /launchr, then the attachment's
                // thumbnail path.
                String imagePath = IMUtil.getInstance().getIMHTTPIP() + "/launchr" + attachMsgContent.getThumbnail();
                // Requested at a fixed 230 by 135 size.
                holder.imageContent.loadImageSized(imagePath, 230, 135);
                holder.imageContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the pager viewer with a one-item list holding just this image,
                        // starting at position 0.
                        List<MessageItem> list = new ArrayList<MessageItem>();
                        list.add(item);
                        Intent intent = new Intent(getContext(), ViewPagerActivity.class);
                        intent.putParcelableArrayListExtra("messageItem", (ArrayList<? extends Parcelable>) list);
                        intent.putExtra("position", 0);
                        getContext().startActivity(intent);
                    }
                });

                String bookNames = item.getBookMarkName();
                if (bookNames == null) {
                    holder.tagText.setVisibility(View.GONE);
                    holder.tagText2.setVisibility(View.GONE);
                } else {
                    // Bookmark names are comma-separated and at most the first two are shown; for
                    // example "a,b,c" shows a and b and drops c.
                    String[] split = bookNames.split(",");
                    if (split.length == 0) {
                        holder.tagText.setVisibility(View.GONE);
                        holder.tagText2.setVisibility(View.GONE);
                    } else if (split.length == 1) {
                        holder.tagText.setVisibility(View.VISIBLE);
                        holder.tagText.setText(split[0]);
                        holder.tagText2.setVisibility(View.GONE);
                    } else if (split.length >= 2) {
                        holder.tagText.setVisibility(View.VISIBLE);
                        holder.tagText.setText(split[0]);
                        holder.tagText2.setVisibility(View.VISIBLE);
                        holder.tagText2.setText(split[1]);
                    }
                }
            }


            // Common to all types: the sender's avatar from the sender login name, the formatted
            // creation time after a fixed prefix, and the nickname.
            holder.headImage.setUserHeadUrlToImUserId(item.getFromLoginName());
            String time = ChatUtil.formatTime(item.getCreateDate());
            holder.timeText.setText("收藏于 " + time);
            holder.nameText.setText(item.getNickName());


        }


        @Override
        public int getItemCount() {
            return messages == null ? 0 : messages.size();
        }
    }
}
