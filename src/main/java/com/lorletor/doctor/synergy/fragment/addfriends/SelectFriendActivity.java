/*
 * Lists the doctors of one department, passed in as JSON with the department name as title, and
 * sends a tap either to the profile screen or to the add-friend screen.
 */
package com.lorletor.doctor.synergy.fragment.addfriends;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.lorletor.doctor.model.Doctor;
import com.lorletor.doctor.synergy.SynergyNavigator;
import com.ixrelor.imkit.db.dao.RelationDao;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.List;

public class SelectFriendActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

    @ViewId(R.id.lv_department)
    private ListView          lvDepartment;

    private FriendListAdapter adapter;
    private List<Doctor>      doctors;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_select_friend;
    }

    @Override
    protected void initView() {
        String doctorListJson = getIntent().getStringExtra("doctorListJson");
        String depName = getIntent().getStringExtra("depName");

        headBar.setTitle(depName);

        // The parsed list is kept in doctors and also handed to the adapter, so click positions
        // index the same items the rows show.
        doctors = TTJSONUtil.convertJsonToObj(doctorListJson, new TypeReference<List<Doctor>>() {});
        adapter.setItems(doctors);
    }

    @Override
    protected void initData() {
        lvDepartment.setAdapter(adapter = new FriendListAdapter());
        lvDepartment.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // userId is turned into a string for both the relation-table lookup and the comparison
        // with the IM uid.
        Doctor doctor = doctors.get(position);
        RelationDao relationDao = RelationDao.getInstance();
        // Friends and the current user open the profile; others get the add-friend screen
        if (relationDao.isFriend(String.valueOf(doctor.userId)) || String.valueOf(doctor.userId).equals(IMUtil.getInstance().getUid())) {
            // Friends and oneself both open the profile with 1 as the type argument.
            SynergyNavigator.startPersonInfo(this, String.valueOf(doctor.userId), 1);
        } else {
            SynergyNavigator.startSendAddFriend(this, doctor);
        }
    }
}
