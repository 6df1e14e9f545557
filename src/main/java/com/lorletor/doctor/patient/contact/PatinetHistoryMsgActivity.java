/*
 * Shows a conversation's history in four tabs: group members, messages that @ the user, pictures
 * and favourites. Each radio button swaps one fragment into R.id.container. initView copies the
 * "groupName" and "targetId" intent extras into the four fragment instances. initData registers
 * the radio-group listener and only then checks the group-member button, so that tab is the first
 * one shown. Every tab switch also records a stats event.
 */
package com.lorletor.doctor.patient.contact;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.ActionStats;
import com.lorletor.doctor.patient.fragment.FavouriteMsgFragment;
import com.lorletor.doctor.patient.fragment.GroupMemberFragment;
import com.lorletor.doctor.synergy.fragment.chat.MessageHistoryPicFragment;
import com.lorletor.doctor.synergy.fragment.chat.MessageHistoryToMeFragment;

/**我的患者内的历史消息
 */
public class PatinetHistoryMsgActivity extends BaseActivity {

    /**
     * Each fragment is created once for the activity and reused. Returning to a tab puts the same
     * instance, with the values set in initView, back into the container.
     */
    private MessageHistoryPicFragment picFragment = new MessageHistoryPicFragment();//图片
    private MessageHistoryToMeFragment toMeFragment = new MessageHistoryToMeFragment();//@我
    private FavouriteMsgFragment favouriteFragment = new FavouriteMsgFragment();//收藏
    private GroupMemberFragment groupMemberFragment = new GroupMemberFragment();
    @ViewId(R.id.ActivityMessageHistory_radioGroup)
    private RadioGroup radioGroup;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_patient_history_msg;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        // The same groupName value is passed to the picture and @me fragments as the opposite
        // name, to the favourites fragment as its user id, and to the member list as its group id.
        // targetId is passed only to the member list, as the current user name.
        String groupName = intent.getStringExtra("groupName");
         //聊天对象的id
        String targetId= getIntent().getStringExtra("targetId");
        picFragment.setOppositeName(groupName);
        toMeFragment.setOppositeName(groupName);
        favouriteFragment.setUserId(groupName);
        groupMemberFragment.setGroupId(groupName);
        groupMemberFragment.setCurrentUserName(targetId);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initData() {
        headBar.setTitle("历史记录");
        // Each case replaces whatever the container holds with one fragment and logs event type
        // "1" with a label naming that tab. A checked id not listed in the switch leaves the
        // container unchanged.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.ActivityMessageHistory_groupMember:
                        getSupportFragmentManager().beginTransaction().replace(R.id.container, groupMemberFragment).commit();
                        ActionStats.collectEvent("1","患者_历史记录_群成员");
                        break;
                    case R.id.ActivityMessageHistory_rbMe:
                        getSupportFragmentManager().beginTransaction().replace(R.id.container, toMeFragment).commit();
                        ActionStats.collectEvent("1","患者_历史记录_@我");
                        break;
                    case R.id.ActivityMessageHistory_rbPic:
                        getSupportFragmentManager().beginTransaction().replace(R.id.container, picFragment).commit();
                        ActionStats.collectEvent("1","患者_历史记录_图片");
                        break;
                    case R.id.ActivityMessageHistory_rbFavourite:
                        getSupportFragmentManager().beginTransaction().replace(R.id.container, favouriteFragment).commit();
                        ActionStats.collectEvent("1","患者_历史记录_收藏");
                        break;
                }
            }
        });
        // This runs after the listener is set, so the listener fires, shows the member list and
        // logs its event. If the layout already marks this button as checked, RadioGroup.check
        // does not notify the listener, and the container stays empty.
        radioGroup.check(R.id.ActivityMessageHistory_groupMember);
    }

}
