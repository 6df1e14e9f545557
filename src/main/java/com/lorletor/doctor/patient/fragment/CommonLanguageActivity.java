/*
 * Hosts the common-phrase screens as fragments in one container, R.id.fl_root. It switches between
 * a phrase list and a new/edit phrase form by hiding whichever fragment is showing, then showing
 * the target, which is added on first use. Each fragment is created lazily and kept afterwards, so
 * later switches only toggle visibility and push fresh data into the existing instance.
 * shownFragment records the visible fragment and is updated after every switch, so the next
 * transaction hides the right one. The fragments call back into showEditLanguage, showNewLanguage
 * and the list methods to move between screens.
 */
package com.lorletor.doctor.patient.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.patient.model.CommonLanguage;

public class CommonLanguageActivity extends BaseActivity {

    /**
     * Set to an unattached placeholder in initView so the first hide() in a transaction has a
     * target; every show method then replaces it with a real fragment.
     */
    Fragment shownFragment;
    CommonLanguageFragment commonLanguageFragment;
    NewCommonLanguageFragment newLanguageFragment;

    public void showEditLanguage(CommonLanguage language) {
        if (newLanguageFragment == null){
            newLanguageFragment = new NewCommonLanguageFragment();
            // On first use the form is added to the container, and the phrase to edit is passed as
            // the "content" argument.
            getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).hide(shownFragment).add(R.id.fl_root, newLanguageFragment).show(newLanguageFragment).commit();
            Bundle bundle = new Bundle();
            bundle.putSerializable("content", language);
            newLanguageFragment.setArguments(bundle);
        } else {
            // When the form already exists, it is shown again and given the phrase through
            // setCommonLanguage instead of arguments.
            getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).hide(shownFragment).show(newLanguageFragment).commit();
            newLanguageFragment.setCommonLanguage(language);
        }
        shownFragment = newLanguageFragment;
    }

    /**
     * The phrase argument is applied only when the list already exists, where updateLanguage
     * replaces the entry with the same id in place; a freshly created list fetches its own data in
     * initData.
     */
    public void showLanguageList(CommonLanguage commonLanguage) {
        if (commonLanguageFragment == null){
            commonLanguageFragment = new CommonLanguageFragment();
            getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).hide(shownFragment).add(R.id.fl_root, commonLanguageFragment).show(commonLanguageFragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).hide(shownFragment).show(commonLanguageFragment).commit();
            commonLanguageFragment.updateLanguage(commonLanguage);
        }
        shownFragment = commonLanguageFragment;
    }

    /**
     * With reload true, an existing list is cleared and fetched again from the start; a new list
     * fetches on its own, so the flag only matters for an existing one.
     */
    public void showLanguageListAndReload(boolean reload) {
        if (commonLanguageFragment == null){
            commonLanguageFragment = new CommonLanguageFragment();
            getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).hide(shownFragment).add(R.id.fl_root, commonLanguageFragment).show(commonLanguageFragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).hide(shownFragment).show(commonLanguageFragment).commit();
            if (reload) {
                commonLanguageFragment.reloadLanguages();
            }
        }
        shownFragment = commonLanguageFragment;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_bills;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected void initView() {
        shownFragment = new Fragment();
        // After recreation the FragmentManager may already hold these fragments, so the references
        // are reattached to them and the visible one becomes shownFragment, rather than adding
        // duplicates.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CommonLanguageFragment) {
                commonLanguageFragment = (CommonLanguageFragment) fragment;
            } else if (fragment instanceof NewCommonLanguageFragment) {
                newLanguageFragment = (NewCommonLanguageFragment) fragment;
            } else {
                continue;
            }
            if (!fragment.isHidden()) {
                shownFragment = fragment;
            }
        }
        // When no list was restored, the list is added as the first screen without a reload.
        if (commonLanguageFragment == null) {
            showLanguageListAndReload(false);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    public void showNewLanguage() {
        if (newLanguageFragment == null){
            newLanguageFragment = new NewCommonLanguageFragment();
            getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).hide(shownFragment).add(R.id.fl_root, newLanguageFragment).show(newLanguageFragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).hide(shownFragment).show(newLanguageFragment).commit();
            // Null tells the reused form there is no phrase, as opposed to showEditLanguage, which
            // passes one.
            newLanguageFragment.setCommonLanguage(null);
        }
        shownFragment = newLanguageFragment;
    }
}
