/*
 * Shows the user's organisation departments and finds staff to add as friends, either by tapping a
 * department or by typing a name and pressing Enter. initView loads the department list for the
 * stored user's orgId, and only then creates and attaches the adapter. Both searches call
 * TaskApi.searchStaffUser, turn the matched doctors into a JSON string and pass it to
 * SynergyNavigator.startSelectFriend. The department path reads the doctors from the reply's
 * "list" field, while the name path parses the reply as a DoctorList.
 */
package com.lorletor.doctor.synergy.fragment.addfriends;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.lorletor.doctor.common.api.TaskApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.UserInfoFile;
import com.lorletor.doctor.model.Department;
import com.lorletor.doctor.model.Doctor;
import com.lorletor.doctor.synergy.SynergyNavigator;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.List;

public class AddFriendsActivity extends BaseFragmentActivity implements View.OnKeyListener, AdapterView.OnItemClickListener {

    @ViewId(R.id.edt_search)
    private EditText edtSearch;
    @ViewId(R.id.lv_department)
    private ListView lvDepartment;

    private DepartmentAdapter departmentAdapter;

    /**
     * Filled only by a successful department reply; onItemClick indexes it with the tapped row's
     * position, matching the adapter's item order.
     */
    private List<Department> departments;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_add_friends;
    }

    @Override
    protected void initView() {
        String orgId = UserInfoFile.loadUserInfo(this).staff.orgId;
        TaskApi.getDepByOrgId(new LoadingCallback() {
            @Override
            public void onError(String error, String tag) {

            }

            @Override
            public void onResult(String result, String resultCode, String parameter) {
                if (resultCode.equals("SUCCESS")) {
                    departments = JSON.parseArray(result, Department.class);
                    // The adapter is created and attached only after a successful reply, so the
                    // list has no rows, and no clicks, before then.
                    departmentAdapter = new DepartmentAdapter();
                    lvDepartment.setAdapter(departmentAdapter);
                    departmentAdapter.setItems(departments);
                }
            }
        }, orgId);
    }

    @Override
    protected void initData() {
        headBar.setTitle(R.string.ar);
        lvDepartment.setOnItemClickListener(this);
        edtSearch.setOnKeyListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Searches by department alone: the name argument is null and the tapped department's id
        // is sent.
        TaskApi.searchStaffUser(new LoadingCallback() {
            @Override
            public void onError(String error, String tag) {

            }

            @Override
            public void onResult(String result, String resultCode, String parameter) {

                if (resultCode.equals("SUCCESS")) {
                    String jsonString = JsonUtils.getJsonString(result, "list");
                    // The "list" field is converted to typed Doctor objects and then serialised
                    // again, so the next screen receives a plain JSON array.
                    List<Doctor> doctors = TTJSONUtil.convertJsonToObj(jsonString, new TypeReference<List<Doctor>>(){});
                    String json = TTJSONUtil.convertObjToJson(doctors);
                    // position is final so the callback can reuse it to title the next screen with
                    // the same department's name; true marks this as the department path.
                    SynergyNavigator.startSelectFriend(AddFriendsActivity.this, json, departments.get(position).getDepName(), true);
                }
            }
        }, null, departments.get(position).getDepId());
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Checking ACTION_DOWN makes one Enter press send one search rather than one on key down
        // and one on key up.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            final String name = edtSearch.getText().toString().trim();
            // A blank or whitespace-only entry sends no request.
            if (!name.isEmpty()) {
                TaskApi.searchStaffUser(new LoadingCallback() {
                    @Override
                    public void onError(String error, String tag) {

                    }

                    @Override
                    public void onResult(String result, String resultCode, String parameter) {
                        if (resultCode.equals("SUCCESS")) {
                            DoctorList doctorList = JSON.parseObject(result, DoctorList.class);
                            String json = JSON.toJSONString(doctorList.getDoctors());
                            // A fixed title is used here, and false marks this as the name-search
                            // path.
                            SynergyNavigator.startSelectFriend(AddFriendsActivity.this, json, "搜索好友", false);
                        }
                    }
                }, name, null);
            }
        }
        // Returning false leaves the key event unconsumed, so the EditText still gets its default
        // Enter handling.
        return false;
    }
}
