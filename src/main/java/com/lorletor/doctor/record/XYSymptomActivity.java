/*
 * Lets the user pick symptoms from a server search and returns the picked list to the caller.
 * initView reads kpiCode and any earlier selection from the intent, shows that selection and runs
 * a first search with an empty keyword. The keyboard's search action or the search icon runs the
 * search again with the typed keyword. Two SymptomAdapter2 instances work on the activity's lists:
 * the search adapter adds to selectedList, skipping ids already there, and the selected adapter
 * removes from it, and each then redraws the selection. The head bar's right button returns the
 * list with result code 0, and any other exit reports code 1.
 */
package com.lorletor.doctor.record;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.ApiRequests;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.record.adapter.SymptomAdapter2;
import com.lorletor.doctor.record.bean.SymptomBean;
import com.lorletor.doctor.widget.MyListView;

import java.util.ArrayList;

public class XYSymptomActivity extends BaseActivity {

    @ViewId(R.id.activityXYSymptom_et_key)
    private EditText etKey;

    @ViewId(R.id.activityXYSymptom_iv_search)
    private ImageView ivSearch;

    @ViewId(R.id.activityXYSymptom_mlv_symptom)
    private MyListView mlvSymptom;

    @ViewId(R.id.activityXYSymptom_mlv_selected)
    private MyListView mlvSelected;

    @ViewId(R.id.activityXYSymptom_tv_search_title)
    private TextView tvSearchTitle;

    /**
     * Starts empty, so the first search is sent with no keyword; before each later search it is
     * replaced by the trimmed input text.
     */
    private String keyword = "";
    private String kpiCode;

    /**
     * Replaced as a whole by each search response, and onAdd indexes into whatever list it holds
     * at click time.
     */
    private ArrayList<SymptomBean> searchResults;
    private SymptomAdapter2 searchAdapter;

    /**
     * Returned to the caller; both adapters read or change this same list.
     */
    private ArrayList<SymptomBean> selectedList;
    private SymptomAdapter2 selectedAdapter;

    /**
     * Sets the search heading from the keyword as it stands now, then binds selectedList: the
     * adapter is created on the first call and later only given the list again.
     */
    private void refreshSelectedList() {
        if (keyword != null && keyword.length() > 0) {
            tvSearchTitle.setText("搜索结果:");
        } else {
            tvSearchTitle.setText("常见症状:");
        }

        if (selectedAdapter == null) {
            selectedAdapter = new SymptomAdapter2(selectedList, currentActivity, 1) {
                @Override
                public void onDelete(int position) {
                    // position indexes selectedList, because this adapter was built over it.
                    selectedList.remove(position);
                    refreshSelectedList();
                }
            };
            mlvSelected.setAdapter(selectedAdapter);
        } else {
            selectedAdapter.setItems(selectedList);
        }
    }

    /**
     * Sends the current keyword and kpiCode; only the success callback is handled, and it replaces
     * searchResults with the parsed array.
     */
    private void searchSymptoms() {
        ApiRequests.getXySymptoms(new ApiCallback() {
            @Override
            protected void onSuccess(String response, String success, String msg) {
                searchResults = JsonUtils.fromJson(response, new TypeReference<ArrayList<SymptomBean>>() {
                });
                refreshSearchResults();
            }
        }, keyword, kpiCode);
    }

    private void refreshSearchResults() {
        if (searchAdapter == null) {
            searchAdapter = new SymptomAdapter2(searchResults, currentActivity, 0) {
                @Override
                public void onAdd(int position) {
                    SymptomBean bean = searchResults.get(position);
                    // A linear scan by id keeps duplicates out: when the clicked symptom's id
                    // equals any selected id, a toast is shown and nothing is added. equals is
                    // called on the clicked bean's id, so that id must not be null.
                    for (int i = 0; i < selectedList.size(); i++) {
                        if (bean.id.equals(selectedList.get(i).id)) {
                            ToastUtil.show("您已添加过该症状");
                            return;
                        }
                    }
                    selectedList.add(bean);
                    refreshSelectedList();
                }
            };
            mlvSymptom.setAdapter(searchAdapter);
        } else {
            searchAdapter.setItems(searchResults);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_xysymptom;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initView() {
        headBar.setTitle("选择症状");
        headBar.setRightTextView("完成");
        // Presets result code 1 with an empty intent, so leaving without the right head button
        // reports code 1 and no list.
        Intent intent = new Intent();
        setResult(1, intent);
        kpiCode = getIntent().getStringExtra("kpiCode");
        // Lets a caller pass its earlier picks to continue from; the cast expects the extra to be
        // an ArrayList of SymptomBean.
        selectedList = (ArrayList<SymptomBean>) getIntent().getSerializableExtra("selectedList");
        etKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = etKey.getText().toString().trim();
                    searchSymptoms();
                }

                // Returning false leaves the default editor action handling in place.
                return false;
            }
        });


        ivSearch.setOnClickListener(this);

        // This has to run before refreshSelectedList, so that the adapters and the duplicate check
        // never get a null list.
        if (selectedList == null) {
            selectedList = new ArrayList<>();
        }
        refreshSelectedList();
        searchSymptoms();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activityXYSymptom_iv_search://搜索
                keyword = etKey.getText().toString().trim();
                searchSymptoms();
                // The icon path also hides the keyboard, which the editor's search action does
                // not.
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etKey.getWindowToken(), 0);
                break;
        }
    }

    @Override
    protected void onHeadRightClick() {
        // Code 0 with the list marks a finished selection and overrides the code 1 preset in
        // initView.
        Intent intent = new Intent();
        intent.putExtra("selectedList", selectedList);
        setResult(0, intent);
        finish();
    }
}
