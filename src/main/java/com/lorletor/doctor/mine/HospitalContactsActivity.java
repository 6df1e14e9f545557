/*
 * Shows the organisation's staff contact list as a paged pull-to-refresh list, optionally narrowed
 * to one department. Pages are fetched through requestContacts with loadedCount as the offset.
 * contactsCallback hands each reply to parseContacts, which appends to contacts and calls
 * updateListState to set the more-data flag and refresh the adapter. The reloading flag decides
 * whether a reply replaces or extends the list; reloadContacts sets it and a pull-up clears it.
 * Picking a department from the popup sets selectedDepartment and triggers a reload, so later
 * pages keep that filter.
 */
package com.lorletor.doctor.mine;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.base.BaseViewAdapter;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshBase;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.doctor.R;
import com.lorletor.doctor.UserApplication;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.api.UserApi;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.mine.adapter.ContactAdapter;
import com.lorletor.doctor.mine.model.Contact;
import com.lorletor.doctor.model.Department;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录界面
 */
public class HospitalContactsActivity extends BaseActivity implements View.OnClickListener {

    @ViewId(R.id.plv_contacts)
    private PullToRefreshListView plvContacts;
    private ListView contactListView;
    @ViewId(R.id.rl_deps)
    private RelativeLayout rlDeps;
    @ViewId(R.id.rl_contactSearch)
    private RelativeLayout rlSearch;
    @ViewId(R.id.et_advice)
    private EditText etAdvice;
    @ViewId(R.id.tv_checkDepName)
    private TextView tvCheckDepName;
    /**
     * Holds every page received since the last reload; its size becomes the offset for the next
     * page request.
     */
    private ArrayList<Contact> contacts = new ArrayList<Contact>();
    private ContactAdapter contactsAdapter = null;
    /**
     * Offset sent with each page request. It is reset to 0 on reload and set to contacts.size()
     * after each parsed page, so two pages of 20 make it 40.
     */
    protected int loadedCount = 0;
    /**
     * When true, the next parsed reply clears contacts first and installs a new adapter. It stays
     * true until a pull-up load sets it false.
     */
    protected boolean reloading = false;
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener;
    /**
     * Label of the synthetic first popup entry; item clicks compare department names against it to
     * detect the "all" choice.
     */
    private final String allDepartmentsLabel = "全部科室";

