/*
 * Shows the user's bills in a list fragment and swaps in a detail fragment for one BillItem.
 * showBillDetail is public and takes the chosen BillItem, replacing any earlier detail fragment
 * with a new one. goBack serves both the head bar's left button and the back key: it returns from
 * the detail to the list, or else falls back to the base activity's left-button handling.
 */
package com.lorletor.doctor.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.mine.fragment.BillDetailFragment;
import com.lorletor.doctor.mine.fragment.BillsFragment;
import com.lorletor.doctor.mine.model.BillItem;

@SuppressLint("SimpleDateFormat")
public class BillsActivity extends BaseActivity {
    private BillsFragment billsFragment;
    private BillDetailFragment billDetailFragment;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_bills;
    }

    @Override
    public void initView() {
        headBar.setTitle(getString(R.string.titile_mybills));
        billsFragment = new BillsFragment();
        fragmentManager.beginTransaction().add(R.id.fl_root, billsFragment).show(billsFragment).commitAllowingStateLoss();
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return true;
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onHeadLeftClick() {
        goBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack(); // 处理返回按钮

            // Back is consumed here; goBack decides whether the activity closes.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        // A detail that exists and is visible is hidden, and the list is shown again with its
        // title; a hidden detail, or none at all, leads to the base handling.
        if (billDetailFragment != null) {
            if (!billDetailFragment.isHidden()) {
                fragmentManager.beginTransaction().hide(billDetailFragment).show(billsFragment).commitAllowingStateLoss();
                headBar.setTitle(getString(R.string.titile_mybills));
            } else {
                super.onHeadLeftClick();
            }
            return;
        }
        super.onHeadLeftClick();
    }

    public void showBillDetail(BillItem billItem) {
        // Removing the old detail is wrapped so that a failure there is printed, and the new
        // detail is still built in finally.
        try {
            if (billDetailFragment != null)
                fragmentManager.beginTransaction().remove(billDetailFragment).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            headBar.setTitle(getString(R.string.titile_billDetail));
            billDetailFragment = new BillDetailFragment();
            Bundle bundle = new Bundle();
            // The bill reaches the fragment as a Serializable argument under the key BillItem.
            bundle.putSerializable("BillItem", billItem);
            billDetailFragment.setArguments(bundle);
            // The list is hidden only while it is visible, so either branch ends with only the new
            // detail showing.
            if (billsFragment.isHidden())
                fragmentManager.beginTransaction().add(R.id.fl_root, billDetailFragment).show(billDetailFragment).commitAllowingStateLoss();
            else
                fragmentManager.beginTransaction().add(R.id.fl_root, billDetailFragment).show(billDetailFragment).hide(billsFragment).commitAllowingStateLoss();
        }
    }
}
