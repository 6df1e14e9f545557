/*
 * Shows the doctor's patients under a four-tab drop-down menu (service, team, disease, and a
 * combined filter/sort tab) and narrows or reorders them by the choices stored in the shared
 * FilterState singleton. initData reads the cached patients on a worker thread, and
 * buildFilterOptions collects the distinct names and builds four descending sorted copies of the
 * list. It then hands off to setupFilterMenu on the UI thread, which builds the tabs and recreates
 * the two child fragments. When the menu closes, onDismiss calls switchFilterContent, which shows
 * either the index fragment with the filtered list or the filter fragment with a filtered sorted
 * list. While resumed, two RxBus subscriptions replace the whole list or update single patients.
 */
package com.lorletor.doctor.patient.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.event.PatientHolder;
import com.lorletor.doctor.event.PatientListHolder;
import com.lorletor.doctor.event.RxBus;
import com.lorletor.doctor.patient.cache.PatientFilterCache;
import com.lorletor.doctor.patient.contact.PatientIndexFragment;
import com.lorletor.doctor.patient.filteView.ComBoListView;
import com.lorletor.doctor.patient.filteView.DropDownView;
import com.lorletor.doctor.patient.filteView.FilterState;
import com.lorletor.doctor.patient.filteView.FilterTabSource;
import com.lorletor.doctor.patient.filteView.TabItem;
import com.lorletor.doctor.patient.filteView.VerticalListView;
import com.lorletor.doctor.patient.filteView.callback.FilterRefreshListener;
import com.lorletor.doctor.patient.model.PatientWithFilte;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * DropDownView calls onDismiss through FilterListener, and FilterRefreshListener's refresh closes
 * the menu; the menu views created in setupFilterMenu also report clicks here through onClick.
 */
