/*
 * Runs a one-to-one chat screen with a patient. It loads pages of messages from the local message
 * store or the server history API into one list that backs a MessageAdapter. It appends outgoing
 * text, voice and image messages built by MessageSender, and merges incoming messages and delivery
 * callbacks it receives as an OnIMMessageListener. initView has to run first: it reads the
 * session, user and service flag from the fragment arguments, registers with IMMessageManager and
 * restores a saved draft, and onDestroy unregisters again. The messages list, the lastMsgId paging
 * cursor and the atPersons mention list are state shared by the loading, sending and key-handling
 * paths.
 */
package com.lorletor.doctor.patient.chat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.net.LoadingCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.common.api.ActionStats;
import com.lorletor.doctor.common.api.DoctorServiceRequests;
import com.lorletor.doctor.common.api.UserApi;
import com.lorletor.doctor.common.util.JsonUtils;
import com.lorletor.doctor.common.util.Navigator;
import com.lorletor.doctor.dialog.ProgressDialogHelper;
import com.lorletor.doctor.helper.ApiCallback;
import com.lorletor.doctor.synergy.SynergyNavigator;
import com.lorletor.doctor.synergy.fragment.chat.AtPersonActivity;
import com.lorletor.doctor.synergy.fragment.chat.ChatGroupActivity;
import com.lorletor.doctor.synergy.fragment.chat.ChatRecyclerView;
import com.lorletor.doctor.synergy.fragment.chat.ListenerHolder;
import com.lorletor.doctor.synergy.fragment.chat.MessageAdapter;
import com.lorletor.doctor.synergy.fragment.chat.MessageSender;
import com.lorletor.doctor.synergy.fragment.chat.PopupWindowListViewMenu;
import com.lorletor.doctor.synergy.photo.activity.AlbumActivity;
import com.lorletor.doctor.synergy.photo.util.ActivityStack;
import com.lorletor.doctor.synergy.photo.util.ImageItem;
import com.lorletor.doctor.synergy.photo.util.ImageSelection;
import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.db.dao.MessageDao;
import com.ixrelor.imkit.entity.Drafts;
import com.ixrelor.imkit.entity.GroupInfo;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.listener.OnIMMessageListener;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.network.MTHttpParameters;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.HistoryMessagePOJO;
import com.ixrelor.imkit.util.AudioRecordPlayUtil;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.ParseEmojiMsgUtil;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each implemented interface routes one kind of event into the shared messages list or the input
 * box: pull-to-refresh, key presses, sender-view actions, popup menu actions, long clicks and IM
 * push events.
 */
