/*
 * Runs the login screen: it checks the typed account and password, calls the staff-login API, and
 * on success saves the account to a cached list of past logins, then sets and loads the user
 * session. That list, stored under "login_user_list", is shared by the pre-fill in initData, the
 * drop-down of saved accounts and saveLoginUser, and each of them puts the most recent account
 * first. A "relogin_key" extra equal to "addLoginUser" switches to add-account mode. That mode
 * skips the pre-fill, finishes the other tracked activities after login and lets Back simply close
 * the screen. initView picks the logo and background by brand variant and wires the click handlers
 * that onClick dispatches.
 */
package com.lorletor.doctor.activity.login_reg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.base.BFActivity;
import com.lorletor.core.base.BaseViewAdapter;
import com.lorletor.core.common.util.CacheHelper;
import com.lorletor.core.common.util.TextCodec;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.base.BaseFragmentActivity;
import com.lorletor.doctor.common.api.ActionStats;
import com.lorletor.doctor.common.api.UserApi;
import com.lorletor.doctor.common.config.AppConfig;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.AppUtils;
import com.lorletor.doctor.common.util.ImageOptionsFactory;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.TextHelper;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.common.util.UserSessionLoader;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.helper.NoticePopup;
import com.lorletor.doctor.model.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class LoginActivity extends BaseActivity {
    /**
     * 登陆账号
     */
    @ViewId(R.id.et_username)
    private EditText etUserName;
    /**
     * 登陆密码
     */
    @ViewId(R.id.et_password)
    private EditText etPass;
    /**
     * 提交登陆
     */
    @ViewId(R.id.btn_login)
    private Button btnLogin;
    /**
     * 创建新用户
     */
    @ViewId(R.id.tv_create_user)
    private TextView tvCreateUser;
    /**
     * 忘记密码
     */
    @ViewId(R.id.tv_forget_password)
    private TextView tvForgetPass;
    /**
     * 图片以及字体图标
     */
    @ViewId(R.id.iv_login_logo)
    private ImageView ivImgLogo;
    @ViewId(R.id.iv_img2)
    private ImageView ivTextLogo;
    @ViewId(R.id.ll_login_main)
    private LinearLayout llMain;
    @ViewId(R.id.LoginActivity_rl_bottomrent)
    private RelativeLayout rlBottomBg;

    @ViewId(R.id.loginActivity_iv_more)
    private ImageView ivMoreUser;
    @ViewId(R.id.tv_logintext)
    private TextView tvLogintext;
    @ViewId(R.id.tv_loginrule)
    private TextView tvLoginRule;
    @ViewId(R.id.LoginActivity_et_ui)
    private EditText etUi;
    @ViewId(R.id.LoginActivity_tv_register)
    private TextView tvRegister;


    private String userAccount;
    private String password;
    /**
     * Set from the "relogin_key" intent extra in initData; the value "addLoginUser" marks
     * add-account mode and is checked by fillLastUser, closeOtherActivities and onKeyDown.
     */
    private String reloginFlag;
    private String token = "";
    /**
     * Changed only when a rotateArrow animation ends, so it follows the arrow's final direction;
     * onClick passes its negation to showUserListPopup to toggle it.
     */
    private boolean isDropdownOpen = false;

    // 显示可选账号列表的弹窗
    private void showUserListPopup(final EditText et, boolean open) {
        // The arrow turns first, with true rotating it from 0 to 180 degrees; the popup is shown
        // whatever open is.
        rotateArrow(open);

        // Reads the saved accounts; when nothing is cached the empty default list gives an empty
        // popup.
        final ArrayList<HashMap<String, String>> userList = CacheHelper.get("login_user_list",
                new ArrayList<HashMap<String, String>>());

        View view = View.inflate(currentActivity, R.layout.listview_margin, null);
        // Focusable plus outside-touchable lets a tap outside the popup dismiss it.
        final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);

        ListView lvList = (ListView) view.findViewById(R.id.lv_list);
        // Any touch dispatched to the popup turns the arrow back to closed; returning false lets
        // the touch carry on, so row clicks and outside-dismiss still happen.
        popupWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rotateArrow(false);
                return false;
            }
        });

        lvList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Moves the picked account to the front and persists that order, so fillLastUser,
                // which reads index 0, fills in that account. Example: with [A, B, C], tapping
                // position 2 gives [C, A, B] and puts C's account and decoded password into the
                // fields.
                HashMap<String, String> userInfo = userList.remove(position);
                userList.add(0, userInfo);
                CacheHelper.put("login_user_list", userList);

                fillLastUser(userList);
                popupWindow.dismiss();
                rotateArrow(false);
            }
        });

        ImageLoader imageLoader = ImageLoader.getInstance();
        final DisplayImageOptions options = ImageOptionsFactory.createOptions(R.drawable.user_icon);
        // Each row shows the "avatar" image through ImageLoader with user_icon options, plus the
        // "truename" and "logonAcct" entries.
        lvList.setAdapter(new BaseViewAdapter<HashMap<String, String>>(userList, currentActivity) {
            @Override
            protected View createView(int convertView, ViewGroup parent) {
                return View.inflate(currentActivity, R.layout.item_login_user, null);
            }

            @Override
            protected void bindView(int pos, View convertView, ViewGroup parent) {
                ImageView ivPhoto = (ImageView) convertView.findViewById(R.id.listview_iv_avatar);
                TextView tvTrueName = (TextView) convertView.findViewById(R.id.listview_tv_name);
                TextView tvUserName = (TextView) convertView.findViewById(R.id.listview_tv_userName);

                HashMap<String, String> userMap = items.get(pos);

                imageLoader.displayImage(userMap.get("avatar"), ivPhoto, options);
                tvTrueName.setText(userMap.get("truename"));
                tvUserName.setText(userMap.get("logonAcct"));
            }
        });
        // Anchored directly below the given field with no offset.
        popupWindow.showAsDropDown(et, 0, 0);
    }

    // 如果是添加用户，则关闭其他所有页面
    private void closeOtherActivities(String reloginFlag) {
        // Acts only in add-account mode, where the other screens are finished after a successful
        // login.
        if ("addLoginUser".equals(reloginFlag)) {
            List<Activity> activities = BFActivity.getActivities();
            List<Activity> snapshot;
            // Iterates over a copy made under the list's lock, because the loop removes entries
            // from the shared list itself.
            synchronized (activities) {
                snapshot = new LinkedList<Activity>(activities);
            }

            for (Activity activity : snapshot) {
                // Every tracked activity is removed from the shared list, LoginActivity instances
                // included, but only the others are finished, so this screen stays open.
                if (!(activity instanceof LoginActivity)) {
                    activity.finish();
                }
                activities.remove(activity);
            }
        }
    }

    // 填充用户选择列表第一个用户
    private void fillLastUser(ArrayList<HashMap<String, String>> userList) {
        // In add-account mode the fields stay blank; with an empty list the arrow is not made
        // visible, since only this line shows it.
        if ("addLoginUser".equals(reloginFlag) || userList.isEmpty()) {
            return;
        }
        ivMoreUser.setVisibility(View.VISIBLE);

        // Index 0 holds the most recently used account, because both saveLoginUser and the popup
        // move entries to the front.
        userAccount = userList.get(0).get("logonAcct");
        password = userList.get(0).get("pass");
        // The fields are filled only when the stored password decodes to a non-empty string. A
        // decode exception is logged and leaves the fields unchanged, although the userAccount and
        // password fields have already been overwritten.
        if (!TextUtils.isEmpty(password)) {
            try {
                password = TextCodec.decode(password);
                if (!TextUtils.isEmpty(password)) {
                    etPass.setText(password);
                    etUserName.setText(userAccount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void rotateArrow(final boolean expanded) {
        RotateAnimation rotateAnimation;

        if (expanded) {
            // The pivot is the view's centre (0.5 of its own width and height), so the arrow turns
            // in place.
            rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
        } else {
            rotateAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
        }
        rotateAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The arrow is disabled for the 300 ms run, which blocks a second click before
                // isDropdownOpen is updated.
                ivMoreUser.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ivMoreUser.setEnabled(true);
                if (expanded) {
                    isDropdownOpen = true;
                } else {
                    isDropdownOpen = false;
                }
            }
        });
        rotateAnimation.setDuration(300);
        // fillAfter keeps the end angle, so after opening the arrow stays turned at 180 degrees
        // instead of snapping back.
        rotateAnimation.setFillAfter(true);
        ivMoreUser.startAnimation(rotateAnimation);
    }

    // 提示注册需联系客服
    private void showRegisterNotice() {
        // The notice is centred on screen, with tvForgetPass serving as the anchor view;
        // confirming dismisses it and dials the fixed number through Navigator.dialPhone.
        new NoticePopup(currentActivity, getString(R.string.login_noticeContent), 1,
                getString(R.string.login_notReg), getString(R.string.login_regCall)) {
            @Override
            public void onConfirm() {
                dismiss();
                Navigator.dialPhone(currentActivity, "4000000000");
            }
        }.showAtLocation(tvForgetPass, Gravity.CENTER, 0, 0);
    }

    // 打开用户注册页面
    private void openRegister() {
        // Reached from tv_create_user, while the separate register link shows the service notice
        // instead.
        Navigator.startRegister(currentActivity);
    }

    private void showChangePasswordNotice() {
        new NoticePopup(currentActivity, "现在不支持修改密码，修改密码请联系客服", 1, "取消", "联系客服") {
            @Override
            public void onConfirm() {
                // Runs NoticePopup's own confirm handling before dialing.
                super.onConfirm();
                Navigator.dialPhone(currentActivity, "4000000000");
            }
        }.showAtLocation(tvForgetPass, Gravity.CENTER, 0, 0);

    }

    private void doLogin() {
        // Both values are trimmed, so surrounding spaces never reach the API or the saved list.
        userAccount = etUserName.getText().toString().trim();
        password = etPass.getText().toString().trim();

        if (TextUtils.isEmpty(userAccount)) {
            ToastUtil.show("请输入账号！");
        } else if (!TextHelper.isValidPassword(password)) {
            ToastUtil.show("请输入正确的密码！");
        } else {
            ProgressDialogHelper.getInstance().showWithMessage(this, "正在登陆...", false);
            // There are two onError overloads. The two-argument one handles a failed request. The
            // three-argument one gets the response, where errorCode "SUCCESS" marks a successful
            // login and any other code shows errorMessage.
            UserApi.staffLogin(new LoadingCallback() {
                @Override
                public void onError(String retCode, String retMessage) {
                    ProgressDialogHelper.getInstance().dismiss();
                    Log.e("LoginActivity", "OnFail: retCode = " + retCode + " retMessage = " + retMessage);
                    ToastUtil.show("登录失败请重试");

                }
                @Override
                public void onError(String data, String errorCode,
                        String errorMessage) {
                    ProgressDialogHelper.getInstance().dismiss();
                    try {
                        if (!"SUCCESS".equals(errorCode)) {
                            ToastUtil.show("" + errorMessage);

                        } else {
                            // The previous session is logged out before the new user data is
                            // parsed and installed.
                            UserApi.logout(currentActivity, null);

                            userInfo = JsonUtils.fromJson(data, UserInfo.class);

                            // Success needs a parsed user with a nonzero userId; otherwise, or
                            // when anything throws, the user sees "登录异常".
                            if (userInfo != null && userInfo.user != null
                                            && userInfo.user.userId != 0) {
                                // password is the trimmed value read at the start of doLogin, and
                                // saveLoginUser stores it through TextCodec.encode.
                                saveLoginUser(userInfo, password);
                                UserSession.setUserInfo(userInfo);
                                new UserSessionLoader(currentActivity, userInfo).load();
                                closeOtherActivities(reloginFlag);
                            } else {
                                ToastUtil.show("登录异常");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.show("登录异常");
                    }
                }
            }, userAccount, password);
        }
    }


    /**
     * 保存登录用户
     */
    public void saveLoginUser(UserInfo loginInfo, String p) {
        // Records whether the typed account is already in the list.
        boolean isex = false;
        ArrayList<HashMap<String, String>> userList = CacheHelper.get("login_user_list",
                new ArrayList<HashMap<String, String>>());
        try {
            HashMap<String, String> userMap = new HashMap<String, String>();
            // This reads loginInfo.user and loginInfo.staff; if building the map throws, the catch
            // skips saving and the cached list is left unchanged.
            userMap.put("username", loginInfo.user.nickName);//昵称
            userMap.put("pass", TextCodec.encode(p));// 密码加密
            userMap.put("avatar", loginInfo.user.imgUrl);
            userMap.put("truename", loginInfo.user.userName);
            userMap.put("logonAcct", loginInfo.user.logonAcct);
            userMap.put("staffTypeName", loginInfo.staff.staffTypeName);
            // Entries are matched by logonAcct against userAccount, the trimmed typed account, not
            // the server's logonAcct. A match is replaced and moved to the front: [B, A] with A
            // logging in gives [A', B], while a new account C gives [C, B, A].
            for (HashMap<String, String> map : userList) {

                String username = map.get("logonAcct");
                if (userAccount != null && userAccount.equals(username)) {
                    isex = true;
                    // The loop breaks right after the removal, so the for-each never advances over
                    // the changed list, which would throw ConcurrentModificationException.
                    userList.remove(map);
                    userList.add(0, userMap);
                    break;
                }
            }
            if (isex == false) {
                userList.add(0, userMap);
            }
            CacheHelper.put("login_user_list", userList);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_login;
    }


    @Override
    protected void initView() {
        // Opening the login screen clears the stored session user.
        UserSession.setUserInfo(null);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvLogintext.setText("登录即表示您同意" + AppConfig.displayName);
        // One LayoutParams object serves every branch. Variant 0 uses a 48dp top margin with
        // logo001 and bg, and variants 1 and 3 use 65dp with wenzi and bg_xn. Variant 2 uses 10dp,
        // sets backgrounds rather than image sources and also sets the text logo and bottom
        // background. Any other variant keeps the layout's defaults.
        if (ApiConfig.brandVariant == 0) {
            params.topMargin = AppUtils.dpToPx(48);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            ivImgLogo.setLayoutParams(params);
            ivImgLogo.setImageResource(R.drawable.logo001);
            llMain.setBackgroundResource(R.drawable.bg);
        } else if (ApiConfig.brandVariant == 1 || ApiConfig.brandVariant == 3) {
            params.topMargin = AppUtils.dpToPx(65);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            ivImgLogo.setLayoutParams(params);
            ivImgLogo.setImageResource(R.drawable.wenzi);
            llMain.setBackgroundResource(R.drawable.bg_xn);

        } else if (ApiConfig.brandVariant == 2){
            params.topMargin = AppUtils.dpToPx(10);

            params.gravity = Gravity.CENTER_HORIZONTAL;
            ivImgLogo.setLayoutParams(params);
            ivImgLogo.setBackgroundResource(R.drawable.logo);
            ivTextLogo.setBackgroundResource(R.drawable.ys_logo);

            rlBottomBg.setBackgroundResource(R.drawable.ys_bg);
        }

        // The activity itself handles these clicks, and onClick dispatches by view id.
        btnLogin.setOnClickListener(this);
        tvCreateUser.setOnClickListener(this);
        tvForgetPass.setOnClickListener(this);
        tvLoginRule.setOnClickListener(this);
        tvRegister.setOnClickListener(this);//注册

        ivMoreUser.setOnClickListener(this);
        // Html.fromHtml renders the agreement label underlined.
        tvLoginRule.setText(Html.fromHtml("<u>服务协议</u>"));
        // On ACTION_DOWN, focus moves to etUi with a layout request after 200 ms, then returns to
        // the account field 100 ms later; returning false lets the field still handle the touch as
        // usual.
        etUserName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        etUi.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                etUi.requestFocus();
                                etUi.requestLayout();
                                etUi.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        etUserName.requestFocus();
                                    }
                                }, 100);
                            }
                        }, 200);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Same delayed focus bounce through etUi, this time ending on the password field.
        etPass.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        etUi.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                etUi.requestFocus();
                                etUi.requestLayout();
                                etUi.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        etPass.requestFocus();
                                    }
                                }, 100);
                            }
                        }, 200);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }

    @Override
    public void initData() {
        ArrayList<HashMap<String, String>> userList = CacheHelper.get("login_user_list",
                new ArrayList<HashMap<String, String>>());
        // Must be read before fillLastUser, which returns early in add-account mode.
        reloginFlag = getIntent().getStringExtra("relogin_key");
        fillLastUser(userList);
    }

    @Override
    public void onClick(View v) {
        // Each branch except the register notice and the account drop-down also records an
        // ActionStats event of type "1" with its action label.
        if (v.getId() == R.id.btn_login) {
            AppUtils.hideKeyboard(currentActivity);
            doLogin();
            ActionStats.collectEvent("1", "登录");
        } else if (v.getId() == R.id.tv_create_user) {
            openRegister();
            ActionStats.collectEvent("1", "注册");
        } else if (v.getId() == R.id.tv_forget_password) {
            showChangePasswordNotice();
            ActionStats.collectEvent("1", "忘记密码");
        } else if (v.getId() == R.id.tv_loginrule) {
            Navigator.startWebViewWithTitle(currentActivity, ApiConfig.serviceAgreementUrl, "服务协议");
            ActionStats.collectEvent("1", "服务协议");
        } else if(v.getId()==R.id.LoginActivity_tv_register){//注册
            showRegisterNotice();
        }else if (v.getId() == R.id.loginActivity_iv_more) {
            // Passes true while the drop-down is closed; when the arrow animation ends it flips
            // isDropdownOpen.
            showUserListPopup(etUserName, !isDropdownOpen);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In add-account mode Back just closes this screen and consumes the key; otherwise the
        // user is asked to confirm quitting.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            if ("addLoginUser".equals(reloginFlag)) {
                finish();
                return true;
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("确定退出应用？");
                builder.setCancelable(true);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming finishes every activity tracked by both base classes and then
                        // this one.
                        BaseActivity.finishAll();
                        BaseFragmentActivity.finishAll();
                        currentActivity.finish();
                        dialog.dismiss();

                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        }
        // Every other path returns false without calling super, which reports the key as
        // unhandled.
        return false;
    }
}
