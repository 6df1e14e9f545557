/*
 * Full-width popup with a search box that filters a supplied patient list as the user types and
 * opens a chat with the tapped patient. Each text change restarts a 200 ms delayed message on
 * searchHandler, so filtering runs only once typing pauses. The handler then gives the adapter the
 * current patient list and runs its filter on the trimmed text. Opening a patient needs the user's
 * view permission; otherwise a toast is shown. setPatients swaps the list used by the next search,
 * and clearAndDismiss empties the box before closing.
 */
package com.lorletor.doctor.patient.filteView;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.common.api.PatientApi;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.common.util.UserSession;
import com.lorletor.doctor.patient.adapter.PatientFilterAdapter;
import com.lorletor.doctor.patient.adapter.RecyclerTouchListener;
import com.lorletor.doctor.patient.cache.PatientFilterCache;
import com.lorletor.doctor.patient.model.PatientWithFilte;
import com.lorletor.doctor.widget.ColorDividerDecoration;

import java.util.List;

public class SearchPopup extends PopupWindow implements View.OnClickListener {
	private EditText searchInput;
	private TextView cancelView;
	private RecyclerView resultList;
	private TextView noResultView;
	private Context context;
	private String requestTag;
	private List<PatientWithFilte> patients;
	private PatientFilterAdapter resultAdapter;
	private String searchText;
	private ImageView clearView;

	/**
	 * Debounce target: only messages with what 1 are sent, and the text is read again when one
	 * arrives, so the latest input wins. Text made only of spaces skips filtering and leaves the
	 * previous results showing.
	 */
	Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			searchText = searchInput.getText().toString().trim();
			if (!TextUtils.isEmpty(searchText)) {
				// The list is passed again on every search, so a list set through setPatients
				// after construction is the one filtered.
				resultAdapter.setPatients(patients);
				resultAdapter.getFilter().filter(searchText);
			}
		}
	};

	public SearchPopup(final Context context, List<PatientWithFilte> patients, String requestTag) {
		super(context);
		this.context = context;
		// requestTag is passed with the attention request made from the row action menu.
		this.requestTag = requestTag;
		this.patients = patients;
		View view = LayoutInflater.from(context).inflate(R.layout.popwindow_patient_search, null);
		setContentView(view);
		// Focusable lets the EditText inside the popup take key input and the soft keyboard.
		setFocusable(true);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		resultList = (RecyclerView) view.findViewById(R.id.recy);
		noResultView = (TextView) view.findViewById(R.id.tv_no_result);
		searchInput = (EditText) view.findViewById(R.id.edt_search);
		cancelView = (TextView) view.findViewById(R.id.tv_cancel);
		clearView = (ImageView) view.findViewById(R.id.iv_clear);
		clearView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		searchInput.setFocusable(true);
		searchInput.requestFocus();
		// Asks for the keyboard to show when the popup opens and for the window to resize around
		// it.
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		resultAdapter = new PatientFilterAdapter(context, noResultView);
		resultAdapter.setOnPatientClickListener(new PatientFilterAdapter.OnPatientClickListener() {
			@Override
			public void onPatientClick(PatientWithFilte patient) {
				// Any exception thrown while checking permission or navigating is caught and shown
				// as the data error toast instead of propagating.
				try {
					if (UserSession.getUserInfo().userPermission.getValueByName("HZDA", "FF", "VIEW")) {
						if (patient != null) {
							Navigator.startPatientChat(context, patient.userId + "", null);
						}
					} else {
						ToastUtil.show(context.getString(R.string.no_user_permission));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.show(context.getString(R.string.data_err));
				}
			}
		});
		resultList.setLayoutManager(new LinearLayoutManager(context));
		resultList.setHasFixedSize(true);
		resultList.addItemDecoration(new ColorDividerDecoration(context, 0, 2, 0xffdfdfdf));
		resultList.setAdapter(resultAdapter);
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text shows the list and the clear icon, then restarts the 200 ms
				// timer; removing the pending message first means rapid typing yields one search.
				// Empty text hides the list but leaves the adapter's data as it was.
				if (searchInput.getText().toString().length() > 0) {
					resultList.setVisibility(View.VISIBLE);
					clearView.setVisibility(View.VISIBLE);
					searchHandler.removeMessages(1);
					searchHandler.sendEmptyMessageDelayed(1, 200);
				} else {
					resultList.setVisibility(View.INVISIBLE);
					clearView.setVisibility(View.GONE);
				}
			}
		});
	}

	public void clearAndDismiss() {
		searchInput.setText("");
		dismiss();
	}

	public void setPatients(List<PatientWithFilte> patients) {
		this.patients = patients;
	}

	/**
	 * Handles the action menu on a result row; only the attention action does anything.
	 */
	private RecyclerTouchListener.MenuClickListener itemActionListener = new RecyclerTouchListener.MenuClickListener() {

		@Override
		public void onMenuClick(int id, int position) {
			final PatientWithFilte patient = resultAdapter.getPatient(position);
			switch (id) {
			case R.id.tv_attention:
				// The last argument asks for the opposite of the current state: N when
				// attentionStatus is 1, Y otherwise.
				PatientApi.attentionPatient(new LoadingCallback(context) {
					@Override
					public void onFailure(String code, String message) {

					}

					@Override
					public void onSuccess(String result, String code, String message) {
						// Only a SUCCESS code changes anything. The cache update is computed from
						// the old status before the row field is flipped, so both get the same new
						// value; for example, 1 becomes 2 and the toast reports that attention was
						// cancelled.
						if (!"SUCCESS".equals(code)) { return; }
						// 更新缓存数据
						PatientFilterCache.getInstance().updateAttentionStatus(patient.userId + "", patient.attentionStatus == 1 ? 2 : 1);
						// 更新数据源
						patient.attentionStatus = patient.attentionStatus == 1 ? 2 : 1;
						ToastUtil.show(patient.attentionStatus == 1 ? "关注成功" : "取消关注成功");
						resultAdapter.updatePatient(patient);
					}
				}, requestTag, patient.userId.intValue(), patient.attentionStatus == 1 ? "N" : "Y");
				break;
			}
		}
	};

	/**
	 * Row tap handler with the same permission check and chat navigation as the adapter's click
	 * listener; child view clicks are ignored.
	 */
	private RecyclerTouchListener.OnItemClickListener itemClickListener = new RecyclerTouchListener.OnItemClickListener() {
		@Override
		public void onItemClick(int position) {
			try {
				PatientWithFilte patient = resultAdapter.getPatient(position);
				if (UserSession.getUserInfo().userPermission.getValueByName("HZDA", "FF", "VIEW")) {
					if (patient != null) {
						Navigator.startPatientChat(context, patient.userId + "", null);
					}
				} else {
					ToastUtil.show(context.getString(R.string.no_user_permission));
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.show(context.getString(R.string.data_err));
			}
		}

		@Override
		public void onChildViewClick(int viewId, int position) {
		}
	};

	@Override
	public void onClick(View v) {
		// The clear icon empties the box, and the text watcher then hides the list; cancel also
		// closes the popup.
		if (v == clearView) {
			searchInput.setText("");
		} else if (v == cancelView) {
			clearAndDismiss();
		}
	}
}
