/*
 * Turns the inherited patient list into a multi-select picker whose behaviour is set by the "type"
 * extra. Type 1 allows 200 selections and returns them to the caller as JSON. Every other type
 * allows 50 and sends something to the selection: type 0 shares an article by the notesId parsed
 * from its URL, type 2 shares a class, type 3 forwards a chat message to the patients' IM groups,
 * and type 4 shares notes. Users selected earlier can be restored from the "patient" extra. The
 * share paths build one ShareNodesVo per selected user, call DoctorServiceRequests, and close the
 * screen only when the reply is "SUCCESS".
 */
package com.lorletor.doctor.patient.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.TypeReference;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.patient.model.PatientWithFilte;
import com.lorletor.doctor.tool.model.ShareNodesVo;
import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.entity.ArticlesEntity;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.BasePOJO;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PatientContactSelectActivity extends PatientListActivity{
	private int shareType = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// shareType is read after super.onCreate, so it is still 0 during the base class's own
		// creation. The cap set here applies to selections made afterwards.
		shareType  = getIntent().getIntExtra("type", 0);
		if(shareType == 1){
			maxSelectCount = 200;
		}else{
			maxSelectCount = 50;
		}
		String json = getIntent().getStringExtra("patient");
		if(!TextUtils.isEmpty(json)){
			// Replaces the inherited selection with the decoded set. When the extra is absent or
			// empty, the inherited set is kept.
			selectedUsers = TTJSONUtil.convertJsonToObj(json, new TypeReference<HashSet<PatientWithFilte>>(){});
		}
		 // Called after restoring, so the button label counts any preselected users.
		 updateSendButton();
		
	}
	@Override
	void handleChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Child clicks toggle selection. Group clicks are ignored in this screen.
		toggleChild(parent, v, groupPosition, childPosition, id);
	}
	@Override
	void handleGroupClick(ExpandableListView parent, View v,  int groupPosition, long id) {
	}
	
	@Override
	void updateSendButton() {
		//设置确定框的文字
		switch (shareType) {
		case 0:
		case 2:
		case 3:
		case 4:
			// With 3 users selected the label reads "发送(3)"; with none it reads "发送".
			String customValue = "发送"+(selectedUsers.size()>0?("("+selectedUsers.size()+")"):"");
			tvSend.setText(customValue);
			break;

		case 1:
			// Type 1 reads "下一步(3)" for 3 users, because it returns the selection instead of
			// sending.
			String customValue2 =selectedUsers.size()>0?("下一步("+selectedUsers.size()+")"):"下一步";
			tvSend.setText(customValue2);
			break;
			
		default:
			String customValue3 = "发送"+(selectedUsers.size()>0?("("+selectedUsers.size()+")"):"");
			tvSend.setText(customValue3);
			break;
		}
	
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
	    // The base handling runs first. A shareType outside 0–4 makes the send button do nothing
	    // here.
	    if(v == tvSend){
	    	//根据类别return结果
	    	if(shareType == 0){
	    		shareNews();
	    	}else if(shareType==1){
	    		returnPatients();
	    	}else if(shareType == 2){
	    		shareToClass();
	    	}else if (shareType == 3) {
	    		forwardMessage2();
	    	}
	    	else if (shareType == 4) {
				shareNotes();
			}
	    }
	}

	private void shareNews(){
			if(selectedUsers!=null&&selectedUsers.size()>0){
				List<ShareNodesVo> sendMoreNoticeParam = new ArrayList<>();
				// Each selected user becomes one node carrying its teamId and its userId converted
				// to a string.
				for (PatientWithFilte user : selectedUsers) {
					if(!sendMoreNoticeParam.contains(user.imGroupId)){
						ShareNodesVo node = new ShareNodesVo();
						node.setTeamId(user.teamId);
						node.setUserId(""+user.userId);
						sendMoreNoticeParam.add(node);

					}
				}
				//获取文章id
				ArticlesEntity articlesEntity = TTJSONUtil.convertJsonToCommonObj(getIntent().getStringExtra("news"), ArticlesEntity.class);
				String url = articlesEntity.getUrl();
				// Keeps the value of the first "notesId=" parameter, so "...?notesId=42&a=1" yields "42".
				int idStart = url.indexOf("notesId=");
				// A URL without "notesId=" stops here with a failure toast, and no request is
				// sent.
				if (idStart < 0) {
					ToastUtil.show("分享失败");
					return;
				}
				idStart += "notesId=".length();
				int idEnd = url.indexOf('&', idStart);
				url = idEnd < 0 ? url.substring(idStart) : url.substring(idStart, idEnd);
				// At this point url holds only the extracted id, for example "42". Errors are only
				// logged, and any reply other than "SUCCESS" leaves the screen open with the
				// selection intact.
				DoctorServiceRequests.shareMcNotes(new LoadingCallback() {
		            
		            @Override
		            public void onError(String tag, String msg) {
		                Log.i("onfail",tag+"-----"+msg);
		            }
		            @Override
		            public void onResponse(String tag, String x, String msg) {
		            	if("SUCCESS".equals(x)){
		            		ToastUtil.show("分享成功");
		            		PatientContactSelectActivity.this.finish();
		            	}
		            }
		        }, sendMoreNoticeParam,url);
		}else {
			ToastUtil.show("请至少选择一个用户发送");
		}
	}
	public void shareNotes() {
			if(selectedUsers!=null&&selectedUsers.size()>0){
				List<ShareNodesVo> sendMoreNoticeParam = new ArrayList<>();
				for (PatientWithFilte user : selectedUsers) {
					if(!sendMoreNoticeParam.contains(user.imGroupId)){
						ShareNodesVo node = new ShareNodesVo();
						node.setTeamId(user.teamId);
						node.setUserId(""+user.userId);
						sendMoreNoticeParam.add(node);

					}
				}
				// Unlike shareNews, the notes id is taken directly from its own extra without
				// parsing.
				String notesId = getIntent().getStringExtra("notesId");
				DoctorServiceRequests.shareNotice2DoctorUserGroup(new LoadingCallback() {
		            
		            @Override
		            public void onError(String tag, String msg) {
		                Log.i("onfail",tag+"-----"+msg);
		            }
		            @Override
		            public void onResponse(String tag, String x, String msg) {
		            	if("SUCCESS".equals(x)){
		            		ToastUtil.show("分享成功");
		            		PatientContactSelectActivity.this.finish();
		            	}
		            }
		        }, sendMoreNoticeParam, notesId);
		}else {
			ToastUtil.show("请至少选择一个用户发送");
		}
	}
	private void shareToClass(){
		
			if(selectedUsers!=null&&selectedUsers.size()>0){
				List<ShareNodesVo> sendMoreNoticeParam = new ArrayList<>();
				for (PatientWithFilte user : selectedUsers) {
					if(!sendMoreNoticeParam.contains(user.imGroupId)){
						ShareNodesVo node = new ShareNodesVo();
						node.setTeamId(user.teamId);
						node.setUserId(""+user.userId);
						sendMoreNoticeParam.add(node);

					}
				}
				// The class id comes straight from the "classId" extra. The request and its
				// success handling mirror the other share paths.
				String classId = getIntent().getStringExtra("classId");
                DoctorServiceRequests.shareMcClass(new LoadingCallback(){

                    @Override
                    public void onError(String tag, String msg) {
                        Log.i("onfail",tag+"-----"+msg);
                    }

                    @Override
                    public void onResponse(String tag, String x, String msg) {
                        if("SUCCESS".equals(x)){
                            ToastUtil.show("分享成功");
                            PatientContactSelectActivity.this.finish();
                        }
                    }
                }, sendMoreNoticeParam,classId);
		}else{
			ToastUtil.show("请至少选择一个用户发送");
		}
		
	}

	private void returnPatients() {
		if (selectedUsers!=null&&selectedUsers.size()>0) {
			Intent i = new Intent();
			// The whole selection is serialized to JSON under "patients" and returned with
			// RESULT_OK, so the caller must decode the same type.
			i.putExtra("patients", TTJSONUtil.convertObjToJson(selectedUsers));
			setResult(RESULT_OK, i);
			finish();
		}else {
			ToastUtil.show("请至少选择一个用户发送");
		}
		
		
	}

	private void forwardMessage2() {
		// When the "MessageItem" extra is missing, sending does nothing: no toast and no request.
		MessageItem messageItem = getIntent().getParcelableExtra("MessageItem");
		if (messageItem!=null) {
			if (selectedUsers==null||selectedUsers.size()==0) {
				ToastUtil.show("请至少选择一个用户发送");
				return;
			}
			// The progress dialog shown here is dismissed only in onResponse.
			ProgressDialogHelper.getInstance().show(this);
			List<String> imIds = new ArrayList<>();
			for(PatientWithFilte patient:selectedUsers){
				// Forwarding targets each patient's IM group id, not their user id.
				imIds.add(patient.imGroupId);
			}

			IMNewApi.getInstance().forwardMessage(new OnResponseListener() {

				@Override
				public boolean isDisable() {
					return false;
				}

				@Override
				public void onResponse(Object response, String method, boolean isHistory) {
					ProgressDialogHelper.getInstance().dismiss();
					// The reply is decoded as BasePOJO. Only a successful result navigates to the
					// main screen; otherwise the user stays on this screen after the dialog
					// closes.
					if (TTJSONUtil.convertJsonToCommonObj(response.toString(), BasePOJO.class).isResultSuccess()) {
						Navigator.startMainActivity((Context) PatientContactSelectActivity.this);
					}
				}
			}, messageItem, imIds);
		}
	}
	@Override
	protected void bindPatients(List<PatientWithFilte> pts) {
		super.bindPatients(pts);
		// After each bind, select-all is checked only when every loaded user is already selected.
		// An empty allUsers also counts as fully selected, because containsAll of an empty
		// collection is true.
		if (selectedUsers!=null&&allUsers!=null&&selectedUsers.containsAll(allUsers)) {
			cbSelectAll.setChecked(true);
		}else {
			cbSelectAll.setChecked(false);
		}
	}
}
