/*
 * Shows a patient list with a four-tab drop-down filter for service, team, disease, and status and
 * sort, and switches between an index list and a sorted, filtered list. initData reads cached
 * patients on a worker thread and posts them on RxBus. The list subscription keeps paid or free
 * patients depending on FilterState.hasDefaultItem, then buildFilterOptions collects the tab
 * options and fills four presorted lists, and showDropDownMenu builds the tabs and the two
 * fragments. When the menu closes or asks for a refresh, switchFragment reads the shared
 * FilterState singleton and either filters allPatients into the index fragment or filters one
 * presorted list into the filter fragment.
 */
package com.lorletor.doctor.patient.contact;

import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.event.PatientHolder;
import com.lorletor.doctor.event.PatientListHolder;
import com.lorletor.doctor.event.RxBus;
import com.lorletor.doctor.patient.cache.PatientFilterCache;
import com.lorletor.doctor.patient.callback.PatientFilterCallback;
import com.lorletor.doctor.patient.filteView.ComBoListView;
import com.lorletor.doctor.patient.filteView.DropDownView;
import com.lorletor.doctor.patient.filteView.FilterState;
import com.lorletor.doctor.patient.filteView.FilterTabSource;
import com.lorletor.doctor.patient.filteView.SearchPopup;
import com.lorletor.doctor.patient.filteView.TabItem;
import com.lorletor.doctor.patient.filteView.VerticalListView;
import com.lorletor.doctor.patient.filteView.callback.FilterRefreshListener;
import com.lorletor.doctor.patient.fragment.PatientFilteFagment;
import com.lorletor.doctor.patient.model.PatientWithFilte;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class PatientFilteActivity extends BaseActivity implements DropDownView.FilterListener, FilterRefreshListener {
    @ViewId(R.id.drop_down_view)
    private DropDownView       dropDownView;
    @ViewId(R.id.layout_loading)
    private LinearLayout       layoutLoading;
    private Subscription       patientListSubscription;
    private Subscription       patientUpdateSubscription;
    /**
     * Option lists for the first three tabs; buildFilterOptions replaces them, with an "all" label
     * at index 0 followed by distinct non-empty values in first-seen order.
     */
    private List<String>       productNames  = new ArrayList<>();
    private List<String>       teamNames     = new ArrayList<>();
    private List<String>       diseaseTitles = new ArrayList<>();
    /**
     * Patients kept after the payment-type check in the list subscription; null until the first
     * PatientListHolder arrives, and passed as is to the search popup.
     */
    private List<PatientWithFilte> allPatients;
    private PatientIndexFragment   indexFragment;
    private PatientFilteFagment    filterFragment;
    private SearchPopup            filterPopup;
    /**
     * Number shown in the "共N人" label; set from the last filter result or the full list, and moved
     * by one on attention updates.
     */
    private int                patientCount;
    /**
     * Each of these four lists holds every patient in allPatients, kept in descending order of its
     * key by insertSorted, so applySort only has to filter, never sort.
     */
    private LinkedList<PatientWithFilte> sortedByJoinDate;
    private LinkedList<PatientWithFilte> sortedByOrderMoney;
    private LinkedList<PatientWithFilte> sortedByAlertCount;
    private LinkedList<PatientWithFilte> sortedByAge;

    /**
     * Keeps the patients that pass all six checks against the current FilterState, updates the
     * count label and hands the result to callback. Because observeOn(mainThread) comes before
     * map, both the filtering and the callback run on the main thread. Input order is preserved,
     * so a presorted list stays sorted, and the returned list is the same instance the map fills.
     */
    private List<PatientWithFilte> filterPatients(List<PatientWithFilte> patients, @NonNull final PatientFilterCallback callback) {
        List<PatientWithFilte> filtered = new ArrayList<>();
        Observable.just(patients).observeOn(AndroidSchedulers.mainThread()).subscribeOn(rx.schedulers.Schedulers.io()).map(new Func1<List<PatientWithFilte>, List<PatientWithFilte>>() {
            @Override public List<PatientWithFilte> call(List<PatientWithFilte> patientWithFilte1s) {
                // An empty text filter or a statusId or groupId of zero or below lets every
                // patient pass that check.
                String productName = FilterState.getInstance().firstFilter;
                String teamName = FilterState.getInstance().secondFilter;
                String diseaseTitle = FilterState.getInstance().thirdFilter;
                int priceValue = FilterState.getInstance().statusId;
                int pullValue = FilterState.getInstance().groupId;
                for (PatientWithFilte patientWithFilte : patients) {
                    if (!PatientFilteActivity.this.matchesText(patientWithFilte.productName, productName)) {
                        continue;
                    }
                    if (!PatientFilteActivity.this.matchesText(patientWithFilte.teamName, teamName)) {
                        continue;
                    }
                    if (!PatientFilteActivity.this.matchesText(patientWithFilte.diseaseTitle, diseaseTitle)) {
                        continue;
                    }
                    if (!PatientFilteActivity.this.isUnsetOrEqual(patientWithFilte.paymentType, priceValue)) {
                        continue;
                    }
                    if (!PatientFilteActivity.this.isUnsetOrEqual(patientWithFilte.attentionStatus, pullValue)) {
                        continue;
                    }
                    if (!PatientFilteActivity.this.isInDateRange(patientWithFilte.joinDate)) {
                        continue;
                    }
                    filtered.add(patientWithFilte);
                }
                return filtered;
            }
        }).subscribe(new Action1<List<PatientWithFilte>>() {
            @Override public void call(List<PatientWithFilte> patientWithFilte) {
                // The label is taken from the same list the callback receives, so the count always
                // matches what is shown.
                patientCount = filtered.size();
                dropDownView.setTextContent("共" + patientCount + "人");
                callback.onPatientsFiltered(patientWithFilte);
            }
        });
        return filtered;
    }
    
    /**
     * Inserts patient into each list before the first element whose key is less than or equal to
     * its own, so each list stays in descending order and a newcomer goes ahead of equal keys.
     * Example: ages 60, 45, 30 plus a new 45 gives 60, 45 (new), 45, 30; a value below all others
     * falls through and is appended. Each insert is a linear scan, so building n patients costs
     * O(n²).
     */
    private void insertSorted(PatientWithFilte patient) {
        boolean notAdded = true;
        int index = 0;
        for (PatientWithFilte target : sortedByJoinDate) {
            // joinDate is compared as a string, so newest-first order holds only while all dates
            // share one zero-padded format.
            if (target.joinDate.compareTo(patient.joinDate) <= 0) {
                sortedByJoinDate.add(index, patient);
                notAdded = false;
                break;
            }
            index++;
        }
        if (notAdded) {
            sortedByJoinDate.add(patient);
        }
        index = 0;
        notAdded = true;
        for (PatientWithFilte target : sortedByOrderMoney) {
            if (target.orderMoney <= patient.orderMoney) {
                sortedByOrderMoney.add(index, patient);
                notAdded = false;
                break;
            }
            index++;
        }
        if (notAdded) {
            sortedByOrderMoney.add(patient);
        }
        index = 0;
        notAdded = true;
        for (PatientWithFilte target : sortedByAlertCount) {
            if (target.alertCount <= patient.alertCount) {
                sortedByAlertCount.add(index, patient);
                notAdded = false;
                break;
            }
            index++;
        }
        if (notAdded) {
            sortedByAlertCount.add(patient);
        }
        index = 0;
        notAdded = true;
        for (PatientWithFilte target : sortedByAge) {
            if (target.age <= patient.age) {
                sortedByAge.add(index, patient);
                notAdded = false;
                break;
            }
            index++;
        }
        if (notAdded) {
            sortedByAge.add(patient);
        }
    }
    
    /**
     * A filter of zero or below means unset and accepts any value; filter 2 accepts only value 2,
     * while filter 0 accepts 1, 2 or anything else.
     */
    private boolean isUnsetOrEqual(int value, int filter) {
        return filter <= 0 || value == filter;
    }
    
    /**
     * Both bounds are formatted as yyyy-MM-dd and compared with date as strings, inclusive at each
     * end. A null bound stays empty and is skipped, so with neither bound set every date passes. A
     * new formatter is built on each call, so once per patient during filtering.
     */
    private boolean isInDateRange(String date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String startDate = "";
        String endDate = "";
        if (FilterState.getInstance().joinStartDate != null) {
            startDate = formatter.format(FilterState.getInstance().joinStartDate);
        }
        if (FilterState.getInstance().joinEndDate != null) {
            endDate = formatter.format(FilterState.getInstance().joinEndDate);
        }
        // The non-short-circuit & evaluates both checks; the result is true only when date is
        // neither before the start nor after the end.
        return !(!TextUtils.isEmpty(startDate) && date.compareTo(startDate) < 0)
               & !(!TextUtils.isEmpty(endDate) && date.compareTo(endDate) > 0);
    }
    
    /**
     * An empty filter matches any value, null included; otherwise the match is exact and
     * case-sensitive.
     */
    private boolean matchesText(String value, String filter) {
        return TextUtils.isEmpty(filter) || TextUtils.equals(value, filter);
    }
    
    /**
     * Picks the presorted list named by sortKey, filters it and shows the result in
     * filterFragment; a key outside the four cases does nothing and leaves filterFragment's list
     * unchanged.
     */
    private void applySort(String sortKey) {
        switch (sortKey) {
            case "joinDate": {
                filterPatients(sortedByJoinDate, new PatientFilterCallback() {
                    @Override public void onPatientsFiltered(List<PatientWithFilte> patients) {
                        filterFragment.setPatients(patients);
                    }
                });
                break;
            }
            case "orderMoney": {
                filterPatients(sortedByOrderMoney, new PatientFilterCallback() {
                    @Override public void onPatientsFiltered(List<PatientWithFilte> patients) {
                        filterFragment.setPatients(patients);
                    }
                });
                break;
            }
            case "aletCount": {
                filterPatients(sortedByAlertCount, new PatientFilterCallback() {
                    @Override public void onPatientsFiltered(List<PatientWithFilte> patients) {
                        filterFragment.setPatients(patients);
                    }
                });
                break;
            }
            case "age": {
                filterPatients(sortedByAge, new PatientFilterCallback() {
                    @Override public void onPatientsFiltered(List<PatientWithFilte> patients) {
                        filterFragment.setPatients(patients);
                    }
                });
                break;
            }
        }
    }
    
    /**
     * Subscribes to the two RxBus event types; onDestroy cancels both Subscriptions.
     */
    private void subscribeEvents() {
        patientUpdateSubscription = RxBus.getInstance()
                                         .observe(PatientHolder.class)
                                         .map(new Func1<PatientHolder, PatientWithFilte>() {
                                             @Override public PatientWithFilte call(PatientHolder holder) {
                                                 return holder.patient;
                                             }
                                         })
                                         .subscribeOn(rx.schedulers.Schedulers.io())
                                         .observeOn(AndroidSchedulers.mainThread())
                                         .subscribe(new Action1<PatientWithFilte>() {
                                             @Override public void call(PatientWithFilte patientWithFilte) {
                                                 // Only patients already in allPatients, compared
                                                 // with equals, are handled; removing and re-adding
                                                 // moves the updated object to the end so the list
                                                 // holds the new instance.
                                                 if (allPatients != null && allPatients.contains(patientWithFilte)) {
                                                     allPatients.remove(patientWithFilte);
                                                     allPatients.add(patientWithFilte);
                                                     // With groupId 1 selected, an update to
                                                     // attentionStatus 2 lowers the shown count by one
                                                     // and any other status raises it; a count of 12
                                                     // becomes 11 or 13. Other groupId values leave the
                                                     // label alone.
                                                     if (FilterState.getInstance().groupId == 1) {
                                                         if (patientWithFilte.attentionStatus == 2) {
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
        patientListSubscription = RxBus.getInstance()
                                       .observe(PatientListHolder.class)
                                       .map(new Func1<PatientListHolder, List<PatientWithFilte>>() {
                                           @Override public List<PatientWithFilte> call(PatientListHolder holder) {
                                               return holder.patients;
                                           }
                                       })
                                       .subscribeOn(rx.schedulers.Schedulers.io())
                                       .observeOn(AndroidSchedulers.mainThread())
                                       .doOnError(new Action1<Throwable>() {
                                           @Override public void call(Throwable throwable) {
                                               runOnUiThread(new Runnable() {
                                                   @Override public void run() {
                                                       hideLoading();
                                                       ToastUtil.show("加载用户列表失败");
                                                   }
                                               });
                                           }
                                       })
                                       .subscribe(new Action1<List<PatientWithFilte>>() {
                                           @Override public void call(List<PatientWithFilte> patientWithFilte1s) {
                                               // allPatients is replaced on every list event; a
                                               // null list leaves it empty, so buildFilterOptions
                                               // still runs and shows a count of 0.
                                               allPatients = new ArrayList<PatientWithFilte>();
                                               if (patientWithFilte1s != null) {
                                                   for (PatientWithFilte patientWithFilte : patientWithFilte1s) {
                                                       //收费用户
                                                       if (FilterState.getInstance().hasDefaultItem && patientWithFilte.paymentType == 2) {
                                                           allPatients.add(patientWithFilte);
                                                           //免费用户
                                                       } else if (!FilterState.getInstance().hasDefaultItem && patientWithFilte.paymentType == 1) {
                                                           allPatients.add(patientWithFilte);
                                                       }
                                                   }
                                                   // A popup already built holds the previous list, so
                                                   // it is given the new one.
                                                   if (filterPopup != null) {
                                                       filterPopup.setPatients(allPatients);
                                                   }
                                               }
                                               buildFilterOptions();
                                           }
                                       }, new Action1<Throwable>() {
                                           @Override public void call(Throwable throwable) {
                                               // Already reported in doOnError.
                                           }
                                       });
    }
    
    /**
     * Hides the loading view and replaces any earlier pair of fragments with a fresh index
     * fragment built from allPatients and a hidden filter fragment, so the index list shows first.
     * commitAllowingStateLoss keeps the commit from throwing if the activity state was already
     * saved.
     */
    private void setupFragments() {
        hideLoading();
        if (indexFragment != null && filterFragment != null) {
            getSupportFragmentManager().beginTransaction()
               .remove(indexFragment)
               .remove(filterFragment)
               .commitAllowingStateLoss();
        }
        indexFragment = PatientIndexFragment.newInstance(allPatients);
        filterFragment = new PatientFilteFagment();
        getSupportFragmentManager().beginTransaction()
           .add(R.id.patientFilteView, indexFragment)
           .add(R.id.patientFilteView, filterFragment)
           .hide(filterFragment)
           .show(indexFragment)
           .commitAllowingStateLoss();
    }
    
    /**
     * Rebuilds the tab options and the four sorted lists from scratch, then shows the menu;
     * allPatients must be set before this runs.
     */
    private void buildFilterOptions() {
        sortedByJoinDate = new LinkedList<>();
        sortedByOrderMoney = new LinkedList<>();
        sortedByAlertCount = new LinkedList<>();
        sortedByAge = new LinkedList<>();
        productNames = new ArrayList<>();
        teamNames = new ArrayList<>();
        diseaseTitles = new ArrayList<>();
        productNames.add("全部服务");
        teamNames.add("全部团队");
        diseaseTitles.add("全部疾病");
        for (PatientWithFilte patientWithFilte : allPatients) {
            String productName = patientWithFilte.productName;
            String teamName = patientWithFilte.teamName;
            String disease = patientWithFilte.diseaseTitle;
            // Duplicates and empty or null names are skipped, so each option appears once.
            if (!productNames.contains(productName) && !TextUtils.isEmpty(productName)) {
                productNames.add(productName);
            }
            if (!teamNames.contains(teamName) && !TextUtils.isEmpty(teamName)) {
                teamNames.add(teamName);
            }
            if (!diseaseTitles.contains(disease) && !TextUtils.isEmpty(disease)) {
                diseaseTitles.add(disease);
            }
            insertSorted(patientWithFilte);
        }
        // Schedules showDropDownMenu on the main thread.
        Observable.just("").subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override public void call(String s) {
                showDropDownMenu();
            }
        });
    }
    
    /**
     * Builds the four tabs; the numbers 0 to 3 passed to the list views are the tab types. The
     * status items depend on FilterState.showAll and the fee sort item on hasDefaultItem, so the
     * position of each later sort item shifts with that flag. The count is reset to the whole
     * list, and then the fragments are recreated.
     */
    private void showDropDownMenu() {
        List<TabItem> items = new ArrayList<>();

        VerticalListView listView1 = new VerticalListView(this);
        listView1.setContentOnClickListener(this);
        listView1.setItemsWithType(productNames, 0);
        VerticalListView listView2 = new VerticalListView(this);
        listView2.setContentOnClickListener(this);
        listView2.setItemsWithType(teamNames, 1);
        VerticalListView listView3 = new VerticalListView(this);
        listView3.setContentOnClickListener(this);
        listView3.setItemsWithType(diseaseTitles, 2);
        List<String> statusItems = new ArrayList<>();
        if (FilterState.getInstance().showAll) {
            statusItems.add("收费用户");
            statusItems.add("免费用户");
            statusItems.add("我关注的");
        } else {
            statusItems.add("我关注的");
        }
        List<String> sortItems = new ArrayList<>();
        sortItems.add("按入组时间先后顺序");
        if (FilterState.getInstance().hasDefaultItem) {
            sortItems.add("按服务费用从高到低");
        }
        sortItems.add("按预警次数从多到少");
        sortItems.add("按年龄从高到低");
        ComBoListView listView4 = new ComBoListView(this);
        listView4.setContentOnClickListener(this);
        listView4.setData(statusItems, sortItems, 3);
        TabItem item1 = new TabItem("服务", listView1);
        TabItem item2 = new TabItem("团队", listView2);
        TabItem item3 = new TabItem("疾病", listView3);
        TabItem item4 = new TabItem("筛选", listView4);
        items.add(item1);
        items.add(item2);
        items.add(item3);
        items.add(item4);
        FilterTabSource filterTabSource = new FilterTabSource(items);
        dropDownView.setMenuTabAdapter(filterTabSource);
        // Tapping the area outside the options closes the menu.
        dropDownView.getFrameLayoutContent().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dropDownView.dismissFilter();
            }
        });
        // This activity receives onDismiss and refresh, and both call switchFragment.
        dropDownView.setFilterListening(this);
        patientCount = allPatients.size();
        dropDownView.setTextContent("共" + allPatients.size() + "人");
        setupFragments();
    }
    
    /**
     * Needs the fragments from setupFragments. With sortKey "defulat" it shows the index fragment
     * and fills it from allPatients in their current order. With any other key it shows the filter
     * fragment and lets applySort pick the presorted list. refreshTagState then runs on the
     * drop-down.
     */
    private void switchFragment() {
        if (TextUtils.equals("defulat", FilterState.getInstance().sortKey)) {
            getSupportFragmentManager().beginTransaction().hide(filterFragment).show(indexFragment).commit();
            filterPatients(allPatients, new PatientFilterCallback() {
                @Override public void onPatientsFiltered(List<PatientWithFilte> patients) {
                    indexFragment.setPatients(patients);
                }
            });
        } else {
            getSupportFragmentManager().beginTransaction().hide(indexFragment).show(filterFragment).commit();
            applySort(FilterState.getInstance().sortKey);
        }
        dropDownView.refreshTagState();
    }
    
    @Override protected int getContentLayoutId() {
        return R.layout.activity_patitent_filte;
    }
    
    @Override public void onClick(View v) {
    
    }
    
    /**
     * Resets the shared FilterState singleton that every filter here reads, and cancels both bus
     * subscriptions so events stop reaching this activity.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        FilterState.getInstance().reset();
        if (patientListSubscription != null && !patientListSubscription.isUnsubscribed()) {
            patientListSubscription.unsubscribe();
        }
        if (patientUpdateSubscription != null && !patientUpdateSubscription.isUnsubscribed()) {
            patientUpdateSubscription.unsubscribe();
        }
    }

    /**
     * The title follows hasDefaultItem, the same flag that selects paid or free patients in the
     * list subscription; the bus subscriptions are made here.
     */
    @Override protected void initView() {
        headBar.setRightImageView(R.drawable.ic_search_white);
        if (FilterState.getInstance().hasDefaultItem) {
            headBar.setTitle("收费用户");
        } else {
            headBar.setTitle("随访用户");
        }
        subscribeEvents();
    }
    
    @Override protected boolean isHeadBarEnabled() {
        return true;
    }
    
    /**
     * Reads the cache off the main thread. With patients, it shows the loading view and posts them
     * as a PatientListHolder, which the list subscription turns into the menu and fragments. With
     * null, it shows the loading view and posts nothing.
     */
    @Override protected void initData() {
        new Thread(new Runnable() {
            @Override public void run() {
                // Gives this thread its own Looper. It is quit before loop() below, so loop()
                // returns and the thread ends.
                Looper.prepare();
                List<PatientWithFilte> patients = PatientFilterCache.getInstance().getPatients();
                // The loading view is a view, so it is shown on the UI thread.
                if (patients != null) {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            showLoading();
                        }
                    });
                    RxBus.getInstance().postDelayed2(new PatientListHolder(patients));
                } else {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            showLoading();
                        }
                    });
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    /**
     * The popup is built once, with allPatients as it is at the first click; later list events
     * hand it new lists through setPatients.
     */
    @Override protected void onHeadRightClick() {
        super.onHeadRightClick();
        if (filterPopup == null) {
            filterPopup = new SearchPopup(this, allPatients, staffId);
        }
        filterPopup.showAtLocation(headBar, Gravity.CENTER, 0, 0);
    }
    
    /**
     * Back first clears and closes an open search popup; only without one does it leave the
     * activity.
     */
    @Override public void onBackPressed() {
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.clearAndDismiss();
        } else {
            super.onBackPressed();
        }
    }
    
    @Override public void onDismiss() {
        switchFragment();
    }
    
    /**
     * Closes the drop-down first, then applies the current FilterState the same way onDismiss
     * does.
     */
    @Override public void refresh() {
        dropDownView.dismissFilter();
        switchFragment();
    }
    
    public void showLoading() {
        layoutLoading.setVisibility(View.VISIBLE);
    }
    
    public void hideLoading() {
        layoutLoading.setVisibility(View.GONE);
    }
}
