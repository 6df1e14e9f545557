/*
 * Lists incoming friend requests and lets the user accept one. FriendApi replies come back through
 * onResponse, which acts only on the verify-list and deal-request tags. A successful list reply
 * replaces the rows and then asks for the friend groups. Tapping a row's status button sends
 * dealFriendRequest with the default relation group. When that succeeds, the list is fetched again
 * so each row shows its new state; when it fails, the server's message is shown as a toast.
 */
package com.lorletor.doctor.synergy.fragment.addfriends;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.lorletor.doctor.common.util.UserInfoFile;
import com.lorletor.doctor.synergy.base.BaseListAdapter;
import com.lorletor.doctor.synergy.fragment.chat.ContentHolder;
import com.lorletor.doctor.widget.CircleImageView;
import com.ixrelor.imkit.api.FriendApi;
import com.ixrelor.imkit.db.dao.RelationDao;
import com.ixrelor.imkit.entity.FriendRequestEntity;
import com.ixrelor.imkit.entity.RelationGroup;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.BasePOJO;
import com.ixrelor.imkit.pojo.FriendRequestPOJO;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.List;

public class FriendVerifyActivity extends BaseFragmentActivity implements OnResponseListener {

    @ViewId(R.id.lv_friends)
    private ListView lvFriends;

    /**
     * getView reads rows from this field rather than from the adapter's own items, so it must
     * always hold the same list that was passed to replaceItems.
     */
    private List<FriendRequestEntity> requests;
    private FriendVerifyAdapter adapter;

    @Override
    public boolean isDisable() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_friend_verify;
    }

    @Override
    protected void initView() {
        // Requests the first page of the list with fixed arguments; handleDealResult repeats
        // exactly this call to refresh.
        FriendApi.getInstance().getFriendVerifyList(this, 20L, -1L);
        adapter = new FriendVerifyAdapter();
        lvFriends.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        headBar.setTitle(R.string.ba);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResponse(Object json, String requestTag, boolean local) {
        // A null reply is dropped, and a tag other than these two is ignored.
        if (json != null) {
            if (requestTag.equals("task_get_friend_verify_list")){
               handleVerifyList(json);
            } else if (requestTag.equals("task_deal_friend_request")) {
                handleDealResult(json);
            }
        }
    }

    private void handleVerifyList(Object json) {
        FriendRequestPOJO commonPojo = TTJSONUtil.convertJsonToCommonObj(json.toString(), FriendRequestPOJO.class);
        // When the parse fails or the result is not successful, the existing rows stay unchanged.
        if (commonPojo != null && commonPojo.isResultSuccess()) {
            requests = commonPojo.getData();
            // requests and the adapter are set from the same list, which keeps the row count from
            // getCount in step with the lookups in getView.
            adapter.replaceItems(requests);
            adapter.notifyDataSetChanged();
            FriendApi.getInstance().getFriendGroup(this);
        }
    }

    private void handleDealResult(Object json) {
        BasePOJO dealResult = TTJSONUtil.convertJsonToCommonObj(json.toString(), BasePOJO.class);
        if (dealResult != null) {
            if (dealResult.isResultSuccess()) {
                FriendApi.getInstance().getFriendVerifyList(this, 20L, -1L);
            } else {
                // Only a failure shows the server's message; a successful deal is reflected by the
                // reloaded list instead.
                Toast.makeText(this, dealResult.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    class FriendVerifyAdapter extends BaseListAdapter {

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FriendVerifyHolder holder;

            // A new row is inflated once and its views are cached in a holder stored as the tag,
            // so recycled rows skip the findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_verify, parent, false);
                holder = new FriendVerifyHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.jobView = (TextView) convertView.findViewById(R.id.tv_job);
                holder.hospitalView = (TextView) convertView.findViewById(R.id.tv_hospital);
                holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
                holder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
                convertView.setTag(holder);
            } else {
                holder = (FriendVerifyHolder)convertView.getTag();
            }
            holder.bindRequest(requests.get(position));
            return convertView;
        }

        class FriendVerifyHolder implements View.OnClickListener {

            TextView nameView;
            TextView jobView;
            TextView hospitalView;
            TextView statusView;
            CircleImageView avatarView;

            FriendRequestEntity request;

            public void bindRequest(FriendRequestEntity request) {
                this.request = request;

                avatarView.setImHeadUrl(request.getFromAvatar());
                nameView.setText(request.getFromNickName());
                // The hospital line is the current user's own orgName from stored user info, not a
                // value read from the request.
                hospitalView.setText(UserInfoFile.loadUserInfo(FriendVerifyActivity.this).staff.orgName);
                // The job line is set only when the request carries a ContentHolder extension.
                ContentHolder contentHolder = request.getExtensionEntity(ContentHolder.class);
                if (contentHolder != null) {
                    jobView.setText(contentHolder.getContent());
                }

                statusView.setOnClickListener(this);
                // Only validateState 1 leaves the status button enabled with the R.string.bc
                // label; any other state disables it and shows R.string.bb.
                if (request.getValidateState() == 1) {
                    statusView.setText(R.string.bc);
                    statusView.setEnabled(true);
                } else {
                    statusView.setText(R.string.bb);
                    statusView.setEnabled(false);
                }
            }

            @Override
            public void onClick(View v) {
                // The accept call needs the default relation group's id; if there is none, the tap
                // sends nothing.
                RelationDao relationDao = RelationDao.getInstance();
                RelationGroup group = relationDao.getDefaultRelationGroup();
                if (group != null) {
                    // The holder's request field is set in bindRequest, so the reply goes to
                    // whichever request this row currently shows; the result comes back through
                    // onResponse to handleDealResult.
                    FriendApi.getInstance().dealFriendRequest(
                            FriendVerifyActivity.this, request.getFrom(), request.getFromAvatar(), request.getTo(),
                            request.getContent(), request.getContent(), 2, group.getRelationGroupId());
                }
            }
        }
    }
}
