/*
 * Lets the user choose which function entries appear in the top "show" grid, using four 4-column
 * grids that each have a UserDefineAdapter over its own ArrayList. The show list comes from the
 * starting intent, and the patient, tool and work-team lists come from FunctionMenuManager.
 * Tapping an unshown entry in a category grid flags it showInMain and inserts a copy made by
 * copyWithShowOption into showList. Tapping a removable entry in the show grid clears its flags
 * and puts it back into the category list chosen by its funClassId. initData reads showList,
 * showAdapter and the three category lists that initView sets, and tapping "保存" persists all four
 * lists and closes the screen.
 */
package com.lorletor.doctor.workbench;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.config.UserPrefKeys;
import com.lorletor.doctor.helper.FunctionMenuManager;
import com.lorletor.doctor.helper.OnIndexSelectedListener;
import com.lorletor.doctor.workbench.adapter.UserDefineAdapter;
import com.lorletor.doctor.workbench.bean.FunctionMoudel;

import java.util.ArrayList;

/**
 * 自定义功能activity
 */
public class CustonFuncationActivity extends BaseActivity {

    @ViewId(R.id.rv_workTeamItems)
    private RecyclerView rvWorkTeam;//功能模块
    @ViewId(R.id.rv_toolsItems)
    private RecyclerView rvToolItems;//功能模块
    @ViewId(R.id.rv_managerPatientItems)
    private RecyclerView rvManagerPatient;//功能模块
    @ViewId(R.id.rv_workShowItems)
    private RecyclerView rvShow;//功能模块

    /**
     * One adapter per grid; every category listener refreshes both its own adapter and
     * showAdapter, so the two grids stay in step.
     */
    private UserDefineAdapter showAdapter;
    private UserDefineAdapter toolsAdapter;
    private UserDefineAdapter workTeamAdapter;
    private UserDefineAdapter patientAdapter;

    /**
     * This list is shared by all four click listeners; the tap listener never removes its first
     * four entries or its last entry.
     */
    private ArrayList<FunctionMoudel> showList;//显示的功能模块
    private ArrayList<FunctionMoudel> patientList;//管理病人功能模块
    private ArrayList<FunctionMoudel> toolList;//工具功能模块
    private ArrayList<FunctionMoudel> workTeamList;//工作小组功能模块


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_userdefine;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initView() {
        headBar.setTitle("自定义");
        // Tapping this right-hand text runs onHeadRightClick, which saves and finishes.
        headBar.setRightTextView("保存");
        rvShow.setLayoutManager(createGridLayoutManager(4));
        rvManagerPatient.setLayoutManager(createGridLayoutManager(4));
        rvToolItems.setLayoutManager(createGridLayoutManager(4));
        rvWorkTeam.setLayoutManager(createGridLayoutManager(4));
        // The extra is cast without a check; a missing or empty extra is replaced by a new empty
        // list, so showAdapter always gets a non-null list.
        showList = (ArrayList<FunctionMoudel>) getIntent().getSerializableExtra(UserPrefKeys.selectShowItemsKey);
        if (showList == null || showList.size() <= 0) {
            showList = new ArrayList<>();
        }
        showAdapter = new UserDefineAdapter(currentActivity, showList);
        rvShow.setAdapter(showAdapter);

        // The category listeners change showInMain on the very objects held in these lists, so the
        // flag shows up in the category grids once setItems is called.
        patientList = FunctionMenuManager.getInstance().getMainFunctions();
        toolList = FunctionMenuManager.getInstance().getSecondFunctions();
        workTeamList = FunctionMenuManager.getInstance().getThirdFunctions();

    }

    /**
     * Builds a vertical grid with gridCount columns; all four grids use 4.
     */
    private GridLayoutManager createGridLayoutManager(int gridCount) {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(currentActivity, gridCount);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        return gridLayoutManager;
    }