    private ArrayList<Department> departments;
    /**
     * Null means no department filter, so requests send a null department id.
     */
    private Department selectedDepartment;
    private ApiCallback departmentHelper;
    private LoadingCallback contactsCallback;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_hospital_contacts;
    }

    @Override
    protected void initView() {
        headBar.setTitle(getString(R.string.title_contacts));

        contacts = new ArrayList<Contact>();
        refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

            /**
             * 下拉刷新
             */
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                reloadContacts();
            }

            /**
             * 上拉加载更多
             */
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up continues from the current offset, so its reply must be appended
                // rather than replace the list.
                reloading = false;
                requestContacts("");
            }
        };
        departmentHelper = new ApiCallback(currentActivity) {
            @Override
            protected void onSuccess(String response, String errCode, String msg) {
                try {
                    // The department list is fetched on every tap of the department bar, and the
                    // popup is shown only once a non-empty list arrives.
                    departments = JsonUtils.fromJson(response, new TypeReference<ArrayList<Department>>() {
                    });
                    if (departments != null && departments.size() > 0) {
                        // A placeholder with id "-1" is prepended as the first row. It is never
                        // sent as a filter, because selecting it clears selectedDepartment.
                        Department dep = new Department();
                        dep.setDepName(allDepartmentsLabel);
                        dep.setDepId("-1");
                        departments.add(0, dep);
                        showDepartmentPopup(rlDeps, departments);
                    } else {
                        ToastUtil.show("没有可选科室");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        contactsCallback = new LoadingCallback(currentActivity) {
            @Override
            public void onError(String errMsg, String errCode) {
                // Both indicators are stopped since the failed request may have come from either
                // gesture, and more-data stays enabled so the user can retry.
                plvContacts.onPullDownRefreshComplete();
                plvContacts.onPullUpRefreshComplete();
                plvContacts.setHasMoreData(true);
            }

            @Override
            public void onResponse(String data, String code, String msg) {
                plvContacts.onPullDownRefreshComplete();
                plvContacts.onPullUpRefreshComplete();
                if ("SUCCESS".equals(code)) {
                    parseContacts(data);
                } else {
                    // A non-SUCCESS code leaves the list untouched and keeps loading enabled.
                    plvContacts.setHasMoreData(true);
                }
            }
        };
        rlDeps.setOnClickListener(this);
        rlSearch.setOnClickListener(this);
        etAdvice.setOnClickListener(this);
        plvContacts.setPullLoadEnabled(false);
        plvContacts.setScrollLoadEnabled(true);
        plvContacts.setOnRefreshListener(refreshListener);
        contactListView = plvContacts.getRefreshableView();
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initData() {
        // Every contacts request reads userInfo.staff.orgId, so without a staff record the user is
        // logged out instead of loading.
        if (userInfo != null && userInfo.staff != null) {
            requestContacts("");
        } else {
            ToastUtil.show("登录异常，退出重新登录");
            UserApi.logout(currentActivity, userInfo);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_deps:
                // The results go to departmentHelper, which opens the popup anchored on this bar.
                DoctorServiceRequests.getDepByOrgId(departmentHelper, userInfo.staff.orgId);
                break;
            // The search bar and the search field both open the same contacts search screen.
            case R.id.rl_contactSearch:
                Navigator.startContactsSearch(currentActivity);
                break;
            case R.id.et_advice:
                Navigator.startContactsSearch(currentActivity);
                break;
            default:
                break;
        }
    }

    /**
     * 通讯录分页查询
     */
    protected void requestContacts(String keyword) {
        // Only the department id differs between the two branches; both use the shared loadedCount
        // as the offset.
        if (selectedDepartment != null) {
            DoctorServiceRequests.getMailListPage(contactsCallback, userInfo.staff.orgId,
                    keyword, selectedDepartment.getDepId(), loadedCount);
        } else {
            DoctorServiceRequests.getMailListPage(contactsCallback, userInfo.staff.orgId,
                    keyword, null, loadedCount);
        }
    }

    protected void parseContacts(String response) {
        // Clearing happens before parsing, so a reload whose reply fails to parse leaves the list
        // empty.
        if (reloading) {
            contacts.clear();
        }
        // Stays -1 only if the response is not a JSON object; updateListState treats -1 as unknown
        // and keeps loading enabled.
        int contactCount = -1;
        try {
            JSONObject object = new JSONObject(response);
            // A missing count reads as 0, which makes updateListState report no more data.
            contactCount = object.optInt("count");
            JSONArray array = object.getJSONArray("list");
            ArrayList<Contact> list = JsonUtils.fromJson(array.toString(), new TypeReference<ArrayList<Contact>>() {
            });
            if (contacts == null) {
                contacts = new ArrayList<Contact>();
            }
            contacts.addAll(list);

            // The offset is the total held, not the page size, so the next request starts right
            // after the last received contact.
            loadedCount = contacts.size();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse failure, so the refresh state and the list are still updated.
        updateListState(contactCount);
    }

    private PopupWindow showDepartmentPopup(final View anchor, final ArrayList<Department> data) {
        final ListView view = (ListView) View.inflate(this, R.layout.listview, null);
        UserApplication.getInstance().setTheme(UserApplication.getThemeId());
        // The popup's width matches the anchor bar, and the final true makes the popup focusable.
        final PopupWindow popup = new PopupWindow(view, anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        // Returning false lets every touch fall through to the popup's normal handling, including
        // dismissal on outside touches.
        popup.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_backgroud));
        view.setVerticalScrollBarEnabled(false);

        view.setAdapter(new BaseViewAdapter<Department>(data, this) {
            @Override
            protected View createView(int position, ViewGroup parent) {
                View view = LayoutInflater.from(AppUtils.getAppContext())
                        .inflate(R.layout.item_dep, null);
                // Each row is at least as tall as the anchor bar.
                view.setMinimumHeight(anchor.getHeight());
                return view;
            }

            @Override
            protected void bindView(int position, View convertView, ViewGroup parent) {
                if (convertView != null) {
                    TextView tv = (TextView) convertView.findViewById(R.id.tv_dep_name);
                    tv.setText(items.get(position).getDepName());
                }
            }
        });

        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The "all" row is recognised by its name, not by its "-1" id. It clears the
                // filter and restores the generic 科室 label.
                if (allDepartmentsLabel.equals(data.get(position).getDepName())) {
                    selectedDepartment = null;
                    tvCheckDepName.setText("科室");
                } else {
                    selectedDepartment = data.get(position);
                    tvCheckDepName.setText(selectedDepartment.getDepName());
                }

                // The reload starts from offset 0 with reloading set, so the previous department's
                // contacts are replaced.
                reloadContacts();
                popup.dismiss();
            }
        });
        popup.showAsDropDown(anchor);
        return popup;
    }

    /**
     * Called only from updateListState when not reloading, which passes the field itself as
     * contactsAdapter.
     */
    private void showContacts(ArrayList<Contact> mData, ContactAdapter contactsAdapter) {
        // With no adapter held, a new one is stored in the field and set on the list.
        // Otherwise the held adapter gets the list.
        if (contactsAdapter == null) {
            ContactAdapter adapter = new ContactAdapter(mData, currentActivity);
            this.contactsAdapter = adapter;
            contactListView.setAdapter(adapter);
        } else {
            contactsAdapter.setItems(mData);
        }
    }

    private void updateListState(int total) {
        // Example: count 45 with loadedCount 20 keeps loading on, and count 45 with loadedCount 45
        // turns it off. A count of -1 (unparsed reply) keeps it on.
        if (total == -1) {
            plvContacts.setHasMoreData(true);
        } else if (total > loadedCount) {
            plvContacts.setHasMoreData(true);
        } else {
            plvContacts.setHasMoreData(false);
        }

        if (contacts != null) {
            if (!reloading) {
                showContacts(contacts, contactsAdapter);
            } else {
                // A reload always gets a fresh adapter over the refilled list instead of updating
                // the old one.
                contactsAdapter = new ContactAdapter(contacts, this);
                contactListView.setAdapter(contactsAdapter);
            }
        } else {
            ToastUtil.show("没有相应数据");
        }
    }

    /**
     * The offset and the flag must be reset before the request, so that the reply replaces the
     * list starting from the first page.
     */
    private void reloadContacts() {
        loadedCount = 0;
        reloading = true;
        requestContacts("");
    }
}
