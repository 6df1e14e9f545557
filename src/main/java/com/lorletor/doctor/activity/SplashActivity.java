/*
 * Runs the startup sequence behind a splash image and ends by opening either the main screen or
 * login. The checks run in order: permissions, network, a server notice, an update check, a
 * refresh of the logged-in user, and an optional advertisement. onResume starts the chain, and
 * each step calls the next from its callback: checkNetwork, checkNotice, proceedToNext,
 * checkAppUpdate, checkLogin, then navigateAfterSplash. Boolean fields are shared by callbacks and
 * timer threads, and they keep branches from running twice. mEnterPending lets only the first of
 * the notice timeout or the config response go on, and mAdShown makes the first home navigation
 * fetch an ad first. mAdTimer is a field so that back and destroy can stop the ad countdown.
 */
package com.lorletor.doctor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.PermissionsActivity;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.CacheHelper;
import com.lorletor.core.common.util.JsonUtil;
import com.lorletor.core.common.util.PermissionChecker;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.api.SystemApi;
import com.lorletor.doctor.common.api.UserApi;
import com.lorletor.doctor.common.bean.JumpBean;
import com.lorletor.doctor.common.config.AppConfig;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.common.util.UpdateChecker;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.common.util.UserSessionLoader;
import com.lorletor.doctor.model.ADBean;
import com.lorletor.doctor.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎
 */