public class ChatFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener,
		View.OnKeyListener,
		MsgSenderView.OnMsgSendListener,
		PopupWindowListViewMenu.OnMenuActionListener,
		MessageAdapter.LongClickListener,
		OnIMMessageListener{

	/**
	 * Pulling this down calls onRefresh, which asks the server for the page of history older than
	 * lastMsgId.
	 */
	@ViewId(R.id.swipeRefreshLayout)
	SwipeRefreshLayout swipeRefreshLayout;

    @ViewId(R.id.rv_chat)
    private ChatRecyclerView rvChat;

    @ViewId(R.id.msgSenderView)
    public MsgSenderView msgSenderView;

    private EditText chatInputEditText;

    @ViewId(R.id.tv_service_enable)
    private TextView tvServiceEnable;

    @ViewId(R.id.iv_record)
    private ImageView ivRecord;

	/**
	 * Local IM user id, filled from IMUtil in initView and sent with every history request.
	 */
	protected String uid;
	/**
	 * Login name of the other party; it keys the local store queries, outgoing sends and the
	 * filter in onMessage.
	 */
	protected String oppositeName;
	protected SessionItem sessionItem;
	/**
	 * Page size for both the local store and the server history, so one refresh shows at most 40
	 * items before ReSend trimming.
	 */
	protected final int pageSize = 40;
	/**
	 * Paging cursor for older history: -1 before anything is loaded, and afterwards the id of the
	 * last item of the loaded page minus one, e.g. 861 becomes 860.
	 */
	protected long lastMsgId = -1;
    private PopupWindowListViewMenu popupMenu;
	/**
	 * Reused buffer of read-report parameters, cleared at the start of every markMessagesRead
	 * call.
	 */
	private List<Map> pendingReadParams = new ArrayList<>();
	private List<MessageItem> messages = new ArrayList<>();
	private MessageAdapter chatAdapter;
    public String photoPath;
	private String sex;
	private String age;
	private String userName;
	/**
	 * When true, typed text goes through sendReceiptMessage instead of MessageSender, the @ key
	 * does not open the picker, and a saved draft gets status 1.
	 */
	private boolean receiptMode;
	/**
	 * Kept in step with the input text: entry i belongs to the (i+1)th @ sign, so insertion,
	 * deletion and sending all find members by counting @ signs before the cursor.
	 */
	private List<GroupInfo.Member> atPersons = new ArrayList<GroupInfo.Member>();
    protected RecordSoundView recordSoundView;

	@Override
	protected boolean isHeadBarEnabled() {
		return false;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_chat_patient;
	}

	@Override
	protected void initView() {
		if(rootView != null){    // scroll to the latest message when the soft keyboard shrinks the layout
			rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
						int oldRight, int oldBottom) {
					// Only a bottom shrink above 100 pixels counts as the keyboard opening, e.g.
					// 1800 to 1100 is 700 and scrolls, while small layout jitters are ignored.
					if (oldBottom-bottom > 100) {
						if (rvChat != null && messages != null) {
							rvChat.stopScroll();
							rvChat.smoothScrollToPosition(Math.max(messages.size() - 1, 0));
						}
					}
				}
			});
		}

		Bundle bundle = getArguments();
		if (null != bundle) {
			sessionItem = bundle.getParcelable("sessionItem");
			userId = bundle.getString("userId");
			userName = bundle.getString("userName");
			// Cleared so a second initView call does not stack the same messages twice.
			messages.clear();

			boolean isServiceEnable = bundle.getBoolean("isServiceEnable");
			// Called before the session checks so the input or the disabled notice is shown even
			// when there is no sessionItem.
			setServiceEnabled(isServiceEnable);
			chatAdapter = new MessageAdapter(messages);

			// The lookup is asynchronous; until it answers, sendCare and the permission checks use
			// whatever userId and userName the arguments held.
			if (sessionItem != null && (userId == null || userName == null)) {
				loadUserInfo();
			}

			if (sessionItem != null) {
				oppositeName = sessionItem.getOppositeName();
				uid = IMUtil.getInstance().getUid();
				IMMessageManager.getInstance().setOnIMMessageListener(this);
				rvChat.setAdapter(chatAdapter);
                // Local messages are shown directly only when the session is marked read and the
                // store already has some; every other case fetches from the server, and
                // loadHistory then reads the page back from the store.
                if (IMMessageManager.getInstance().isSessionRead(oppositeName)) {

                    List<MessageItem> list = MessageDao.getInstance()
                            .getMessageByIndexForDesc(oppositeName, 0, pageSize);
                    if (list != null && list.size() > 0) {
                        loadLatestMessages();
                    } else {
                        requestHistoryMessage();
                    }
                } else {
                    requestHistoryMessage();
                }

				// If the server request is still pending the list is empty here, so this resolves
				// to position 0.
				rvChat.scrollToPosition(Math.max(messages.size() - 1, 0));

				chatAdapter.enableUpdate();
				chatAdapter.setOnItemLongClickListener(this);
				swipeRefreshLayout.setOnRefreshListener(this);

				// The visible range passed in is not used: every scroll stop scans the whole list,
				// and markMessagesRead clears isRead so reported messages are skipped next time.
				rvChat.setOnScrollStopListener(new ChatRecyclerView.ScrollStopListener() {
					@Override
					public void onScrollStop(int start, int end) {
						markMessagesRead(messages);
					}
				});
				rvChat.scheduleScrollStopCallback();

				chatInputEditText = msgSenderView.getChatInputEditText();
				chatInputEditText.setOnKeyListener(this);

				// A restored draft brings back its text, receipt mode (status above 0) and
				// mentioned members, so atPersons matches the @ signs in the restored text.
				if (sessionItem.isHasDrafts()) {
					Drafts drafts = sessionItem.getDrafts();

					receiptMode = drafts.getStatus() > 0;
					msgSenderView.setHuizhi(receiptMode);
					chatInputEditText.setText(drafts.getDrafftsContent());
					atPersons.addAll(drafts.getAtPerson());
				}

				msgSenderView.setOnMsgSendListener(this);
                ListenerHolder.setListener(new ListenerHolder.Listener() {
                });

				// Opening the chat clears the session's @-me marks and marks its messages read.
				IMMessageManager.getInstance().removeAtMe(oppositeName);
				IMMessageManager.getInstance().readMessageAndUpdateSession(oppositeName);
			}

		}

	}

	@Override
	protected void initData() {
        // The record button stays hidden on this screen.
        ivRecord.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}


    /**
     * Request codes: 1002 is the camera started by takePhoto, 1003 the album picker, 1004 the @
     * member picker and 1005 the common phrases screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getActivity();
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case 1002:

                getActivity();
                if (resultCode == Activity.RESULT_OK) {
                    // photoPath is set in takePhoto only after the camera intent has been started.
                    if (photoPath != null) {
                        appendMessageById(photoPath);
                    }
                }

				break;
			case 1003:

                // The album writes its picks into the static ImageSelection.selectedImages list,
                // which is read here.
                if (ImageSelection.selectedImages.size() > 0) {
                    sendSelectedImages();
                }

				break;
			case 1005:

                getActivity();
                if (resultCode == Activity.RESULT_OK) {
                    if(data != null) {
                        String result = data.getStringExtra("");
                        if (!TextUtils.isEmpty(result)) {
                            msgSenderView.setText(result);
                        }
                    }
                }

				break;
			case 1004:
				// The member picker returns the chosen member as JSON under "choose_person".
				String str = data.getStringExtra("choose_person");
				GroupInfo.Member user = TTJSONUtil.convertJsonToCommonObj(str, GroupInfo.Member.class);
				insertAtMember(user);
				break;
			default:
				break;
			}
		} else {
            // A cancelled member picker still fills the slot for the @ already typed, with an
            // empty nickname and the "del" tag, so later members keep their positions and
            // onTextSend sends an empty uid for it.
            if (requestCode == 1004) {
                GroupInfo.Member member = new GroupInfo.Member();
                member.setNickName("");
                member.setTag("del");
                insertAtMember(member);
            }
        }
	}

	public void insertAtMember(GroupInfo.Member member) {
		if(null != member){
			int offsetCursor = chatInputEditText.getSelectionStart();
			String str = msgSenderView.getText().substring(0, offsetCursor);
			int index = ChatGroupActivity.countAtSigns(str);
            atPersons.add(Math.min(index - 1, atPersons.size()), member);

			StringBuilder sb = new StringBuilder(msgSenderView.getText());
            int selectStart = chatInputEditText.getSelectionStart();
            sb.insert(selectStart, member.getNickName() + " ");
			chatInputEditText.setText(sb.toString());
            chatInputEditText.setSelection(selectStart + member.getNickName().length() + 1);
        }
	}

    @Override
    public void onCopy(MessageItem selectedMessage) {
        // Copies only the message's text content to the system clipboard, then closes the
        // long-press menu.
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("chat text message", selectedMessage.getContent());
        cm.setPrimaryClip(clip);
        popupMenu.dismiss();
		ActionStats.collectEvent("2", "\u4f1a\u8bdd\u6d88\u606f_\u957f\u6309\u5f39\u6846_\u590d\u5236");
    }

    @Override
    public void onVoiceSend(String voiceSrc, String duration) {
        // MessageSender builds the outgoing item, which is shown at once; its sent state and
        // server id are updated later by a cmd 1 callback.
        MessageItem audio = MessageSender.getInstance().sendAudio(voiceSrc, duration, oppositeName);
        appendMessage(audio);
		MobclickAgent.onEvent(getContext(), "patient_sendMsg");

    }

    @Override
    public void onRecordingChanged(boolean isRecording) {
        // Any playing voice message is stopped before recording, and the recording popup is
        // created once and reused.
        AudioRecordPlayUtil.getInstance(null,getActivity()).stopPlaying();
        if(recordSoundView == null) {
            recordSoundView = new RecordSoundView(getContext());
        }
        if (isRecording) {
            recordSoundView.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        } else {
            recordSoundView.dismiss();
        }
    }

    @Override
	public boolean onItemLongClick(View view, int position, MessageItem item) {
        // No menu opens for items with sent -1 and cmd 0 or for Event items. The method returns
        // false in every case.
        if (item.getSent() == -1 && item.getCmd() == 0 || item.getType().equals("Event")) {
        } else {
            if (popupMenu == null) {
                popupMenu = new PopupWindowListViewMenu(getActivity());
            }
            popupMenu.setOnMenuActionListener(this);
            popupMenu.bindMessage(item);
            popupMenu.showNear(view);
			ActionStats.collectEvent("2", "\u4f1a\u8bdd\u6d88\u606f_\u957f\u6309\u5f39\u6846");
        }

        return false;
    }

	/**
	 * Converts the emoji spans of the input into message text; whitespace-only input clears the
	 * draft, otherwise text, mentions and receipt mode are saved for initView to restore.
	 */
	public void saveDraftAndMarkRead() {
		if (null != sessionItem) {
			EditText editText = msgSenderView.getChatInputEditText();
			String str = ParseEmojiMsgUtil.convertDraToMsg(editText.getEditableText(), getActivity());
			if (!TextUtils.isEmpty(str.trim())) {
				Drafts drafts = new Drafts();
				drafts.setDrafftsContent(str);
				drafts.setAtPerson(atPersons);
				drafts.setStatus(receiptMode ? 1 : 0);
				sessionItem.saveDrafts(drafts);
			} else {
				sessionItem.saveDrafts(null);
			}

			IMMessageManager.getInstance().readMessageAndUpdateSession(oppositeName);
		}
	}

	public void sendPrescription() {
		// Each action passes its own permission code to checkPermission, and the screen opens only
		// if that check returns true.
		if (checkPermission("CF")) {
			Navigator.startBeforeMakePrescribleByUser(context, userId);
		}
	}

	public void sendCare() {
		Navigator.startCareVoice(context, userId, userName, sex, age);
	}

	/**
	 * Interview and follow-up open the same navigator screen and differ only in the type string,
	 * "4" here and "1" in sendFollowUp.
	 */
	public void sendInterview() {
		if (checkPermission("WZ")) {
			String tmpType = "4";
			ArrayList<String> userIds = new ArrayList<>();
			userIds.add(userId);
			Navigator.startFlupWithUsers(context, false, tmpType, userIds);
		}
	}

	public void sendFollowUp() {
		if (checkPermission("FSSF")) {
			String tmpType = "1";
			ArrayList<String> userIds = new ArrayList<>();
			userIds.add(userId);
			Navigator.startFlupWithUsers(context, false, tmpType, userIds);
		}
	}

	/**
	 * The health plan needs only a known userId, with no permission check.
	 */
	public void sendHealthPlan() {
		if (!TextUtils.isEmpty(userId)) {
			Navigator.startContentForPatient(context, userId);
		}
	}

	public void sendEvaluation() {
		if (checkPermission("FSPG")) {
			Navigator.startAssessCategory(context, userId);
		}
	}

    public void openCommonPhrases() {
    	// The chosen phrase comes back through onActivityResult with code 1005.
    	Navigator.startCommonLanguage(getContext(), 1005);
    }

	/**
	 * The id is the drawable resource of the tapped item in the more panel, so each case compares
	 * against an icon id.
	 */
	@Override
	public void onMoreItemClick(int id) {
		switch (id) {
			case R.drawable.icon_customer_service_photo:
                takePhoto();
				ActionStats.collectEvent("1", "\u4f1a\u8bdd\u6d88\u606f_\u62cd\u7167");
				break;
			case R.drawable.icon_customer_service_pic:
                Intent intent = new Intent(getContext(), AlbumActivity.class);
                intent.putExtra("key_from_activity", 100);
				// Caps the album picker at nine images through a static field read by the album
				// screen.
				ActivityStack.maxSelectable = 9;
                ((Activity) getContext()).startActivityForResult(intent, 1003);
				ActionStats.collectEvent("1", "\u4f1a\u8bdd\u6d88\u606f_\u56fe\u7247");
				break;
			case R.drawable.icon_customer_service_huizhi:
				// Flips receipt mode and updates the sender view's marker; saveDraftAndMarkRead
				// later stores the state.
				boolean selected = !receiptMode;
				receiptMode = selected;
				msgSenderView.setHuizhi(selected);
				break;
			case R.drawable.icon_customer_service_report:
				sendPrescription();
                ActionStats.collectEvent("1", "\u4f1a\u8bdd\u6d88\u606f_\u5f00\u5904\u65b9");
                break;
            case R.drawable.icon_customer_service_care:
                sendCare();
                ActionStats.collectEvent("1", "\u4f1a\u8bdd\u6d88\u606f_\u5173\u6000");
                break;
            case R.drawable.icon_customer_service_interview:
                sendInterview();
                ActionStats.collectEvent("1", "\u4f1a\u8bdd\u6d88\u606f_\u95ee\u8bca");
                break;
            case R.drawable.icon_customer_service_follow_up:
                sendFollowUp();
                ActionStats.collectEvent("1", "\u4f1a\u8bdd\u6d88\u606f_\u968f\u8bbf");
                break;
            case R.drawable.icon_customer_service_plan:
                sendHealthPlan();
                ActionStats.collectEvent("1", "\u4f1a\u8bdd\u6d88\u606f_\u5065\u5eb7\u8ba1\u5212");
                break;
			case R.drawable.icon_customer_service_pinggu:
				sendEvaluation();
				ActionStats.collectEvent("1", "\u4f1a\u8bdd\u6d88\u606f_\u8bc4\u4f30");
				break;
			case R.drawable.icon_customer_service_changyongyu:
                openCommonPhrases();
				ActionStats.collectEvent("1", "\u4f1a\u8bdd\u6d88\u606f_\u5e38\u7528\u8bed");
				break;
		default:
			break;
		}
	}

	@Override
	public void onAtTyped() {
		Intent intent = new Intent(getContext(), AtPersonActivity.class);
		intent.putExtra("sessionItem", sessionItem);
		// Started from the fragment itself, so the result comes back here as request code 1004.
		startActivityForResult(intent, 1004);
	}

	/**
	 * The paths of all selected images are sent in one call, and the returned items are appended
	 * in the order given.
	 */
	public synchronized void sendSelectedImages() {
		List<String> imagePathList = new ArrayList<>();
		for (ImageItem imageItem : ImageSelection.selectedImages) {
			imagePathList.add(imageItem.getPath());
		}
		List<MessageItem> messageItemList = MessageSender.getInstance().sendImages(imagePathList, oppositeName);
		for (MessageItem messageItem : messageItemList) {
			appendMessage(messageItem);
		}
	}

    @Override
	public void onRefresh() {
		// With an empty list there is no page to go back from, so the spinner is simply stopped;
		// otherwise loadHistory prepends the older page.
		if (messages.isEmpty()) {
			stopRefreshing();
		} else {
			// 历史消息
			IMNewApi.getInstance().getHistoryMessage(historyResponseListener, uid, oppositeName, pageSize, lastMsgId);
			ActionStats.collectEvent("2", "\u4f1a\u8bdd\u6d88\u606f_\u5237\u65b0\u5217\u8868");
		}
	}

    public void stopRefreshing() {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    @Override
    public void onResend(MessageItem selectedMessage) {
        SynergyNavigator.startPatientContactSelect(context, selectedMessage);
		ActionStats.collectEvent("2", "\u4f1a\u8bdd\u6d88\u606f_\u957f\u6309\u5f39\u6846_\u8f6c\u53d1");
    }

    /**
     * The list is ordered with the newest message last, so new items are added at the end and the
     * view scrolls to them. A null adapter means initView found no arguments, and the item is
     * dropped.
     */
    public void appendMessage(final MessageItem message) {
        if (message == null) {
            return;
        }
        if (chatAdapter == null) {
            return;
        }
        messages.add(message);
		chatAdapter.notifyItemInserted(messages.size() - 1);
        rvChat.smoothScrollToPosition(Math.max(messages.size() - 1, 0));
    }

	@Override
    public void onTextSend(final String photoPath) {

        // The parameter carries the content to send; receipt mode sends it through the service
        // request path, which adds nothing to the local list.
        if (receiptMode){
			sendReceiptMessage(photoPath);
        } else {
            List<String> uids = new ArrayList<>();
            // Builds uids in atPersons order: a "del" entry gives an empty string, a member whose
            // "@nickname" is still in the text gives "userName@nickName", and any other member is
            // left out. For example, [Li, tagged] with text "@Li hi" gives [userName of Li +
            // "@Li", ""].
            if (!atPersons.isEmpty()) {
                for (GroupInfo.Member member : atPersons) {
                    if (member.getTag() != null && member.getTag().equals("del")) {
                        uids.add("");
                    } else {
                        String msg = msgSenderView.getText();
                        String name = "@" + member.getNickName();
                        if (msg.contains(name)) {
                            uids.add(member.getUserName() +"@"+ member.getNickName());
                        }
                    }
                }
            }

            MessageItem message = MessageSender.getInstance().sendTextWithAt(photoPath, oppositeName, uids);
            appendMessage(message);
            // Mentions are cleared only after a normal send; receipt-mode sends keep them.
            atPersons.clear();

			MobclickAgent.onEvent(getContext(),"patient_sendMsg");
        }
    }

    @Override
    public void onWithdraw(MessageItem selectedMessage) {
        // Withdrawing re-sends the selected message with a notice built from the user's own
        // nickname.
        String content = IMUtil.getInstance().getNickName() + "撤回了一条消息";
        IMNewApi.getInstance().resendMessage(null, selectedMessage, content);
        popupMenu.dismiss();
		ActionStats.collectEvent("2", "\u4f1a\u8bdd\u6d88\u606f_\u957f\u6309\u5f39\u6846_\u64a4\u56de");
    }

    @Override
    public void onCollect(MessageItem selectedMessage) {
        // Image items are read again from the local store to check the bookmark flag; a bookmark
        // of 1 only closes the menu. Other types are bookmarked directly, and success comes back
        // as a cmd 3 callback.
        if(selectedMessage.getType().equals("Image")){
            final MessageItem messageItem = MessageDao.getInstance().getMessageItem(selectedMessage.getMsgId());
            if(messageItem.getBookMark() != 1){
                CollectionPopup collect = new CollectionPopup(getActivity(), messageItem, oppositeName);
                collect.show();
            }
            popupMenu.dismiss();
        }else {
            IMNewApi.getInstance().addBookMark(null, selectedMessage.getMsgId(), oppositeName);
            popupMenu.dismiss();
        }
		ActionStats.collectEvent("2", "\u4f1a\u8bdd\u6d88\u606f_\u957f\u6309\u5f39\u6846_\u6536\u85cf");
    }

	/**
	 * Returns false with no toast when userId is empty; a denied permission shows the
	 * no-permission toast, and an exception during the check shows the data error toast and
	 * returns false.
	 */
	public boolean checkPermission(String secondePermission) {
		boolean result = false;
		if (!TextUtils.isEmpty(userId)) {
			try {
				result = userInfo.userPermission.getValueByName(secondePermission, "FF", "PROCESS");
				if (!result) {
					ToastUtil.show(getString(R.string.no_user_permission));
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.show(getString(R.string.data_err));
			}
		}
		return result;
	}

	/**
	 * The send and the list update are posted to the main looper because RecyclerView adapter
	 * changes must happen on the UI thread, and this can be reached from a result callback.
	 */
	public void appendMessageById(final String photoPath) {

        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                MessageItem messageItem = MessageSender.getInstance().sendImage(photoPath, oppositeName);
                appendMessage(messageItem);
            }
        });

	}

	/**
	 * Only errors are handled here: both error callbacks show the server message as a toast, and
	 * nothing is appended to the list.
	 */
	public void sendReceiptMessage(String path) {

        DoctorServiceRequests.sendMsgWithUserId(new LoadingCallback() {
            @Override
            public void onError(String errcode, String errmsg) {
                ToastUtil.show(errmsg);
            }

			@Override
			public void onError(String statusCode, String action, String errmsg) {
				ToastUtil.show(errmsg);
			}
			}, uid, oppositeName,path);
    }

	@Override
	public void onPause() {
		// Voice playback stops whenever the screen leaves the foreground.
		AudioRecordPlayUtil.getInstance(null,context).stopPlaying();
		super.onPause();
	}

	/**
	 * A disabled service hides the input with INVISIBLE, which keeps its space in the layout, and
	 * shows the disabled notice in its place.
	 */
	public void setServiceEnabled(boolean serviceEnabled) {
		msgSenderView.setVisibility(serviceEnabled ? View.VISIBLE : View.INVISIBLE);
		tvServiceEnable.setVisibility(serviceEnabled ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onMessage(MessageItem message) {
		if (message != null) {
			String from = message.getFromLoginName();
			// Only messages from or to the current opposite party are shown, and a msgId already
			// in the list is not added twice.
			if ((oppositeName.equals(from) || oppositeName.equals(message.getToLoginName()))) {
                if (indexOfMessage(message) < 0) {
					appendMessage(message);
				}
			}
		}
	}


	/**
	 * Searches from the end because recent messages sit at the end; returns -1 when there is no
	 * match or the message is null.
	 */
	private int indexOfMessage(MessageItem message) {
		int index = -1;
		if (message != null) {
			for (int i = messages.size() - 1; i >= 0; i--) {
				MessageItem item = messages.get(i);
				if (item.getMsgId() == message.getMsgId()) {
					index = i;
					break;
				}
			}
		}

		return index;
	}

	/**
	 * Matches on client message id, which a just-sent local item already has before the server
	 * assigns its msgId.
	 */
	private int indexOfClientMessage(MessageItem message) {
		int index = -1;
		if (message != null) {
			for (int i = messages.size() - 1; i >= 0; i--) {
				MessageItem item = messages.get(i);
				if (item.getClientMsgId() == message.getClientMsgId()) {
					index = i;
					break;
				}
			}
		}

		return index;
	}

	@Override
	public void onMessageCallBack(final MessageItem message, final int cmd) {

		// For cmd 1 (send acknowledgement) the item is found by client id and gets the sent state
		// and server msgId. Other cmds match on msgId: 2 replaces type and content, 10 only
		// content, 3 sets the bookmark and shows a toast, and 5 marks the item read. Any other cmd
		// only refreshes the row.
		int index;
		if (cmd == 1) {
			index = indexOfClientMessage(message);
		} else {
			index = indexOfMessage(message);
		}

		if (index > -1 && index < messages.size()) {
			MessageItem item = messages.get(index);
			Log.d("callBack", item.getContent()+" type = " + cmd +" "+message.getMsgId() );
			if (cmd == 1) {
				item.setSent(message.getSent());
				item.setMsgId(message.getMsgId());
			} else if (cmd == 2) {
				item.setType(message.getType());
                item.setContent(message.getContent());
			} else if (cmd == 10){
                item.setContent(message.getContent());
			} else if (cmd == 3){
                item.setBookMark(1);
                ToastUtil.show("收藏成功");
            } else if (cmd == 5){
                item.setIsRead(0);
            }

            // The row redraw runs 500 ms later; the index is copied into a final local so the
            // runnable can use it.
            final int pos = index;
			rvChat.postDelayed(new Runnable() {
				@Override
				public void run() {
					chatAdapter.notifyItemChanged(pos);
				}
			}, 500);

		}
	}

	@Override
	public void onStatusChanged(String status) {

	}

	@Override
	public void onSession(List<SessionItem> sessionItem) {

	}

	/**
	 * Parses the server history page, stores it through IMMessageManager, and then reads the page
	 * back from the local store instead of using the response items directly.
	 */
	private void loadHistory(Object result) {
		HistoryMessagePOJO historyMessagePOJO = TTJSONUtil.convertJsonToCommonObj(result.toString(), HistoryMessagePOJO.class);
		if (historyMessagePOJO != null && historyMessagePOJO.isResultSuccess()) {
			List<MessageItem> msgItems = historyMessagePOJO.getMsg();

			if (msgItems != null && !msgItems.isEmpty()) {
				long lastId = msgItems.get(0).getMsgId();
				// The next refresh sends this as its cursor, e.g. a last item id of 861 gives 860.
				lastMsgId = msgItems.get(msgItems.size() - 1).getMsgId() -1;

				IMMessageManager.getInstance().saveHistoryMessage(msgItems);

				if (messages == null) {
					messages = new ArrayList<MessageItem>();
				}
				// Leading ReSend items are counted and skipped; lastId becomes the first other
				// item's id, and the store query asks for that many fewer rows, e.g. 2 ReSend
				// items give 38.
				int invalidCount = 0;
				for (int i = 0; i < msgItems.size(); i++) {
					if (msgItems.get(i).getType().equals("ReSend")) {
						invalidCount++;
					} else {
						lastId = msgItems.get(i).getMsgId();break;
					}
				}

				int loadCount = 0;
				// The first load queries from index 0, while later pages pass lastId + 1. Either
				// way the rows are prepended, so older history goes to the top.
				if (messages.size() == 0) {
					List<MessageItem> loadMsgs = MessageDao.getInstance().getMessageByIndexForDesc(oppositeName, 0, pageSize - invalidCount);
					loadCount = loadMsgs.size();
					messages.addAll(0, loadMsgs);
				} else {
					List<MessageItem> loadMsgs = MessageDao.getInstance().getMessageByIndexForDesc(oppositeName, lastId + 1, pageSize - invalidCount);
					loadCount = loadMsgs.size();
					messages.addAll(0, loadMsgs);
				}
				chatAdapter.notifyDataSetChanged();

				// Keeps the view near where it was, e.g. last visible 5 and 40 loaded scrolls to
				// 43; if nothing was visible yet it goes to the last loaded item.
				LinearLayoutManager layoutManager = (LinearLayoutManager) rvChat.getLayoutManager();
				int index = layoutManager.findLastVisibleItemPosition();
				if (index < 0) {
					rvChat.scrollToPosition(Math.max(loadCount - 1, 0));
				} else {
					rvChat.scrollToPosition(index + loadCount - 2);
				}
			}
		}
	}

	/**
	 * Each unread item gets a read report and is set to isRead 0 locally, so the next scroll stop
	 * does not report it again; one request covers the whole batch.
	 */
	private void markMessagesRead(List<MessageItem> messageItems) {
		if (messageItems.size() == 0) {
			return;
		}

		pendingReadParams.clear();
        for (MessageItem messageItem : messageItems) {
			if (needsReadReport(messageItem)) {
				pendingReadParams.add(buildReadParams(messageItem));
				messageItem.setIsRead(0);
			}
		}

		if (pendingReadParams.size() > 0) {
			IMNewApi.getInstance().readSession(null, oppositeName, pendingReadParams);
		}
	}

	/**
	 * An item needs a report only when it has isRead 1 and cmd 1 and is not an Audio message.
	 */
	private boolean needsReadReport(MessageItem messageItem) {
		return messageItem.getIsRead() == 1
				&& messageItem.getCmd() == 1
				&& !messageItem.getType().equals("Audio");
	}

	/**
	 * Each report carries the message id and its sender's login name as a parameter map.
	 */
	private Map buildReadParams(MessageItem messageItem) {
		MTHttpParameters param = new MTHttpParameters();
		param.setParameter("msgId", messageItem.getMsgId());
		param.setParameter("from", messageItem.getFromLoginName());
		return param.getMap();
	}

	/**
	 * initView calls this only after the same query returned a non-empty list, so reading the last
	 * element here has an item to read.
	 */
	private void loadLatestMessages() {
		List<MessageItem> loadMsgs = MessageDao.getInstance().getMessageByIndexForDesc(oppositeName, 0, pageSize);
		lastMsgId = loadMsgs.get(loadMsgs.size() - 1).getMsgId() -1;
		if (messages == null) {
			messages = new ArrayList<MessageItem>();
		}
		int loadCount = loadMsgs.size();
		messages.addAll(0, loadMsgs);
		chatAdapter.notifyDataSetChanged();
		LinearLayoutManager layoutManager = (LinearLayoutManager) rvChat.getLayoutManager();
		int index = layoutManager.findLastVisibleItemPosition();
		if (index < 0) {
			rvChat.scrollToPosition(Math.max(loadCount - 1, 0));
		} else {
			rvChat.scrollToPosition(index + loadCount - 2);
		}
	}

	private void requestHistoryMessage() {
		IMNewApi.getInstance().getHistoryMessage(historyResponseListener, uid, oppositeName, pageSize, -1);
	}

	/**
	 * Shared by the first request and by pull-to-refresh: each response closes the progress
	 * dialog, and only the history action is loaded and ends the refresh spinner.
	 */
	private OnResponseListener historyResponseListener = new OnResponseListener() {
		@Override
		public void onResponse(Object result, String action, boolean flag) {
			ProgressDialogHelper.getInstance().dismiss();
			if (action.equals("task_historymessage")) {
				loadHistory(result);
				stopRefreshing();
			}
		}

		@Override
		public boolean isDisable() {
			return false;
		}
	};

	/**
	 * Looks up the patient by the session's opposite name and fills sex, age, id and name from the
	 * matching JSON keys when the reply has data.
	 */
	private void loadUserInfo(){
		UserApi.getUserByImGroupId(new ApiCallback(context) {
			@Override
			protected void onSuccess(String data, String resultSuccess, String message) {
				if(!TextUtils.isEmpty(data)){
					sex = JsonUtils.getJsonString(data, "SEX");
					age = JsonUtils.getJsonString(data, "AGE");
					userId = JsonUtils.getJsonString(data, "USER_ID");
					userName = JsonUtils.getJsonString(data, "USER_NAME");
				}
			}
		},sessionItem.getOppositeName());
	}

	/**
	 * Needs an external cache dir to proceed. The photo file is created under the external storage
	 * root, named by the current time in milliseconds, and handed to the camera as its output, and
	 * its path is kept only after the camera has been started.
	 */
	private void takePhoto() {
		if (getContext().getExternalCacheDir() == null) {
			Toast.makeText(getContext(), "外部存储不存在", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String photo = Environment.getExternalStorageDirectory() + "/launchr/" + System.currentTimeMillis() + ".jpg";
			try {
				File file = new File(photo);
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				if (!file.exists()) {
					file.createNewFile();
				}
				Uri uri = Uri.fromFile(file);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				((Activity) getContext()).startActivityForResult(intent, 1002);
				photoPath = photo;
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getContext(), "照片文件创建失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws all rows on return, picking up any changes made while the screen was in the
        // background.
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
		MobclickAgent.onEvent(getContext(),"page_chatFragment");

	}

	@Override
	public void onDestroy() {
		// Unregistering here keeps IMMessageManager and ListenerHolder from calling back into a
		// destroyed fragment.
		super.onDestroy();
		msgSenderView.release();
		AudioRecordPlayUtil.getInstance(null, context).stopPlaying();
		ListenerHolder.clearListener();
		IMMessageManager.getInstance().removeOnIMMessageListener(this);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
			int cursor = chatInputEditText.getSelectionStart();
			List<GroupInfo.Member> list = atPersons;
			String str = msgSenderView.getText().substring(0, cursor);
			int atIndex = str.lastIndexOf("@");
			int tmpAtCount = ChatGroupActivity.countAtSigns(str);
			if (atIndex >= 0 && tmpAtCount > 0) {
				str = str.substring(atIndex);
				if (str.equals("@")) {
					if (tmpAtCount <= list.size()) {
						list.remove(tmpAtCount - 1);
					}
				} else {
					if (tmpAtCount <= list.size()) {
						GroupInfo.Member member = list.get(tmpAtCount - 1);
						String name = "@" + member.getNickName();
						if (name.equals(str)) {
							list.remove(member);
							StringBuilder sb = new StringBuilder(msgSenderView.getText());
							sb.delete(atIndex, cursor);
							chatInputEditText.setText(sb.toString());
							chatInputEditText.setSelection(Math.min(atIndex, msgSenderView.getText().length()));
							return true;
						} else if (name.contains(str)) {
							member.setTag("del");
						}
					}
				}
			}

		} else if (keyCode == KeyEvent.KEYCODE_AT && event.getAction() == KeyEvent.ACTION_DOWN && !receiptMode) {
			onAtTyped();
		}
		return false;
	}

}
