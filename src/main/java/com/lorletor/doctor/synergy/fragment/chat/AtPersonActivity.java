/*
 * Lets the user pick one member of a group chat, or everyone, and returns that choice to the
 * activity that started it. initView asks the server for the group named by the "oppositeName"
 * extra. The response listener caches the group in GroupInfoDao, drops the current user from the
 * member list and hands the rest to a MemberAdapter. A tap on a row or on the at-all text puts the
 * member's toString() under "choose_person", sets RESULT_OK and leaves through onBackPressed. The
 * members field is shared by the listener and the adapter's getView.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.lorletor.doctor.synergy.base.BaseListAdapter;
import com.lorletor.doctor.widget.RoundImageView;
import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.db.dao.GroupInfoDao;
import com.ixrelor.imkit.entity.GroupInfo;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.GroupInfoPOJO;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.List;

public class AtPersonActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

    @ViewId(R.id.lv_person)
    private ListView lvPerson;
    @ViewId(R.id.tv_at_all)
    private TextView tvAtAll;

    /**
     * Filled only by a successful info response; getView indexes this list directly by position.
     */
    private List<GroupInfo.Member> members;

    @Override
    protected void initView() {
        String group = getIntent().getStringExtra("oppositeName");
        IMNewApi.getInstance().getInfo(infoListener, group);
    }

    @Override
    protected void initData() {
        lvPerson.setOnItemClickListener(this);
        tvAtAll.setOnClickListener(this);
        headBar.setTitle("选择群成员");
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_at_person;
    }

    @Override
    public void onClick(View v) {
        if (v == tvAtAll) {
            // A synthetic member with user name "ALL" stands for everyone, so the caller receives
            // it in the same form as a real member.
            GroupInfo.Member member = new GroupInfo.Member();
            member.setNickName("全体成员");
            member.setUserName("ALL");
            Intent data = new Intent();
            data.putExtra("choose_person", member.toString());
            setResult(Activity.RESULT_OK, data);
            onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupInfo.Member member = (GroupInfo.Member) parent.getAdapter().getItem(position);
        Intent data = new Intent();
        data.putExtra("choose_person", member.toString());
        setResult(Activity.RESULT_OK, data);
        onBackPressed();
    }

    class MemberAdapter extends BaseListAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contacts, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.avatarView = (RoundImageView) convertView.findViewById(R.id.iv_avatar);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Reads the outer members list rather than the adapter's items, so both must keep the
            // same order and size.
            GroupInfo.Member member = members.get(position);
            if (member != null) {
                // The shown name is looked up by user name in GroupInfoDao, which the info
                // listener fills before this adapter is created; the avatar comes from the member
                // itself.
                viewHolder.nameView.setText(GroupInfoDao.getInstance().getNickName(member.getUserName()));
                viewHolder.avatarView.setImHeadUrl(member.getAvatar());
            }
            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            RoundImageView avatarView;
        }
    }

    private OnResponseListener infoListener = new OnResponseListener() {
        @Override
        public boolean isDisable() {
            return false;
        }

        @Override
        public void onResponse(Object data, String action, boolean result) {
            // Null data, a failed parse or an unsuccessful result all fall through to the busy
            // toast below.
            GroupInfoPOJO infoPOJO = data == null ? null : TTJSONUtil.convertJsonToCommonObj(data.toString(), GroupInfoPOJO.class);
            if (infoPOJO != null && infoPOJO.isResultSuccess()) {
                GroupInfoDao.getInstance().put(infoPOJO.getData());
                members = infoPOJO.getData().getMemberList();
                // A null member list leaves the list view empty and shows no toast.
                if (members != null) {
                    MemberAdapter memberAdapter = new MemberAdapter();
                    lvPerson.setAdapter(memberAdapter);
                    // 从列表中去掉自己
                    GroupInfo.Member at = null;
                    // Removes only the first entry whose user name equals the logged-in uid; for
                    // example [A, me, B] becomes [A, B].
                    for (GroupInfo.Member member : members) {
                        if (member.getUserName().equals(IMUtil.getInstance().getUid())) {
                            at = member;
                            break;
                        }
                    }
                    if (at != null) {
                        members.remove(at);
                    }

                    memberAdapter.replaceItems(members);
                }
            } else {
                ToastUtil.show("系统忙碌，请稍后再试");
            }
        }
    };
}