public class SplashActivity extends BaseActivity {
    @ViewId(R.id.rl_splash)
    private RelativeLayout mRlSplash;
    @ViewId(R.id.activitySplash_iv_image)
    private ImageView mIvImage; // 中间图片
    /**
     * Permissions checked on Android 6.0 and above; if any one is not held, the whole list is
     * handed to PermissionsActivity to request.
     */
    static final String[] REQUIRED_PERMISSIONS = {android.Manifest.permission.INTERNET,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA,
            android.Manifest.permission.BLUETOOTH_ADMIN, android.Manifest.permission.BLUETOOTH, android.Manifest.permission.GET_TASKS,
            android.Manifest.permission.CALL_PHONE, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.ACCESS_WIFI_STATE,
            android.Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Request code shared by the startForResult call in onResume and the match in
     * onActivityResult.
     */
    private final int permissionRequestCode = 100;

    /**
     * True while nothing after the notice check has started; proceedToNext clears it so the
     * timeout and the config response cannot both start the update check, and the update callbacks
     * set it again.
     */
    private boolean mEnterPending = true;
    @ViewId(R.id.activitySplash_text)
    private TextView mTextView;
    /**
     * Created only once an ad image has loaded and otherwise stays null, which is why
     * onBackPressed and onDestroy check it before cancelling.
     */
    private Timer mAdTimer;
    /**
     * Seconds left for the notice check; each tick in checkNotice takes one off, and waiting ends
     * when it reaches 0, about five seconds after the request.
     */
    private int mCountdown = 5;
    /**
     * Cleared when the notice countdown expires; a config response arriving after that does
     * nothing beyond marking itself loaded.
     */
    private boolean mNoticeWaiting = true;
    /**
     * Set by either config callback; the next notice tick then cancels its timer.
     */
    private boolean mNoticeLoaded = false;
    /**
     * Set before the ad request, so a later call with enterHome true navigates instead of fetching
     * another ad.
     */
    private boolean mAdShown = false;

    /**
     * With enterHome true, the first call only loads an advertisement. Every ad outcome (no ads,
     * error, image failure, countdown end, skip or tap) calls back here with mAdShown set, and
     * that call opens the main activity. With enterHome false it goes straight to login and no ad
     * is shown.
     */
    private void navigateAfterSplash(boolean enterHome) {
        if(!mAdShown && enterHome) {
            mAdShown = true;
            loadAdvertisement(enterHome);
        }
        else if (enterHome) {
            Navigator.startMainActivity(currentActivity);
        } else {
            Navigator.redirectToLogin(currentActivity);
        }
    }

    private void loadAdvertisement(final boolean enterHome) {
        // Any error, non-SUCCESS code, missing or empty "ad" array, or parse failure falls through
        // to navigateAfterSplash, so startup does not stall on the ad.
        DoctorServiceRequests.getAdContents(new LoadingCallback() {
            @Override
            public void onError(String module, String action) {
                navigateAfterSplash(enterHome);
            }

            @Override
            public void onSuccess(String objectJsonData, String resultCode, String message) {
                if ("SUCCESS".equals(resultCode)) {
                    try {
                        JSONObject json = new JSONObject(objectJsonData);
                        JSONArray advJsonArray = json.optJSONArray("ad");
                        if(advJsonArray == null || advJsonArray.length() <= 0) {
                            navigateAfterSplash(enterHome);
                        } else {
                            ArrayList<ADBean> list = JsonUtils.fromJson(advJsonArray.toString(), new TypeReference<ArrayList<ADBean>>(){});
                            // JsonUtils may return null, so a null list counts as size 0 before
                            // picking.
                            int size = list == null ? 0 : list.size();
                            if (size == 0) {
                                navigateAfterSplash(enterHome);
                            } else {
                                // Picks one ad at random: with 3 ads, nextInt(3) gives index 0, 1
                                // or 2.
                                showAd(list.get(new Random().nextInt(size)));
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        navigateAfterSplash(enterHome);
                    }
                } else {
                    navigateAfterSplash(enterHome);
                }
            }

            private void showAd(final ADBean adBean) {
                // The ad is shown and its countdown started only once the bitmap is ready; a load
                // failure skips the ad.
                ImageLoader.getInstance().loadImage(adBean.imgUrlBig, new ImageLoadingListener() {
                    // Seconds the ad stays on screen, starting from the ad's playTime; written by
                    // the timer thread and read for the label.
                    private int remainingSeconds;

                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        navigateAfterSplash(enterHome);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        mIvImage.setImageBitmap(bitmap);
                        remainingSeconds = adBean.playTime;
                        mAdTimer = new Timer();
                        // Ticks once a second after a one-second delay. With playTime 3 the label
                        // shows 3 at once, then 2 and 1 on the next ticks. On the third tick the
                        // count hits 0, the timer is cancelled and startup continues.
                        final TimerTask countdownTask = new TimerTask() {
                            public void run() {
                                remainingSeconds--;
                                // Using <= 0 also ends on the first tick when playTime is 0 or
                                // negative.
                                if(remainingSeconds <= 0) {
                                    mAdTimer.cancel();
                                    navigateAfterSplash(enterHome);
                                }
                                else {
                                    // The label is a view, so its update is posted to the UI
                                    // thread from the timer thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mTextView.setText(getString(R.string.ad_turnoff, remainingSeconds));
                                        }
                                    });
                                }
                            }
                        };
                        mAdTimer.schedule(countdownTask, 1000, 1000);
                        mTextView.setVisibility(View.VISIBLE);
                        mTextView.setText(getString(R.string.ad_turnoff, remainingSeconds));
                        // The countdown label doubles as a skip button.
                        mTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancelling first keeps the timer from calling
                                // navigateAfterSplash a second time.
                                mAdTimer.cancel();
                                navigateAfterSplash(enterHome);
                            }
                        });
                        // A tap anywhere on the splash layout both continues startup and opens the
                        // ad's link.
                        mRlSplash.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAdTimer.cancel();
                                navigateAfterSplash(enterHome);
                                // Links with an http or https scheme open in the in-app web view
                                // titled with the ad name; anything else is parsed by JumpBean as
                                // an in-app destination.
                                if(adBean.linkUrl.startsWith("http://")||adBean.linkUrl.startsWith("https://")){
                                    /** h5跳转 */
                                    Navigator.startWebViewWithTitle(currentActivity, adBean.linkUrl, adBean.contentName);
                                }else{
                                    /** app内跳转*/
                                    JumpBean bean=new JumpBean();
                                    bean.analysis(adBean.linkUrl);
                                    bean.jump(currentActivity);
                                }
                            }
                        });
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });

            }
        }, "Android_Init_Advertise_Doctor");
    }

    /**
     * Goes on to the notice check only when connected. Otherwise it shows a dialog that cannot be
     * dismissed, whose buttons either close every activity or open system settings. Coming back
     * from settings triggers onResume, which runs this check again.
     */
    private void checkNetwork() {
        if (AppUtils.isNetworkConnected()) {
            checkNotice();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
            builder.setTitle("");
            builder.setCancelable(false);
            builder.setMessage("监测到您未打开网络，这回导致应用无法正常使用，请选择是否开启网络");
            builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BaseActivity.finishAll();
                    BaseFragmentActivity.finishAll();
                }
            });
            builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }
            });
            builder.show();
        }
    }

    /**
     * Requests the app config while a one-second timer counts mCountdown down from 5, and
     * whichever finishes first moves on. At 0 the timer marks the wait over and calls
     * proceedToNext. The error callback proceeds at once. A timely success either shows a blocking
     * notice or proceeds, and proceedToNext's guard drops the later caller.
     */
    private void checkNotice() {
        final Timer timer = new Timer();
        final TimerTask countdownTask = new TimerTask() {
            public void run() {
                mCountdown--;
                if(mCountdown == 0) {
                    mNoticeWaiting = false;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // proceedToNext starts the update check, so it is posted to the UI
                            // thread because this tick runs on the timer thread.
                            proceedToNext();
                        }
                    });
                    timer.cancel();
                }
                // Once the config has answered, the next tick stops the timer, so a response
                // within five seconds keeps the timeout from firing.
                if(mNoticeLoaded) {
                    timer.cancel();
                }
            }
        };
        SystemApi.getAppConfig(new LoadingCallback() {
            @Override
            public void onError(String module, String action) {
                mNoticeLoaded = true;
                proceedToNext();
            }

            @Override
            public void onSuccess(String json, String resultCode, String message) {
                mNoticeLoaded = true;
                if(mNoticeWaiting) {
                    try {
                        final JSONObject jsonObject = new JSONObject(json);
                        final String configContent = jsonObject.optString("noticeContext");
                        final String configTitle = jsonObject.optString("noticeTitle");
                        final String configIsShow = jsonObject.optString("doctorClientFlag");
                        // A flag of "Y" shows the notice with only an exit button, so startup goes
                        // no further; any other value, a missing key included, continues.
                        if (TextUtils.equals(configIsShow, "Y")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                            builder.setTitle(configTitle);
                            builder.setMessage(configContent);
                            builder.setPositiveButton("退出应用", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    BaseActivity.finishAll();
                                    BaseFragmentActivity.finishAll();
                                    currentActivity.finish();
                                }
                            });
                            builder.show();
                        }
                        else {
                            proceedToNext();
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        proceedToNext();
                    }
                }
            }
        });
        // The first tick comes one second after the request is sent, so the timeout fires about
        // five seconds later.
        timer.schedule(countdownTask, 1000, 1000);
    }

    /**
     * Single way into the update check: the first caller clears mEnterPending, and later callers
     * do nothing until an update callback sets it again.
     */
    private void proceedToNext() {
        if (mEnterPending) {
            mEnterPending = false;
            checkAppUpdate();
        }
    }

    /**
     * Home is entered only if the cached login flag is true and the session holds a user with a
     * non-zero userId. Otherwise, or if the request fails or returns no parsable user, startup
     * goes to login.
     */
    private void checkLogin() {
        userInfo = UserSession.getUserInfo();
        boolean status = CacheHelper.getBoolean("login_status", false);
        //登录状态下，如果有用户信息就重新拉取一次用户信息
        if (status && userInfo != null && userInfo.user != null && userInfo.user.userId != 0) {

            UserApi.getUserById(new LoadingCallback() {
                @Override
                public void onError(String module, String action) {
                    navigateAfterSplash(false);
                }

                @Override
                public void onSuccess(String objectJsonData, String resultCode, String message) {
                    // The refreshed user replaces the stored one and is saved; UserSessionLoader
                    // then reloads session data, and its finish callback enters home.
                    User updatedUser = JsonUtil.parseObject(objectJsonData, User.class);
                    if (updatedUser != null) {
                        userInfo.user = updatedUser;
                        UserSession.setUserInfo(userInfo);
                        /**
                         * 重新加载一下信息。
                         */
                        new UserSessionLoader(currentActivity, userInfo){
                            @Override
                            public void finish() {
                                navigateAfterSplash(true);
                            }
                        }.load();

                    } else {
                        navigateAfterSplash(false);
                    }
                }

            }, userId);

        } else {
            navigateAfterSplash(false);
        }
    }

    private void checkAppUpdate() {
        // Both the no-update and the postponed paths restore mEnterPending and go on to the login
        // check.
        new UpdateChecker(currentActivity) {
            @Override
            protected void onUpdateUnavailable() {
                mEnterPending = true;
                checkLogin();
            }

            @Override
            public void onUpdatePostponed() {
                mEnterPending = true;
                checkLogin();
            }
        }.checkForUpdate();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
        // Chooses the splash background by build flavor; flavors 1 and 3 share one image, and any
        // other id keeps the layout's own background.
        switch (AppConfig.flavorId){
            case 0:
                mRlSplash.setBackgroundResource(R.drawable.cy_splash);
                break;
            case 1:
            case 3:
                mRlSplash.setBackgroundResource(R.drawable.xn_splash);
                break;
            case 2:
                mRlSplash.setBackgroundResource(R.drawable.juyue_splash);
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a denial for this request code is acted on here, and it finishes every open
        // activity.
        if (requestCode == permissionRequestCode && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
            //判断是否有权限未通过
            if (resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
                //用户拒绝权限时，则退出
                BaseActivity.finishAll();
                BaseFragmentActivity.finishAll();
            } else if (resultCode == PermissionsActivity.PERMISSIONS_GRANTED){
                //用户授权后，继续启动流程
                checkNetwork();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the startup chain on each resume, which includes returning from the permission
        // screen or system settings. Below Android 6.0 the runtime permission check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //6.0权限判断
            PermissionChecker checker = new PermissionChecker(this);
            if (!checker.hasAllPermissions(REQUIRED_PERMISSIONS)) {
                PermissionsActivity.startForResult(currentActivity, permissionRequestCode, REQUIRED_PERMISSIONS);
            } else {
                checkNetwork();
            }
        } else {
            checkNetwork();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the ad countdown so it cannot navigate after the user has left the splash.
        if(mAdTimer != null) {
            mAdTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same cancel on destroy, for exits that do not pass through onBackPressed.
        if(mAdTimer != null) {
            mAdTimer.cancel();
        }
    }
}
