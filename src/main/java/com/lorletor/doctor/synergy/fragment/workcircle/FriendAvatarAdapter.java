/*
 * RecyclerView adapter that shows one round avatar per friend. onCreateViewHolder inflates the
 * image row, AvatarViewHolder caches its RoundImageView, and onBindViewHolder passes that
 * position's getRelationAvatar value to setImHeadUrl. The list is stored as given, not copied, so
 * callers that change it must notify the adapter themselves.
 */
package com.lorletor.doctor.synergy.fragment.workcircle;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorletor.doctor.R;
import com.lorletor.doctor.widget.RoundImageView;
import com.ixrelor.imkit.entity.FriendListEntity;

import java.util.List;

public class FriendAvatarAdapter extends RecyclerView.Adapter {

    private List<FriendListEntity.FriendEntity> friends;

    public FriendAvatarAdapter(List<FriendListEntity.FriendEntity> friends) {
        this.friends = friends;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no bind is requested and friends.get is not reached.
        return friends == null ? 0 : friends.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder is the only place holders are made, and it
        // always builds an AvatarViewHolder.
        AvatarViewHolder viewHolder = (AvatarViewHolder) holder;

        viewHolder.avatarImage.setImHeadUrl(friends.get(position).getRelationAvatar());

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_image, parent, false);
        return new AvatarViewHolder(view);
    }


    private class AvatarViewHolder extends RecyclerView.ViewHolder {

        public RoundImageView avatarImage;

        public AvatarViewHolder(View itemView) {
            super(itemView);
            avatarImage = (RoundImageView) itemView.findViewById(R.id.ListViewImage_niv);
        }
    }
}