public class PatientListFragment extends BaseFragment implements DropDownView.FilterListener,
        FilterRefreshListener {

    /**医生所有的用户*/
    private List<PatientWithFilte> patients;
    /**所有医生的产品名称*/
    private List<String> productNames = new ArrayList<>();

    @ViewId(R.id.drop_down_view)
    private DropDownView dropDownView;

    /**
     * Both fragments share the patientFilteView container: the index fragment shows the default,
     * unsorted view and the filter fragment shows sorted results. Only one of them is visible at a
     * time.
     */
    private PatientIndexFragment indexFragment;
    private PatientFilteFagment filterFragment;

    private List<String> teamNames = new ArrayList<>();
    private List<String> diseaseNames = new ArrayList<>();
    /**
     * Each list holds every patient in descending order of one key, and buildFilterOptions
     * rebuilds all four. applySort filters one of them, so a sorted view keeps this order.
     */
    private LinkedList<PatientWithFilte> joinDateSorted;
    private LinkedList<PatientWithFilte> orderMoneySorted;
    private LinkedList<PatientWithFilte> alertCountSorted;
    private LinkedList<PatientWithFilte> ageSorted;
    /**
     * Starts as the full list size and is reset by every filterPatients call; the update
     * subscription then moves it up or down by one.
     */
    private int patientCount;

    @ViewId(R.id.layout_loading)
    private LinearLayout layoutLoading;
    /**
     * Replaces the whole patient list; cancelled in onPause, onResume and onDestroy.
     */
    private Subscription patientListSubscription;
    /**
     * Carries single-patient updates; cancelled in onResume and onDestroy, but not in onPause.
     */
    private Subscription patientUpdateSubscription;

    /**
     * A patient is kept only if it passes all five checks: product, team, disease, member tab and
     * join-date range. An empty text filter or a levelId of -1 lets every patient through that
     * check, and the input list's order is kept.
     */
    private List<PatientWithFilte> filterPatients(List<PatientWithFilte> from) {
        List<PatientWithFilte> too = new ArrayList<>();
        String productName = FilterState.getInstance().firstFilter;
        String teamName = FilterState.getInstance().secondFilter;
        String diseaseName = FilterState.getInstance().thirdFilter;
        int tabpos = FilterState.getInstance().levelId;
        for (PatientWithFilte item : from) {
            if (!matchesText(item.productName, productName)) {
                continue;
            }

            if (!matchesText(item.teamName, teamName)) {
                continue;
            }

            if (!matchesText(item.diseaseTitle, diseaseName)) {
                continue;
            }

            if (!matchesTab(tabpos, item)) {
                continue;
            }

            // 入组时间
            if (!isInDateRange(item.joinDate)) {
                continue;
            }
            too.add(item);
        }

        // Filtering also updates the header count, so each call to this method rewrites the "共N人"
        // text.
        patientCount = too.size();
        dropDownView.setTextContent("共" + too.size() + "人");

        return too;
    }

    /**
     * Runs a linear insertion into each of the four lists, so building them costs O(n²) for n
     * patients. Equal keys put the newer patient in front of the older ones.
     */
    private void insertSorted(PatientWithFilte patient) {
        // 使用日期时间的排序
        boolean inserted = false;
        int i = 0;
        // 从前到后插入
        for (PatientWithFilte single : joinDateSorted) {
            // Stops at the first element whose key is not greater than the new one. For example,
            // inserting 3 into [5, 3, 1] stops at index 1 and gives [5, 3(new), 3, 1].
            if (single.joinDate.compareTo(patient.joinDate) <= 0) {
                // The loop breaks right after the add, so the for-each iterator is never advanced
                // over a modified list and no ConcurrentModificationException is thrown.
                joinDateSorted.add(i, patient);
                inserted = true;
                break;
            }
            i++;
        }
        // Nothing was less than or equal, so the patient has the smallest key and goes at the
        // tail; this also covers the empty list.
        if (!inserted) {
            joinDateSorted.add(patient);
        }

        i = 0;
        inserted = false;
        // 使用服务费用的排序
        // 从前到后插入
        for (PatientWithFilte single : orderMoneySorted) {
            if (single.orderMoney <= patient.orderMoney) {
                orderMoneySorted.add(i, patient);
                inserted = true;
                break;
            }
            i++;
        }
        if (!inserted) {
            orderMoneySorted.add(patient);
        }

        i = 0;
        inserted = false;
        // 使用预警次数的排序
        // 从前到后插入
        for (PatientWithFilte single : alertCountSorted) {
            if (single.alertCount <= patient.alertCount) {
                alertCountSorted.add(i, patient);
                inserted = true;
                break;
            }
            i++;
        }
        if (!inserted) {
            alertCountSorted.add(patient);
        }

        i = 0;
        inserted = false;
        // 使用年龄的排序
        // 从前到后插入
        for (PatientWithFilte single : ageSorted) {
            if (single.age <= patient.age) {
                ageSorted.add(i, patient);
                inserted = true;
                break;
            }
            i++;
        }
        if (!inserted) {
            ageSorted.add(patient);
        }
	}

    /**
     * Maps the selected tab id to a membership test; any id outside -1 to 4 matches nobody. Tabs
     * 0, 1 and 3 call equals on rootTypeCode, so a null rootTypeCode throws NullPointerException
     * for those tabs.
     */
    private boolean matchesTab(int slectedTab, PatientWithFilte pateient) {
        if (slectedTab == -1) {
            // 什么都不选
            return true;
        } else if (slectedTab == 0) {
            // 普通会员
            if (pateient.blocId == 0 && !pateient.rootTypeCode.equals("JTTC")
                    && (pateient.classify == 2 || pateient.classify == 4)) {
                return true;
            } else {
                return false;
            }
        } else if (slectedTab == 1) {
            if (pateient.classify == 3 && !pateient.rootTypeCode.equals("JTTC")) {
                return true;
            } else {
                return false;
            }
        } else if (slectedTab == 3) {
            // 集团会员
            if (pateient.blocId != 0 && pateient.rootTypeCode.equals("JTTC")
                    && (pateient.classify == 2 || pateient.classify == 3 || pateient.classify == 4)) {
                return true;
            } else {
                return false;
            }
        } else if (slectedTab == 2) {
            // 在关注里面选择
            if (pateient.attentionStatus == 1) {
                return true;
            } else {
                return false;
            }
        } else if (slectedTab == 4) {
            // 单次咨询
            if (pateient.classify == 5) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * An empty or null filter accepts every value. Otherwise TextUtils.equals needs an exact,
     * null-safe match.
     */
    private boolean matchesText(String productName, String filterName) {
        if (TextUtils.isEmpty(filterName)) {
            return true;
        }
        if (TextUtils.equals(productName, filterName)) {
            return true;
        }
        return false;
    }

    /**
     * The old pair is removed only when both fragments exist, and then a new pair is built from
     * the current patients. commitAllowingStateLoss lets the transaction run after the state has
     * been saved, at the cost of that change not being restored.
     */
    private void setupFilterFragments() {
        hideLoading();
        if (indexFragment != null && filterFragment != null) {
            getFragmentManager().beginTransaction()
                    .remove(indexFragment)
                    .remove(filterFragment)
                    .commitAllowingStateLoss();
        }
        // The index fragment gets the full unfiltered list; later filtering goes through
        // setPatients in switchFilterContent.
        indexFragment = PatientIndexFragment.newInstance(patients);
        filterFragment = new PatientFilteFagment();
        getFragmentManager().beginTransaction()
                .add(R.id.patientFilteView, indexFragment)
                .add(R.id.patientFilteView, filterFragment)
                .hide(filterFragment)
                .show(indexFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Runs off the UI thread from initData and on it from the list subscription, so the header is
     * built through runOnUiThread. The sorted lists are recreated on each call so that a rebuild
     * does not add every patient twice.
     */
    private void buildFilterOptions() {
        joinDateSorted = new LinkedList<>();
        orderMoneySorted = new LinkedList<>();
        alertCountSorted = new LinkedList<>();
        ageSorted = new LinkedList<>();
        // 所有服务名称的集合
        productNames.clear();
        // 所有团队名称的集合
        teamNames.clear();
        // 所有疾病类型的集合
        diseaseNames.clear();
        // The "all" entry sits at index 0 of each option list, ahead of the names collected below.
        productNames.add("全部服务");
        teamNames.add("全部团队");
        diseaseNames.add("全部疾病");

        for (PatientWithFilte patient : patients) {
            String productName = patient.productName;
            String teamName = patient.teamName;
            String diseaseName = patient.diseaseTitle;
            // Empty names and names already present are skipped, so each option appears once, in
            // the order the names first show up.
            if (!productNames.contains(productName)
                    && !TextUtils.isEmpty(productName)) {
                productNames.add(productName);
            }

            if (!teamNames.contains(teamName)
                    && !TextUtils.isEmpty(teamName)) {
                teamNames.add(teamName);

            }

            if (!diseaseNames.contains(diseaseName)
                    && !TextUtils.isEmpty(diseaseName)) {
                diseaseNames.add(diseaseName);
            }

            insertSorted(patient);
        }
        // When getActivity() returns null, the header and fragments are not built.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupFilterMenu();
                }
            });
        }
    }

    /**
     * "defulat" is the sort key used for the unsorted view, and the spelling must match the key
     * exactly. This method needs setupFilterFragments to have run first, because it uses
     * indexFragment and filterFragment directly.
     */
    private void switchFilterContent() {
        if (TextUtils.equals("defulat", FilterState.getInstance().sortKey)) {
            getFragmentManager().beginTransaction().hide(filterFragment).show(indexFragment).commit();
            // The default view always filters the full list, which keeps the list order rather
            // than a sorted order.
            List<PatientWithFilte> filterPatients = filterPatients(patients);
            indexFragment.setPatients(filterPatients);
        } else {
            getFragmentManager().beginTransaction().hide(indexFragment).show(filterFragment).commit();
            applySort(FilterState.getInstance().sortKey);
        }
        updateFilterIndicator();
    }

    /**
     * The indicator is off only when no sort, doctor, selected position or join-date bound is set.
     * The product, team and disease choices are not checked here.
     */
    private void updateFilterIndicator() {
        if (TextUtils.equals("defulat", FilterState.getInstance().sortKey)
                && -1 == FilterState.getInstance().doctorId
                && FilterState.getInstance().selectedPos == 0
                && FilterState.getInstance().joinStartDate == null
                && FilterState.getInstance().joinEndDate == null) {
            dropDownView.setMenuIndicateTagSelect(false);
        } else {
            dropDownView.setMenuIndicateTagSelect(true);
        }
    }

    /**
     * Both bounds are formatted as "yyyy-MM-dd" and compared with joinDate as strings, so the
     * check is correct only when joinDate starts in the same zero-padded form. A null bound
     * becomes an empty string, and that side is then skipped.
     */
    private boolean isInDateRange(String joinDate) {
        boolean startOk = true;
        boolean endOk = true;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String startDate = "";
        String endDate = "";
        if (FilterState.getInstance().joinStartDate != null) {
            startDate = simpleDateFormat.format(FilterState.getInstance().joinStartDate);
        }
        if (FilterState.getInstance().joinEndDate != null) {
            endDate = simpleDateFormat.format(FilterState.getInstance().joinEndDate);
        }
        if (!TextUtils.isEmpty(startDate)) {
            // Lexicographic comparison of zero-padded year-month-day strings gives chronological
            // order, and both bounds are inclusive.
            if (joinDate.compareTo(startDate) < 0) {
                startOk = false;
            }
        }
        if (!TextUtils.isEmpty(endDate)) {
            if (joinDate.compareTo(endDate) > 0) {
                endOk = false;
            }
        }
        return startOk & endOk;
    }

    /**
     * A key that matches no case leaves the filter fragment's contents unchanged. "aletCount" must
     * match the sort key exactly as spelled.
     */
    private void applySort(String sortKey) {
        switch (sortKey) {
            case "joinDate":
                filterFragment.setPatients(filterPatients(joinDateSorted));
                break;
            case "orderMoney":
                filterFragment.setPatients(filterPatients(orderMoneySorted));
                break;
            case "aletCount":
                filterFragment.setPatients(filterPatients(alertCountSorted));
                break;
            case "age":
                filterFragment.setPatients(filterPatients(ageSorted));
                break;
        }
    }

    @Override
    protected void initView() {
        headBar.setRightImageView(R.drawable.ic_search_white);
        headBar.setTitle("用户列表");
        headBar.refresh();
    }

    @Override
    protected void initData() {
        showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker thread gets its own looper before the cache is read; the looper is
                // quit once the options are built, so Looper.loop() returns.
                Looper.prepare();
                /**从缓存中取数据*/
                List<PatientWithFilte> users = PatientFilterCache.getInstance().getPatients();
                // With no cached data, nothing is built and the loading view stays up until a
                // PatientListHolder event arrives. Copying the cache result keeps later changes to
                // patients out of the cached list.
                if (users != null) {
                    patients = new ArrayList<>(users);
                    /**有数据 更新界面*/
                    buildFilterOptions();
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_patitent_filte;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void onHeadRightClick() {
        super.onHeadRightClick();
        Navigator.startSearchPatientDefault(context);
    }

    /**
     * Must run on the UI thread because it creates views. It resets the header count to the full
     * list and ends by recreating the child fragments.
     */
    public void setupFilterMenu() {
        hideLoading();
        List<TabItem> tabs = new ArrayList<>();
        VerticalListView productView = new VerticalListView(getContext());
        productView.setContentOnClickListener(this);
        // The type values 0 to 3 given to the four menu views follow the order in which their tabs
        // are added below.
        productView.setItemsWithType(productNames, 0);
        VerticalListView teamView = new VerticalListView(getContext());
        teamView.setContentOnClickListener(this);
        teamView.setItemsWithType(teamNames, 1);
        VerticalListView diseaseView = new VerticalListView(getContext());
        diseaseView.setContentOnClickListener(this);
        diseaseView.setItemsWithType(diseaseNames, 2);
        List<String> firstOption = new ArrayList<>();
        // The combined tab offers all five member groups only when showAll is set; otherwise it
        // offers just the "following" option.
        if (FilterState.getInstance().showAll) {
            firstOption.add("套餐用户");
            firstOption.add("免费用户");
            firstOption.add("我关注的");
            firstOption.add("集团用户");
            firstOption.add("单次咨询");
        } else {
            firstOption.add("我关注的");
        }
        List<String> secondOption = new ArrayList<>();
        secondOption.add("按入组时间先后顺序");
        secondOption.add("按服务费用从高到低");
        secondOption.add("按预警次数从多到少");
        secondOption.add("按年龄从高到低");
        ComBoListView filterView = new ComBoListView(getContext());
        filterView.setContentOnClickListener(this);
        filterView.setData(firstOption, secondOption, 3);

        TabItem tabOne = new TabItem("服务", productView);
        TabItem tabTwo = new TabItem("团队", teamView);
        TabItem tabThree = new TabItem("疾病", diseaseView);
        TabItem tabFour = new TabItem("筛选", filterView);
        tabs.add(tabOne);
        tabs.add(tabTwo);
        tabs.add(tabThree);
        tabs.add(tabFour);
        FilterTabSource menuTabData = new FilterTabSource(tabs);
        dropDownView.setMenuTabAdapter(menuTabData);
        // A tap outside the open menu closes it and refreshes the indicator, but it does not apply
        // the choices itself.
        dropDownView.getFrameLayoutContent().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dropDownView.dismissFilter();
                updateFilterIndicator();
            }
        });
        dropDownView.setFilterListening(this);
        patientCount = patients.size();
        dropDownView.setTextContent("共" + patients.size() + "人");

        setupFilterFragments();
    }

    /**
     * Hides the menu while data loads; hideLoading reverses both views.
     */
    public void showLoading() {
        layoutLoading.setVisibility(View.VISIBLE);
        dropDownView.setVisibility(View.GONE);
    }

    public void hideLoading() {
        layoutLoading.setVisibility(View.GONE);
        dropDownView.setVisibility(View.VISIBLE);
    }

    /**
     * The override does not call super, so this fragment writes nothing into the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {

    }

    @Override
    public void onPause() {
        super.onPause();
        if (patientListSubscription != null && !patientListSubscription.isUnsubscribed()) {
            patientListSubscription.unsubscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any earlier subscriptions are cancelled before new ones are made, so a resume after a
        // pause never leaves two live subscriptions of the same kind.
        if (patientListSubscription != null && !patientListSubscription.isUnsubscribed()) {
            patientListSubscription.unsubscribe();
        }
        if (patientUpdateSubscription != null && !patientUpdateSubscription.isUnsubscribed()) {
            patientUpdateSubscription.unsubscribe();
        }
        patientUpdateSubscription = RxBus.getInstance().observe(PatientHolder.class)
                .map(new Func1<PatientHolder, PatientWithFilte>() {
                    @Override
                    public PatientWithFilte call(PatientHolder holder) {
                        return holder.patient;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PatientWithFilte>() {
                    @Override
                    public void call(PatientWithFilte patient) {
                        // contains and remove rely on PatientWithFilte.equals, and the re-added
                        // object moves to the end of the list. The sorted lists are not touched
                        // here.
                        if (patients != null && patients.contains(patient)) {
                            patients.remove(patient);
                            patients.add(patient);
                            // The count is adjusted only when groupId is 1: an attentionStatus of
                            // 2 lowers it by one, and any other value raises it by one.
                            if (FilterState.getInstance().groupId == 1) {
                                if (patient.attentionStatus == 2) {
                                    patientCount--;
                                    dropDownView.setTextContent("共" + patientCount + "人");
                                } else {
                                    patientCount++;
                                    dropDownView.setTextContent("共" + patientCount + "人");
                                }
                            }
                        }
                    }
                });
        patientListSubscription = RxBus.getInstance().observe(PatientListHolder.class)
                .map(new Func1<PatientListHolder, List<PatientWithFilte>>() {
                    @Override
                    public List<PatientWithFilte> call(PatientListHolder holder) {
                        return holder.patients;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The toast is posted to the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show("加载用户列表失败");
                            }
                        });
                    }
                })
                .subscribe(new Action1<List<PatientWithFilte>>() {
                    @Override
                    public void call(List<PatientWithFilte> list) {
                        // A null event keeps the previous list, but the options and fragments are
                        // still rebuilt from it.
                        if (list != null) {
                            patients = list;
                        }
                        /**有数据 更新界面*/
                        buildFilterOptions();
                    }
                }, new Action1<Throwable>() {
                    // Passing an error handler stops RxJava from raising
                    // OnErrorNotImplementedException when the stream fails.
                    @Override
                    public void call(Throwable throwable) {
                        // Already reported in doOnError.
                    }
                });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDismiss() {
        // Runs every time the menu closes, so a closed menu always shows content that matches the
        // current FilterState.
        switchFilterContent();
    }

    @Override
    public void refresh() {
        // Only closes the menu; the filtering and fragment switch come from whatever DropDownView
        // does when it is dismissed.
        dropDownView.dismissFilter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both subscriptions are cancelled here because onPause only cancels the list
        // subscription.
        if (patientListSubscription != null && !patientListSubscription.isUnsubscribed()) {
            patientListSubscription.unsubscribe();
        }
        if (patientUpdateSubscription != null && !patientUpdateSubscription.isUnsubscribed()) {
            patientUpdateSubscription.unsubscribe();
        }
    }
}
