/*
 * Lets the user create or edit a custom schedule task with a title, description and start time,
 * and delete an existing one. initView reads a UserSchedule from the "TaskBean" extra; when one is
 * found, initData fills the form and the header's right button can delete it. Save sends an update
 * when the intent carried extras and an add otherwise, and only after saveTask has checked the
 * title, description and time.
 */
package com.lorletor.doctor.workbench;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseActivity;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.util.DateUtils2;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.record.dialog.OnDateSelectListener;
import com.lorletor.doctor.record.dialog.TimePickerDialog;
import com.lorletor.doctor.workbench.bean.UserSchedule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EditTaskActivity extends BaseActivity {
	/**
	 * Stays null when no schedule was passed in, which is the create case.
	 */
	private UserSchedule schedule = null;
	@ViewId(R.id.et_title)
	private EditText etTitle;
	@ViewId(R.id.et_desc)
	private EditText etDesc;
	@ViewId(R.id.tv_time)
	private TextView tvTime;
	@ViewId(R.id.btn_save)
	private Button btnSave;
	/**
	 * Starting value for TimePickerDialog; set from the schedule's beginTime or the last picked
	 * time, null until then.
	 */
	protected String selectedTime;
	@ViewId(R.id.ll_time)
	private LinearLayout rlTime;
	private Bundle extras;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_constomtask_edit;
	}

	@Override
	protected void initView() {
		extras = getIntent().getExtras();
		if (extras != null) {
			schedule = (UserSchedule) extras
					.getSerializable("TaskBean");
		}
		headBar.setTitle(getString(R.string.title_customtask));
		tvTime.setText(DateUtils2.now());
	}

	@Override
	protected boolean isHeadBarEnabled() {
		return true;
	}

	@Override
	protected void initData() {
		if (schedule != null) {
			fillForm();
		}
		// Listeners are attached only after fillForm has put the schedule's values in place.
		rlTime.setOnClickListener(this);
		btnSave.setOnClickListener(this);
	}

	private void fillForm() {
		etTitle.setText(schedule.scheduleTitle);
		etDesc.setText(schedule.scheduleCon);
		if (schedule.beginTime != null) {
			selectedTime = schedule.beginTime;
		}
		// String concatenation shows "null" when beginTime is null.
		tvTime.setText("" + schedule.beginTime);
	}

	/**
	 * On confirm, deletes by scheduleId; on success it opens the custom-task list and closes this
	 * screen. Cancel only dismisses the dialog.
	 */
	private void confirmDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setMessage("确定要删除该日程安排？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						DoctorServiceRequests.deleteByScheduleId(
								new ApiCallback(currentActivity) {
									@Override
									protected void onSuccess(String response,
											String code, String type) {
										ToastUtil.show("删除成功");
										Navigator.startTask(currentActivity,
												"自定义任务", "userSchedule");
										finish();
									}
								}, schedule.scheduleId);
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Title and description must be non-empty after trimming, and the shown time must parse as
	 * "yyyy-MM-dd HH:mm:ss" and pass the date checks; any failure shows a toast and sends no
	 * request.
	 */
	private void saveTask() {
		final String taskTitle = etTitle.getText().toString().trim();
		final String taskDesc = etDesc.getText().toString().trim();
		final String taskTime = tvTime.getText().toString().trim();
		if (!TextUtils.isEmpty(taskTitle) && !TextUtils.isEmpty(taskDesc)) {
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date d = sd.parse(taskTime);
				Date now = new Date();
				// Any time not later than the current instant is rejected first, so the checks
				// below only see future dates.
				if (d.getTime() <= System.currentTimeMillis()) {
					ToastUtil.show("任务时间必须大于当前时间");
					return;
				}
				// Date.getYear and getMonth are offsets, but comparing them works because both
				// dates use the same ones. The task must fall within three calendar months.
				int monthDiff = (d.getYear() - now.getYear()) * 12 + d.getMonth()
						- now.getMonth();
				if (monthDiff > 3) {
					ToastUtil.show("只能为近三个月时间制定任务");
					return;
				}
				// Here d is in the future and at most three months ahead, so the same month means
				// today; a later hour today fails, e.g. 20:00 on the 15th when today is the 15th.
				if (d.getMonth() == now.getMonth()
						&& d.getDate() <= now.getDate()) {
					ToastUtil.show("只能为明天及以后制定任务");
					return;
				}
				// At exactly three months the day may not pass today's: with today on Jan 15, Apr
				// 15 is allowed and Apr 16 is rejected.
				if (monthDiff == 3
						&& (d.getDate() > now.getDate())) {
					ToastUtil.show("只能为近三个月时间制定任务");
					return;
				}
				if (d.getMonth() - 3 > now.getMonth()) {
					ToastUtil.show("只能为近三个月时间制定任务");
					return;
				}
			} catch (ParseException e) {
				e.printStackTrace();
				ToastUtil.show("任务时间格式不正确");
				return;
			}
		} else {
			ToastUtil.show("标题或描述不能为空");
			return;
		}
		if (extras == null) {
			DoctorServiceRequests.addUserScheduleParams(
					new ApiCallback(currentActivity) {
						@Override
						protected void onSuccess(String response, String code,
								String type) {
							ToastUtil.show("保存成功");
							finish();
						}

					}, userId, taskTitle,
					taskDesc, taskTime);
		} else {
			DoctorServiceRequests.updateUserScheduleParams(
					new ApiCallback(currentActivity) {

						@Override
						protected void onSuccess(String response, String code,
								String type) {
							ToastUtil.show("保存成功");
							// On update, the edited values are written back into schedule and
							// returned as a RESULT_OK result under "TaskBean".
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							schedule.scheduleTitle = taskTitle;
							schedule.scheduleCon = taskDesc;
							schedule.beginTime = taskTime;
							bundle.putSerializable("TaskBean", schedule);
							intent.putExtras(bundle);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					}, schedule.scheduleId,
					taskTitle, taskDesc, taskTime);
		}
	}

	private void pickTime() {
		TimePickerDialog timePickerDialog = new TimePickerDialog(
				currentActivity, selectedTime);
		// A picked time updates both the shown label, which saveTask reads, and selectedTime,
		// which the next dialog starts from.
		timePickerDialog.setOnDateSelectListener(new OnDateSelectListener() {
			@Override
			public void onDateSelect(String timeStr) {
				tvTime.setText(timeStr);
				selectedTime = timeStr;
			}
		});
		timePickerDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_time:
			pickTime();
			break;
		case R.id.btn_save:
			saveTask();
			break;
		case R.id.tv_head_right:
			// Delete is offered only for an existing schedule.
			if (schedule != null) {
				confirmDelete();
			}
			break;
		default:
			break;
		}
	}
}