    /**
     * This handler is empty; the header's save action goes through onHeadRightClick instead.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initData() {
        workTeamAdapter = new UserDefineAdapter(currentActivity, workTeamList);
        rvWorkTeam.setAdapter(workTeamAdapter);

        toolsAdapter = new UserDefineAdapter(currentActivity, toolList);
        rvToolItems.setAdapter(toolsAdapter);

        patientAdapter = new UserDefineAdapter(currentActivity, patientList);
        rvManagerPatient.setAdapter(patientAdapter);


        // Acts only on an entry whose showInMain is false, so once an entry is flagged, further
        // taps on it do nothing until the show grid sends it back.
        workTeamAdapter.setItemClickListener(new OnIndexSelectedListener() {
            @Override
            public void onIndexSelected(int index) {
                if (!workTeamList.get(index).showInMain) {
                    FunctionMoudel moudel = workTeamList.get(index);
                    // contains on the next lines compares this copy with FunctionMoudel.equals, so
                    // a copy already in showList is not added twice.
                    FunctionMoudel showFunction = FunctionMenuManager.getInstance().copyWithShowOption(moudel, FunctionMoudel.ClassID.SHOW, true);
                    moudel.showInMain = true;//原来list集合中的是同一个对象，显示在主页，不显示在底部。
                    if (!showList.contains(showFunction)) {
                        // Inserts before the last entry so that entry stays at the end. An
                        // empty showList simply gets the entry at index 0.
                        showList.add(Math.max(0, showList.size() - 1), showFunction);
                    }
                    // Both grids are refreshed: the category grid picks up the changed flag and
                    // the show grid picks up the new entry.
                    workTeamAdapter.setItems(workTeamList);
                    showAdapter.setItems(showList);
                }

            }
        });

        // Same rules as the work-team listener, applied to toolList.
        toolsAdapter.setItemClickListener(new OnIndexSelectedListener() {
            @Override
            public void onIndexSelected(int index) {
                if (!toolList.get(index).showInMain) {
                    FunctionMoudel moudel = toolList.get(index);
                    FunctionMoudel showFunction = FunctionMenuManager.getInstance().copyWithShowOption(moudel, FunctionMoudel.ClassID.SHOW, true);
                    moudel.showInMain = true;//原来list集合中的是同一个对象，显示在主页，不显示在底部。
                    if (!showList.contains(showFunction)) {
                        // Example: with 5 entries the copy goes to index 4, and the old last entry
                        // moves to index 5.
                        showList.add(Math.max(0, showList.size() - 1), showFunction);
                    }
                    toolsAdapter.setItems(toolList);
                    showAdapter.setItems(showList);
                }
            }
        });

        // Same rules as the work-team listener, applied to patientList.
        patientAdapter.setItemClickListener(new OnIndexSelectedListener() {
            @Override
            public void onIndexSelected(int index) {
                if (!patientList.get(index).showInMain) {
                    FunctionMoudel moudel = patientList.get(index);
                    FunctionMoudel showFunction = FunctionMenuManager.getInstance().copyWithShowOption(moudel, FunctionMoudel.ClassID.SHOW, true);
                    moudel.showInMain = true;//原来list集合中的是同一个对象，显示在主页，不显示在底部。
                    if (!showList.contains(showFunction)) {
                        showList.add(Math.max(0, showList.size() - 1), showFunction);
                    }
                    patientAdapter.setItems(patientList);
                    showAdapter.setItems(showList);
                }
            }
        });

        showAdapter.setItemClickListener(new OnIndexSelectedListener() {
            @Override
            public void onIndexSelected(int index) {

                // Only indexes from 4 up to size - 2 can be removed; with 7 entries, just indexes
                // 4 and 5 react to a tap.
                if (index > 3 && index != showList.size() - 1) {
                    FunctionMoudel functionMoudel = showList.remove(index);
                    functionMoudel.showInMain = false;
                    functionMoudel.showClassID = FunctionMoudel.ClassID.NO_SHOW;
                    // indexOf and remove(Object) both use equals, so an equal entry at indexTmp is
                    // swapped for the removed object in the same place; if there is no equal
                    // entry, the object is appended.
                    switch (functionMoudel.funClassId) {
                        case PATIENT:
                            int indexTmp = patientList.indexOf(functionMoudel);
                            if (indexTmp != -1) {
                                patientList.remove(functionMoudel);
                                patientList.add(indexTmp, functionMoudel);
                            } else {
                                patientList.add(functionMoudel);
                            }
                            patientAdapter.setItems(patientList);

                            break;
                        case TOOLS:

                            indexTmp = toolList.indexOf(functionMoudel);
                            if (indexTmp != -1) {
                                toolList.remove(functionMoudel);
                                toolList.add(indexTmp, functionMoudel);
                            } else {
                                toolList.add(functionMoudel);
                            }
                            toolsAdapter.setItems(toolList);
                            break;
                        case WORKTEAM:

                            indexTmp = workTeamList.indexOf(functionMoudel);
                            if (indexTmp != -1) {
                                workTeamList.remove(functionMoudel);
                                workTeamList.add(indexTmp, functionMoudel);
                            } else {
                                workTeamList.add(functionMoudel);
                            }
                            workTeamAdapter.setItems(workTeamList);
                            break;
                        // Other class ids only shrink showList, so no category grid changes.
                        default:
                            break;
                    }
                    showAdapter.setItems(showList);
                }
            }
        });
    }

    @Override
    protected void onHeadRightClick() {
        super.onHeadRightClick();
        // Saving happens only when showList has entries, but the screen finishes either way.
        if (showList!=null&&showList.size()>0){
            FunctionMenuManager.getInstance().saveAllFunctions(showList, patientList, toolList, workTeamList);
        }
        finish();
    }

    @Override
    protected void onHeadLeftClick() {
        // Only passes the click to the base class; nothing is saved on this path.
        super.onHeadLeftClick();
    }
}
