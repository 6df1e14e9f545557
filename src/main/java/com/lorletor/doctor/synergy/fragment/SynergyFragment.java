/*
 * Hosts the synergy screen: a messages tab and a contacts tab share the fl_content container,
 * under a top bar for adding tasks, opening contacts and searching. The message tab is added when
 * the view is built, and the contact tab only on its first selection. Switching shows one tab and
 * hides the other rather than replacing them. The selected state of the two tab labels records
 * which tab is visible.
 */
package com.lorletor.doctor.synergy.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ActionStats;
import com.lorletor.doctor.synergy.SynergyNavigator;
import com.lorletor.doctor.synergy.fragment.chat.SearchActivity;
import com.lorletor.doctor.synergy.gallery.AddTaskPopup;

public class SynergyFragment extends BaseFragment {

    @ViewId(R.id.iv_add)
    private ImageView ivAdd;

    @ViewId(R.id.tv_search)
    private TextView tvSearch;

    @ViewId(R.id.tv_contacts)
    private TextView tvContacts;
    @ViewId(R.id.tv_session)
    private TextView tvMessage;

    @ViewId(R.id.iv_contact)
    private ImageView ivContact;



    private Fragment messageFragment,contactFragment;
    @Override
    protected void initView() {
        messageFragment=new MessageFragment();
        // The message tab is shown first, matching tvMessage being marked selected below.
        getFragmentManager().beginTransaction().add(R.id.fl_content,messageFragment).commit();
        ivAdd.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        tvMessage.setOnClickListener(this);
        tvContacts.setOnClickListener(this);
        ivContact.setOnClickListener(this);
        tvMessage.setSelected(true);
    }

    @Override
    public void initData() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_synergy;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (ivAdd==v){
            new AddTaskPopup(getActivity()).showAsDropDown(ivAdd);
            ActionStats.collectEvent("1", "\u5de5\u4f5c\u7ec4_\u6dfb\u52a0\u6309\u94ae");
        }else if(ivContact ==v){
            SynergyNavigator.startContacts(getActivity());
        }else if(tvSearch==v){
            Intent intent=new Intent(getActivity(), SearchActivity.class);
            intent.putExtra("type", "doctor");
            startActivity(intent);
        }else if(v==tvContacts){
            // Created and added on the first tap; later taps reuse the same instance, so its state
            // survives tab switches.
            if(contactFragment==null){
                contactFragment=new ContactFragment();
                getFragmentManager().beginTransaction().add(R.id.fl_content, contactFragment).commit();
            }
            // Switches only when messages is the visible tab, so repeat taps on contacts change
            // nothing but still record the analytics event.
            if(tvMessage.isSelected()){
                getFragmentManager().beginTransaction().show(contactFragment).hide(messageFragment).commit();
                tvContacts.setSelected(true);
                tvMessage.setSelected(false);
            }
            ActionStats.collectEvent("1", "\u5de5\u4f5c\u7ec4_\u8054\u7cfb\u4eba");
        }else if(v==tvMessage){
            // contactFragment is non-null here, because tvContacts is selected only after it has
            // been created.
            if(tvContacts.isSelected()){
                getFragmentManager().beginTransaction().show(messageFragment).hide(contactFragment).commit();
                tvContacts.setSelected(false);
                tvMessage.setSelected(true);
            }
            ActionStats.collectEvent("1", "\u5de5\u4f5c\u7ec4_\u6d88\u606f");
        }
    }
}
