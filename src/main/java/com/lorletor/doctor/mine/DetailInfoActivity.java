/*
 * Shows the logged-in user's profile and lets the user change the avatar and the name. Tapping the
 * avatar row opens a picker panel whose buttons start the camera (request 8888, with the path kept
 * in photoPath) or the gallery (request 100). onActivityResult turns the result into
 * selectedBitmap and uploads it through uploadCallback. A successful upload response leads to
 * saveUserField with field type 6, and the name panel's save button reaches the same method
 * through updateUserField with type 2. saveUserField calls UserApi.updateUserInfo and, on success,
 * writes the field into userInfo and stores it through UserSession.
 */
package com.lorletor.doctor.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.BitmapUtils;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.R;
import com.lorletor.doctor.UserApplication;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.ImageUploader;
import com.lorletor.doctor.common.api.UserApi;
import com.lorletor.doctor.common.util.ApiConfig;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.RequestParams;
import com.lorletor.doctor.common.util.TextHelper;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.widget.CircleCropTransformation;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailInfoActivity extends BaseActivity implements View.OnClickListener {
	@ViewId(R.id.rl_detail_sex)
	private RelativeLayout layoutSex;
	@ViewId(R.id.et_detail_name)
	private EditText etDetailName;
	@ViewId(R.id.et_detail_sex)
	private EditText etDetailSex;
	/**
	 * Indexed by the numeric sex code: 1 gives 男, 2 gives 女, and 0 gives a blank.
	 */
	private static String[] sexLabels = { " ", "男", "女" };
	@ViewId(R.id.ci_detail_icon)
	private ImageView ciDetailIcon;
	@ViewId(R.id.tv_mineDetailDep)
	private TextView tvDep;
	@ViewId(R.id.tv_mineDetailHospital)
	private TextView tvHospital;
	@ViewId(R.id.tv_mineDetailProfession)
	private TextView tvProfession;
	@ViewId(R.id.tv_mineDetailNo)
	private TextView tvNo;
	@ViewId(R.id.tv_mineDetailStatus)
	private TextView tvStatus;
	@ViewId(R.id.iv_change_icon)
	private ImageView ivChangeIcon;
	private Button btnLoadPicture;
	private Button btnTakePhoto;
	@ViewId(R.id.layout_icon)
	private LinearLayout layoutIcon;
	private Button btnCancel;
	@ViewId(R.id.rl_change_icon)
	private RelativeLayout rlChangeIcon;
	@ViewId(R.id.rl_change_name)
	private RelativeLayout rlChangeName;
	@ViewId(R.id.layout_name)
	private LinearLayout layoutName;
	@ViewId(R.id.et_truename)
	private EditText etTrueName;
	@ViewId(R.id.btn_name_save)
	private Button btnNameSave;
	@ViewId(R.id.iv_name_back)
	private ImageView ivNameBack;
	@ViewId(R.id.iv_name_close)
	private ImageView ivNameClose;
	@ViewId(R.id.rl_mineDetailGoodAt)
	private RelativeLayout rlGoodAt;
	@ViewId(R.id.rl_mineDetailIntro)
	private RelativeLayout rlIntro;
	@ViewId(R.id.rl_mineDetailDep)
	private RelativeLayout rlDep;
	@ViewId(R.id.rl_mineDetailHospital)
	private RelativeLayout rlhospital;
	@ViewId(R.id.rl_mineDetailStaffType)
	private RelativeLayout rlStaffType;
	private RelativeLayout topLayout;

	private LoadingCallback uploadCallback;
	private String trueName;
	/**
	 * Starts in dp; initView multiplies it by the screen density, so 90 becomes 270 at a density
	 * of 3.0.
	 */
	private int iconSizeDp = 90;
	/**
	 * Size bounds passed to BitmapUtils.loadScaledBitmap when a camera photo is read.
	 */
	private int iconWidth = 200;
	private int iconHeight = 200;
	/**
	 * Bitmap shown after a successful profile save; it is set from selectedBitmap in the upload
	 * response handler.
	 */
	private Bitmap displayedBitmap = null;
	/**
	 * Camera output path returned by Navigator.captureImage and read back when request 8888
	 * returns.
	 */
	private String photoPath;
	private String uploadUrl;
	
	/**
	 * Last image taken from the camera or the gallery; this is the bitmap that gets uploaded.
	 */
	private Bitmap selectedBitmap;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_detail_info;
	}

	@Override
	public void initView() {
		btnTakePhoto = (Button) findViewById(R.id.btn_take_photo);
		btnLoadPicture = (Button) findViewById(R.id.btn_load_picture);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		topLayout = (RelativeLayout) findViewById(R.id.rl_top);
		
		// The name panel and its clear icon start hidden; ClearIconWatcher shows the icon once the
		// name field has text.
		ivNameClose.setVisibility(View.GONE);
		layoutName.setVisibility(View.GONE);
		rlDep.setOnClickListener(this);
		rlGoodAt.setOnClickListener(this);
		rlhospital.setOnClickListener(this);
		rlIntro.setOnClickListener(this);
		rlStaffType.setOnClickListener(this);
		ivChangeIcon.setOnClickListener(this);
		rlChangeIcon.setOnClickListener(this);
		rlChangeName.setOnClickListener(this);
		btnTakePhoto.setOnClickListener(this);
		btnLoadPicture.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		topLayout.setOnClickListener(this);
		ivNameBack.setOnClickListener(this);
		btnNameSave.setOnClickListener(this);
		ivNameClose.setOnClickListener(this);
		etTrueName.addTextChangedListener(new ClearIconWatcher(ivNameClose));
		iconSizeDp = (int) (iconSizeDp * getResources().getDisplayMetrics().density);
		// Upload endpoint built from the service base URL, with the method and type added as query
		// parameters.
		uploadUrl = ApiConfig.SERVICE_URL + "method=uploadPic&type=userphoto";
		// With no session the user is sent to login and uploadCallback is not created.
		if (userInfo == null) {
			Navigator.startLoginWithKey(currentActivity, "relogin");
			ToastUtil.show("你还没登录，请先登录！");
		} else {
			headBar.setTitle(getString(R.string.title_minedetail));
			uploadCallback = new LoadingCallback(this) {

				@Override
				public void onError(String url, String error) {
					ToastUtil.show("上传失败");
				}

				@Override
				public void onError(String url, String result, String error) {
					// The first argument is treated as the upload's response text; when it is
					// empty, a failure is shown and the default icon is restored.
					if (TextUtils.isEmpty(url)) {
						Toast.makeText(DetailInfoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
						ciDetailIcon.setImageResource(R.drawable.user_icon);
					} else {
						try {
							JSONObject resData = new JSONObject(url);

							if (resData != null) {
								// Only a response whose type is "success" goes on to save. Its
								// name value is sent as imgUrl, while the path parsed from the
								// same text is what userInfo stores on success.
								if ("success".equals(resData.opt("type"))) {
									UserApplication.clearImageCache();
									String uploadPic = resData.optString("name");

									RequestParams parms = new RequestParams();
									parms.putParam("userId", "" + userInfo.user.userId);
									parms.putParam("userName", "" + userInfo.user.userName);
									parms.putParam("imgUrl", uploadPic);
									saveUserField(parms, 6, ImageUploader.parseUploadPath(url));
									displayedBitmap = selectedBitmap;//比进入编辑界面更换头像时，userInfo值未变化，所以需要在请求修改用户信息成功后，设置该bitmap
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.show("上传失败");
						}

					}
				}
			};
		}
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return true;
	}

	@Override
	public void initData() {
		if (userInfo == null) {
			layoutSex.setVisibility(View.GONE);
			ciDetailIcon.setImageResource(R.drawable.icon_doctor_head_80);
		} else {
			showUserInfo();
		}
	}

	// 显示用户信息
	private void showUserInfo() {
		RequestManager request = Glide.with(currentActivity);
		if (!TextUtils.isEmpty(userInfo.user.imgUrl)) {
			request.load(userInfo.user.imgUrl).transform(new BitmapTransformation[] { new CircleCropTransformation(currentActivity) })
					.placeholder(R.drawable.icon_doctor_head_80).error(R.drawable.icon_doctor_head_80).into(ciDetailIcon);
		} else {
			request.load(R.drawable.icon_doctor_head_80)
					.transform(new BitmapTransformation[] { new CircleCropTransformation(currentActivity) }).into(ciDetailIcon);
		}
		if (!TextUtils.isEmpty(userInfo.user.userName)) {
			etDetailName.setText(userInfo.user.userName);
		}
		// An empty sex code hides the row; any other value is parsed as an index into sexLabels.
		if ("".equals(userInfo.user.sex)) {
			layoutSex.setVisibility(View.GONE);
		} else {
			layoutSex.setVisibility(View.VISIBLE);
			try {
				int sex = Integer.parseInt("".equals(userInfo.user.sex) ? "0" : userInfo.user.sex);
				etDetailSex.setText(sexLabels[sex]);
			} catch (Exception e) {
				e.printStackTrace();
				etDetailSex.setText(sexLabels[0]);
			}
		}
		if (userInfo.staff != null) {
			tvDep.setText(userInfo.staff.depName);
			tvHospital.setText(userInfo.staff.orgName);
			tvProfession.setText(userInfo.staff.staffTypeName);
		}
	}

	class ClearIconWatcher implements TextWatcher {

		private ImageView clearButton;

		public ClearIconWatcher(ImageView button) {
			clearButton = button;
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The clear icon is visible exactly when the field has text.
			if (s.length() != 0) {
				clearButton.setVisibility(View.VISIBLE);
			} else {
				clearButton.setVisibility(View.GONE);
			}
		}

	}

	private void hideKeyboard() {
		// peekDecorView returns null while the window has no decor view, and in that case nothing
		// is done.
		View v = getWindow().peekDecorView();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	// 显示选择头像布局
	private void showIconLayout() {
		layoutIcon.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// For a camera result the image is read from photoPath and scaled within iconWidth by
		// iconHeight; the gallery branch also needs a returned Intent.
		if (requestCode == 8888 && resultCode == RESULT_OK) {
			selectedBitmap = BitmapUtils.loadScaledBitmap(photoPath, iconWidth, iconHeight);
			layoutIcon.setVisibility(View.GONE);
		} else if (requestCode == 100 && resultCode == RESULT_OK && imageReturnedIntent != null) {
			selectedBitmap = ImageUploader.getBitmapFromIntent(imageReturnedIntent);
			layoutIcon.setVisibility(View.GONE);
		}
		// Any OK result while a bitmap is held starts the upload; its response arrives in
		// uploadCallback.
		if(selectedBitmap != null && resultCode == RESULT_OK){
			ImageUploader.uploadPic(uploadCallback, selectedBitmap, uploadUrl);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_change_icon:
		case R.id.iv_change_icon:
			showIconLayout();
			break;
		case R.id.btn_load_picture:
			Navigator.pickImageFromGallery(currentActivity, 100);
			break;
		case R.id.btn_take_photo:
			// The path is stored here because the camera branch of onActivityResult reads the
			// image from photoPath, not from the returned Intent.
			photoPath = Navigator.captureImage(currentActivity,  8888);
			break;
		// Tapping the top area or the cancel button closes the picker panel.
		case R.id.rl_top:
		case R.id.btn_cancel:
			layoutIcon.setVisibility(View.GONE);
			break;
		case R.id.rl_mineDetailGoodAt:
			// Passes the current expertise or introduction text, or null when there is no staff
			// record, together with a type code and a title for the editor.
			Navigator.startAdviceWithType(currentActivity, "YSSC", userInfo != null && userInfo.staff != null ? userInfo.staff.gootAt : null,
					"擅长");
			break;
		case R.id.rl_mineDetailIntro:
			Navigator.startAdviceWithType(currentActivity, "YSJJ",
					userInfo != null && userInfo.staff != null ? userInfo.staff.staffDesc : null, "医生简介");
			break;
		case R.id.rl_change_name:
			layoutName.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_name_back:
			hideKeyboard();
			layoutName.setVisibility(View.GONE);
			break;
		case R.id.btn_name_save: // 保存姓名
			// An empty name closes the panel with a failure toast; a name that fails
			// TextHelper.isValidNickname keeps the panel open.
			if (!TextUtils.isEmpty(etTrueName.getText().toString().trim())) {
				if (TextHelper.isValidNickname(etTrueName.getText().toString().trim())) {
					trueName = etTrueName.getText().toString().trim();
					// The shown name changes before the server confirms it; userInfo is updated
					// only in the success branch of saveUserField.
					etDetailName.setText(trueName);
					updateUserField(2, trueName);
					layoutName.setVisibility(View.GONE);
				} else {
					ToastUtil.show("请输入正确的姓名！");
				}
			} else {
				ToastUtil.show("修改失败");
				layoutName.setVisibility(View.GONE);
			}
			break;
		case R.id.iv_name_close:
			etTrueName.setText("");
			break;
		}
	}

	/***
	 * fieldType:2是用户名，3是昵称，5身份证号，6用户图片。
	 */
	public void updateUserField(int fieldType, String field) {

		RequestParams params = new RequestParams();
		// The request always carries userId. For type 2, userName is added only when trueName is
		// set; for other types nothing else is added.
		params.putParam("userId", "" + userInfo.user.userId);
		switch (fieldType) {
		case 2:
			if (!TextUtils.isEmpty(trueName)) {
				params.putParam("userName", field);
			}
			break;
		}
		saveUserField(params, fieldType, field);
	}

	private void saveUserField(RequestParams params, final int fieldType, final String field) {

		// The callback captures fieldType and field, so the success branch knows which userInfo
		// member to set.
		UserApi.updateUserInfo(new LoadingCallback(currentActivity) {

			@Override
			public void onError(String url, String error) {
				ToastUtil.show("保存失败！");
			}

			@Override
			public void onError(String url, String result, String error) {
				// Only a "SUCCESS" result updates userInfo and stores it, with type 6 storing the
				// avatar path; any other result shows the server's error text.
				if ("SUCCESS".equals(result)) {
					if (fieldType == 2) {
						userInfo.user.userName = field;
					} else if (fieldType == 3) {
						userInfo.user.nickName = field;
					} else if (fieldType == 5) {
						userInfo.user.idCard = field;
					}else if(fieldType == 6){
						userInfo.user.imgUrl = field;
					}
					UserSession.setUserInfo(userInfo);
					// displayedBitmap is assigned only in the upload handler, so it stays null
					// after name saves unless an avatar was uploaded earlier.
					if (displayedBitmap != null) {
						ciDetailIcon.setImageBitmap(displayedBitmap);//更换头像后，在编辑界面看到更换后的头像
					}
					ToastUtil.show("保存成功！");
				} else {
					ToastUtil.show(error);
				}
			}
		}, params);
	}
}
