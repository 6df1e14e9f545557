/*
 * ListView adapter with two row kinds. Member rows show a nickname, an avatar and an optional job
 * line, and one add row comes last. getCount reserves the extra slot and getItemViewType splits
 * positions on it. getView inflates each kind and caches a holder per kind, so a recycled view
 * goes back to the branch that matches its layout.
 */
package com.lorletor.doctor.synergy.fragment.workcircle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorletor.doctor.R;
import com.lorletor.doctor.synergy.fragment.chat.ContentHolder;
import com.lorletor.doctor.widget.CircleImageView;
import com.ixrelor.imkit.db.dao.GroupInfoDao;
import com.ixrelor.imkit.entity.GroupInfo;

import java.util.List;

/**
 * Lists group members, followed by a trailing "add" item.
 */
public class GroupMemberAdapter extends BaseAdapter {

    /**
     * Type ids must lie in 0..getViewTypeCount()-1, which is why they are 0 and 1 with a count of
     * 2.
     */
    private final int memberType, addType;
    private List<GroupInfo.Member> members;

    public GroupMemberAdapter(List<GroupInfo.Member> members){
        this.memberType = 0;
        this.addType = 1;
        this.members = members;
    }

    @Override
    public int getCount() {
        // A null list gives no rows at all, not even the add row. Otherwise one slot is added: 3
        // members give 4 rows, and an empty list gives just the add row.
        return members == null ? 0 : members.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the add row. With 4 rows, positions 0 to 2 are members and 3
        // is addType.
        return position < getCount() - 1 ? memberType:addType;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        if(type == memberType) {

            MemberViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doctor, parent, false);
                holder = new MemberViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.jobText = (TextView) convertView.findViewById(R.id.tv_job);
                holder.avatarImage = (CircleImageView) convertView.findViewById(R.id.iv_avatar);

                // Placeholder and error images are set once, at inflation, and stay with the view
                // when it is recycled.
                holder.avatarImage.setPlaceholderId(R.drawable.icon_default);
                holder.avatarImage.setErrorId(R.drawable.icon_default);

                convertView.setTag(holder);
            } else {
                // The cast holds because ListView only hands back a view of the same view type,
                // and member views always carry a MemberViewHolder tag.
                holder = (MemberViewHolder) convertView.getTag();
            }

            GroupInfo.Member member = members.get(position);
            holder.nameText.setText(GroupInfoDao.getInstance().getNickName(member.getUserName()));
            holder.avatarImage.setUserHeadUrlToImUserId(member.getUserName());

            // Job text comes from the member's ContentHolder extension and is cleared when there is none.
            ContentHolder content = member.getExtensionEntity(ContentHolder.class);
            if(content != null){
                holder.jobText.setText(content.getContent());
            } else {
                holder.jobText.setText("");
            }

            return convertView;
        }

        // The add row has no data to bind, so a recycled view is returned unchanged.
        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add, parent, false);
        }
        return convertView;
    }
    class MemberViewHolder{
        TextView nameText;
        TextView jobText;
        CircleImageView avatarImage;
    }
}
