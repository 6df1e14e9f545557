/*
 * Chat input bar that switches between four modes: typed text, hold-to-talk voice, an emoji panel
 * and a "more" panel. The mode lives in inputState, and the toggle methods move between modes by
 * resizing panels, showing or hiding the soft keyboard and swapping button icons. In group chats
 * it tracks @-mentions in atMembers, kept in the same order as the '@' signs in the text, across
 * insertion, deletion and sending. Messages go out through MessageSender, and each result is
 * posted on RxBus; it also listens on the bus while attached. A draft of the text and mentions is
 * restored when the peer is set and saved on detach.
 */
package com.talbetix.imchat.msgsend;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrelor.imkit.db.dao.SessionDao;
import com.ixrelor.imkit.emoji.SelectEmojiView;
import com.ixrelor.imkit.entity.Drafts;
import com.ixrelor.imkit.entity.GroupInfo;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.listener.OnFaceOprateListener;
import com.ixrelor.imkit.util.AudioRecordPlayUtil;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.ParseEmojiMsgUtil;
import com.ixrelor.imkit.util.TTDensityUtil;
import com.talbetix.imchat.R;
import com.talbetix.imchat.chatview.VisibilityAnimationListener;
import com.talbetix.imchat.rxBus.Events;
import com.talbetix.imchat.rxBus.RxBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rx.subscriptions.CompositeSubscription;

public class MsgSenderView extends RelativeLayout implements TextWatcher, View.OnClickListener, View.OnKeyListener,
        View.OnTouchListener, OnFaceOprateListener {
    private EditText inputEdit;
    private TextView sendButton;
    private TextView moreButton;
    private TextView micButton;
    private TextView emojiButton;
    private Button voiceButton;
    private SelectEmojiView emojiSelector;
    private ChatMoreView moreView;
    /**
     * Pixel size of one dp, used to scale every fixed height here; with a density of 3, the 170dp
     * panel becomes 510 pixels.
     */
    private int dpUnit;


    private enum InputState {
        Text, Voice, Emoji, MORE
    }

    private InputState inputState = InputState.Text;
    private AudioRecordPlayUtil audioUtil;
    private VisibilityAnimationListener zoomInHelper;
    private VisibilityAnimationListener zoomOutHelper;
    /**
     * Mentioned members, indexed to match the order of '@' signs in the text, so the n-th '@' maps
     * to entry n - 1.
     */
    private List<GroupInfo.Member> atMembers = new ArrayList<GroupInfo.Member>();
    /**
     * When true, sent text is only posted locally with the user's own uid and never passed to
     * MessageSender.
     */
    private boolean sendSelf = false;
    /**
     * Holds the bus subscription made on attach; it is unsubscribed on detach.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private String oppositeName;
    private SessionItem session;


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Once unsubscribed on detach, a CompositeSubscription stays closed and unsubscribes
        // anything added to it, so a re-attach needs a fresh one.
        if (subscriptions.isUnsubscribed())
            subscriptions = new CompositeSubscription();
        subscriptions.add(RxBus.getInstance().observe(2)
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        Events<?> events = (Events<?>) o;
                        int code = events.code;
                        // Code 212 closes whatever is open: a panel collapses back to text mode,
                        // while in text mode only the keyboard is hidden.
                        if (code == 212) {
                            if (inputState == InputState.MORE || inputState == InputState.Emoji) {
                                hidePanel();
                                setEmojiStatus(false);
                                inputState = InputState.Text;
                            } else if (inputState == InputState.Text) {
                                toggleKeyboard(false);
                            }
                        } else if (code == 222) {
                            // Code 222 carries the member picked for an '@' the user just typed.
                            GroupInfo.Member member = (GroupInfo.Member) events.content;
                            insertMention(member);
                        }
                    }
                })
        );

    }

    public MsgSenderView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        dpUnit = TTDensityUtil.dip2px(context, 1.0f);
        View v = LayoutInflater.from(context).inflate(R.layout.view_msg_sender, this);
        inputEdit = (EditText) v.findViewById(R.id.edt_chat_input);
        sendButton = (TextView) v.findViewById(R.id.iv_chat_text_send);
        moreButton = (TextView) v.findViewById(R.id.btn_chat_more);
        micButton = (TextView) v.findViewById(R.id.iv_chat_microphone);
        emojiButton = (TextView) v.findViewById(R.id.iv_chat_emoji);
        voiceButton = (Button) v.findViewById(R.id.btn_sound);
        emojiSelector = (SelectEmojiView) v.findViewById(R.id.view_selectEmoji);
        moreView = (ChatMoreView) v.findViewById(R.id.view_chatmore);

        setIconFont();
        voiceButton.setOnTouchListener(this);
        moreButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        micButton.setOnClickListener(this);
        inputEdit.setOnTouchListener(this);
        inputEdit.addTextChangedListener(this);
        inputEdit.setOnKeyListener(this);
        emojiSelector.setFaceOpreateListener(this);
        // The recording helper is shared and is given this view's context.
        audioUtil = AudioRecordPlayUtil.getInstance(null, getContext());

        Animation animTemp = AnimationUtils.loadAnimation(getContext(),
                R.anim.chat_button_zoom_in);
        zoomInHelper = new VisibilityAnimationListener(animTemp);
        Animation outAni = AnimationUtils.loadAnimation(getContext(),
                R.anim.chat_button_zoom_out);
        zoomOutHelper = new VisibilityAnimationListener(outAni);


    }

    private void setIconFont() {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "iconfont/iconfont.ttf");
        moreButton.setTypeface(typeface);
        emojiButton.setTypeface(typeface);
        sendButton.setTypeface(typeface);
        micButton.setTypeface(typeface);
    }

    /**
     * Grows the given panel from 0 to 170dp over half a second, and grows this bar to the panel
     * height plus 45dp alongside it.
     */
    private void animatePanel(final View v) {
        int height = 170 * dpUnit;

        ValueAnimator va = ValueAnimator.ofInt(0, height);
        va.setDuration(500);
        // A quarter cycle of the sine makes the value rise from 0 and ease to a stop at 170dp.
        va.setInterpolator(new CycleInterpolator(0.25f));
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int height = (int) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams params = v.getLayoutParams();
                params.height = height;
                v.setLayoutParams(params);

                params = getLayoutParams();
                // 215dp is the fully open bar (170dp panel plus 45dp row); when already that tall,
                // as when switching straight from one panel to the other, the bar is left as is
                // and only the panel height changes.
                if (params.height != 215 * dpUnit) {
                    params.height = height + 45 * dpUnit;
                    setLayoutParams(params);
                }
            }
        });
        va.start();
    }

    /**
     * Showing is forced; hiding happens only while the input method is active.
     */
    private void toggleKeyboard(boolean show) {
        final InputMethodManager imm = (InputMethodManager) inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show)
            imm.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
        else {
            if (imm.isActive())
                imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }
    }

    public static int countAtSigns(String str) {
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.substring(i, i + 1).equals("@"))
                count++;
        }
        return count;
    }

    private void startVoiceRecord() {
        audioUtil.setFileName(UUID.randomUUID().toString() + ".amr");
        audioUtil.startRecording();
    }

    /**
     * Closes the panel and snaps the bar back to its 45dp collapsed height without animation.
     */
    private void resetPanel(View v) {
        hideView(v);
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = 45 * dpUnit;
        setLayoutParams(params);
    }

    private void showTextInput() {
        voiceButton.setVisibility(View.GONE);
        inputEdit.setVisibility(View.VISIBLE);
        inputEdit.setFocusable(true);
        inputEdit.requestFocus();
        setMicStatus(false);
    }

    private void hideView(View v) {
        // Only the emoji panel has its button icon restored; either panel is collapsed by giving
        // it zero height.
        if (v != moreView && v == emojiSelector) {
            setEmojiStatus(false);
        }
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.height = 0;
        v.setLayoutParams(params);
    }

    /**
     * Collapses both panels 100ms after the keyboard is asked to show, rather than at once.
     */
    private void resetToText() {
        showTextInput();
        toggleKeyboard(true);
        inputState = InputState.Text;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                resetPanel(emojiSelector);
                resetPanel(moreView);
            }
        }, 100);

    }

    /**
     * Cases fall through on purpose: from Voice, the text field is restored, then the emoji panel
     * is hidden, then the keyboard hides and the more panel opens. Pressing it again while open
     * animates the panel shut and returns to Text.
     */
    private void toggleMore() {
        switch (inputState) {
            case Voice:
                showTextInput();
            case Emoji:
                hideView(emojiSelector);
            case Text:
                toggleKeyboard(false);
                animatePanel(moreView);
                inputState = InputState.MORE;
                break;
            case MORE:
                hidePanel();
                inputState = InputState.Text;
            default:
                break;
        }

    }

    /**
     * Same fall-through as toggleMore: Voice restores the text field, MORE closes its panel, then
     * the emoji panel opens with the keyboard icon shown. Pressing it again while open returns to
     * text with the keyboard up.
     */
    private void toggleEmoji() {
        switch (inputState) {
            case Voice:
                showTextInput();
            case MORE:
                hideView(moreView);
            case Text:
                toggleKeyboard(false);
                setEmojiStatus(true);
                animatePanel(emojiSelector);
                inputState = InputState.Emoji;
                break;
            case Emoji:
                resetToText();
                inputState = InputState.Text;
                break;
            default:
                break;
        }
    }

    /**
     * Falls through so any open panel is collapsed at once before the voice button replaces the
     * text field; pressing it again in Voice returns to text with the keyboard.
     */
    private void toggleVoice() {
        switch (inputState) {
            case Emoji:
                resetPanel(emojiSelector);
            case MORE:
                resetPanel(moreView);
            case Text:
                toggleKeyboard(false);
                setMicStatus(true);
                voiceButton.setVisibility(VISIBLE);
                inputEdit.setVisibility(GONE);
                inputState = InputState.Voice;
                break;
            case Voice:
                resetToText();
                inputState = InputState.Text;
                break;
            default:
                break;
        }
    }

    /**
     * Panel that hidePanel should shrink; only the emoji state picks the emoji panel, every other
     * state picks the more panel.
     */
    private View getCloseView() {
        LinearLayout closeView;
        switch (inputState) {
            case Emoji:
                closeView = emojiSelector;
                break;
            case MORE:
                closeView = moreView;
                break;
            default:
                closeView = moreView;
                break;
        }
        return closeView;
    }

    /**
     * Reverses animatePanel: over the same 500ms the chosen panel shrinks from 170dp to 0 while
     * the bar loses the same height.
     */
    private void hidePanel() {
        final View closeView = getCloseView();
        final int top = getTop();
        final int bottom = getBottom();

        int height = 170 * dpUnit;
        ValueAnimator va = ValueAnimator.ofInt(0, height);
        va.setDuration(500);
        va.setInterpolator(new CycleInterpolator(0.25f));
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int height = (int) valueAnimator.getAnimatedValue();
                // Top and bottom are taken once before the animation, so the bar height is its
                // starting height minus the animated value; with a 645px bar and 510px grown, it
                // becomes 135px.
                final int actualTop = top + height;

                ViewGroup.LayoutParams params = closeView.getLayoutParams();
                params.height = 170 * dpUnit - height;
                closeView.setLayoutParams(params);

                params = getLayoutParams();
                params.height = bottom - actualTop;
                setLayoutParams(params);
            }
        });
        va.start();
    }

    /**
     * Converts the text, with its emoji spans, to message form, then builds the mention list
     * before deciding whether anything is sent.
     */
    private void sendTextMessage() {
        String msgInfo = ParseEmojiMsgUtil.convertDraToMsg(inputEdit.getText(), getContext());

        List<String> uids = new ArrayList<>();
        if (!atMembers.isEmpty()) {
            for (GroupInfo.Member m : atMembers) {
                // A member marked "del" by onKey still adds an empty entry; other members count
                // only if "@nickname" is still in the text, as "userName@nickName".
                if (m.getTag() != null && m.getTag().equals("del"))
                    uids.add("");
                else if (inputEdit.getText().toString().contains("@" + m.getNickName())) {
                    uids.add(m.getUserName() + "@" + m.getNickName());
                }
            }
        }
        // Mentions are cleared even when the text is blank and nothing is sent.
        atMembers.clear();

        if (!msgInfo.trim().isEmpty()) {
            // Blank text sends nothing and leaves the field as it is.
            if (sendSelf) {
                MessageItem mi = new MessageItem();
                mi.setUserName(IMUtil.getInstance().getUid());
                mi.setToLoginName(oppositeName);
                mi.setContent(msgInfo);

                // The local-only item goes out with code 103 and carries no type or mentions.
                RxBus.getInstance().post(1, 103, mi);
            } else {
                MessageItem mi = MessageSender.getInstance().sendText(msgInfo, oppositeName, uids);
                RxBus.getInstance().post(1, 101, mi);
            }

            inputEdit.setText("");
        }
    }

    private void finishVoiceRecord() {
        audioUtil.stopRecording();
        // Recordings of 300ms or less are rejected with a toast.
        if (audioUtil.getRecordMilliseconds() > 300) {
            final String fileName = audioUtil.getOutputFileName();
            File f = new File(fileName);
            // A file of 10 bytes or less counts as a failed recording, and a toast is shown
            // instead of sending.
            if (f.exists() && f.length() > 10) {
                // Whole seconds, rounded down but at least 1: 400ms gives "1", 2500ms gives "2".
                String seconds = String
                        .valueOf(Math.max(1, audioUtil.getRecordMilliseconds() / 1000));

                MessageItem mi = MessageSender.getInstance().sendAudio(fileName, seconds, oppositeName);
                RxBus.getInstance().post(1, 101, mi);
            } else {
                Toast.makeText(getContext(), "无法录音，请开启语音权限", Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(getContext(), "按键时间太短", Toast.LENGTH_LONG).show();
        }

    }

    private void loadDrafts() {
        // Restores the saved text and appends the saved mentions to atMembers.
        if (session != null && session.isHasDrafts()) {
            Drafts draft = session.getDrafts();
            inputEdit.setText(draft.getDrafftsContent());
            atMembers.addAll(draft.getAtPerson());
        }
    }

    /**
     * Swaps the emoji button's icon-font glyph between keyboard (panel open) and emoji.
     */
    private void setEmojiStatus(boolean open) {
        if (open) {
            emojiButton.setText(getContext().getString(R.string.icon_keybord));
        } else {
            emojiButton.setText(getContext().getString(R.string.icon_emoji));
        }

    }

    private void setMicStatus(boolean open) {
        if (open) {
            micButton.setText(getContext().getString(R.string.icon_keybord));
        } else {
            micButton.setText(getContext().getString(R.string.icon_mic));
        }
    }

    public void dispatchMenuAction(int itemIndex, String title, int icon) {
        moreView.updateItem(itemIndex, title, icon);
    }

    /**
     * Precondition: at least one '@' before the cursor, since its member goes at index count - 1
     * (at most the list size).
     */
    public void insertMention(GroupInfo.Member m) {
        if (m == null) return;
        int point = inputEdit.getSelectionStart();
        String prefix = inputEdit.getText().toString().substring(0, point);
        int index = countAtSigns(prefix);
        // Places the member at the slot of the '@' just before the cursor: with "@a @" and the
        // cursor at the end, the count is 2, so it goes at index 1.
        atMembers.add(Math.min(index - 1, atMembers.size()), m);

        StringBuilder sb = new StringBuilder(inputEdit.getText().toString());
        int cursor = inputEdit.getSelectionStart();
        // Only the nickname and a space are inserted, because the '@' is already in the text; the
        // cursor moves past both.
        sb.insert(cursor, m.getNickName() + " ");

        inputEdit.setText(sb.toString());
        inputEdit.setSelection(cursor + m.getNickName().length() + 1);
    }

    public void sendImage(String fileName) {
        MessageItem mi = MessageSender.getInstance().sendImage(fileName, oppositeName);
        RxBus.getInstance().post(1, 101, mi);
    }

    public void sendImages(List<String> fileName) {
        List<MessageItem> items = MessageSender.getInstance().sendImages(fileName, oppositeName);
        for (MessageItem mi : items)
            RxBus.getInstance().post(1, 101, mi);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires only in group chats, and only when exactly one character was inserted and that
        // character is '@', so pasted text containing '@' does not trigger it.
        if (SessionDao.isGroupMsg(oppositeName)
                && count == 1
                && s.toString().substring(0, start + 1).endsWith("@")) {
            // Posts this view with code 221, then hides the keyboard.
            RxBus.getInstance().post(2, 221, this);
            toggleKeyboard(false);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text that is only whitespace counts as empty: the send button is hidden at once and the
        // mic button zooms back in.
        if (s.toString().trim().length() > 0) {
            zoomInHelper.setVisibilityAnimated(sendButton, View.VISIBLE);
            zoomOutHelper.setVisibilityAnimated(micButton, View.INVISIBLE);
        } else {
            sendButton.setVisibility(View.INVISIBLE);
            zoomInHelper.setVisibilityAnimated(micButton, View.VISIBLE);
        }
    }

    /**
     * Unlike insertMention, this inserts the '@' as well, so the '@' count before the cursor is
     * already the new member's index.
     */
    public void insertMentionAtCursor(GroupInfo.Member m) {
        if (m == null) return;
        int point = inputEdit.getSelectionStart();
        String prefix = inputEdit.getText().toString().substring(0, point);
        int index = countAtSigns(prefix);
        atMembers.add(Math.min(index, atMembers.size()), m);

        StringBuilder sb = new StringBuilder(inputEdit.getText().toString());
        sb.insert(point, "@" + m.getNickName() + " ");

        inputEdit.setText(sb.toString());
        // The cursor moves past the '@', the nickname and the trailing space, hence the extra 2.
        inputEdit.setSelection(point + m.getNickName().length() + 2);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_chat_more) {
            toggleMore();
        } else if (v.getId() == R.id.iv_chat_emoji) {
            toggleEmoji();
        } else if (v.getId() == R.id.iv_chat_microphone) {
            toggleVoice();
        } else if (v.getId() == R.id.iv_chat_text_send) {
            sendTextMessage();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops bus events first, then saves the draft while the session is still known.
        subscriptions.unsubscribe();
        if (session != null) {
            String msgInfo = ParseEmojiMsgUtil.convertDraToMsg(inputEdit.getText(), getContext());
            // Non-blank text is saved with the live atMembers list; otherwise the session's draft
            // is cleared with null.
            if (!TextUtils.isEmpty(msgInfo.trim())) {
                Drafts draft = new Drafts();
                draft.setDrafftsContent(msgInfo);
                draft.setAtPerson(atMembers);
                session.saveDrafts(draft);
            } else {
                session.saveDrafts(null);
            }
        }

    }


    @Override
    public void onFaceDeleted() {
        int selection = inputEdit.getSelectionStart();
        String text = inputEdit.getText().toString();
        // At position 0 there is nothing to delete.
        if (selection > 0) {
            // When the character before the cursor is ']' and a '[' precedes it, everything from
            // that '[' to the cursor is deleted as one emoji code.
            String lastChar = text.substring(selection - 1, selection);
            int start = text.lastIndexOf("[", selection - 1);
            if ("]".equals(lastChar) && start >= 0) {
                inputEdit.getText().delete(start, selection);
                return;
            } else {
                inputEdit.getText().delete(selection - 1, selection);
            }
        }
    }

    @Override
    public void onFaceSelected(SpannableString face) {
        if (face != null) {
            inputEdit.append(face);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Mention tracking applies only to group chats; returning false lets every key be handled
        // normally.
        if (!SessionDao.isGroupMsg(oppositeName))
            return false;

        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            int point = inputEdit.getSelectionStart();
            String prefix = inputEdit.getText().toString().substring(0, point);
            int at = prefix.lastIndexOf("@");
            int index = countAtSigns(prefix);
            // Only '@' signs before the cursor matter; the last one is the mention being edited
            // and its count is its index plus one.
            if (at >= 0 && index > 0) {
                String tag = prefix.substring(at);
                // The cursor is just after a bare '@': its member is removed and the default
                // delete then removes the '@'.
                if (tag.equals("@") && index <= atMembers.size())
                    atMembers.remove(index - 1);
                else if (index <= atMembers.size()) {
                    GroupInfo.Member m = atMembers.get(index - 1);
                    String mention = "@" + m.getNickName();

                    // The text before the cursor ends with the full "@nickname", so the whole
                    // mention is removed in one keystroke and the event is consumed; with "hi
                    // @bob" and the cursor at 7, "@bob" is deleted and the cursor returns to 3.
                    if (mention.equals(tag)) {
                        atMembers.remove(m);
                        StringBuilder sb = new StringBuilder(inputEdit.getText().toString());
                        sb.delete(at, point);
                        inputEdit.setText(sb.toString());
                        inputEdit.setSelection(Math.min(at, inputEdit.getText().toString().length()));
                        return true;
                    } else if (mention.contains(tag)) {
                        m.setTag("del");
                    }
                }
            } else
                return false;
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pressing starts recording, and releasing or cancelling stops and sends it; the button's
        // tag holds whether recording is on, and each change is posted with code 211.
        if (v == voiceButton) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startVoiceRecord();
                    voiceButton.setText("松开 结束");
                    voiceButton.setTag(true);
                    RxBus.getInstance().post(2, 211, voiceButton);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    finishVoiceRecord();
                    voiceButton.setText("按住 说话");
                    voiceButton.setTag(false);
                    RxBus.getInstance().post(2, 211, voiceButton);
                    break;
            }
        } else if (v == inputEdit) {
            // Touching the text field closes any panel and brings up the keyboard; returning false
            // keeps normal touch handling such as cursor placement.
            resetToText();
        }
        return false;
    }


    public void setHint(String hint) {
        inputEdit.setHint(hint);
    }


    public void setMenu(List<ChatMoreView.ChatItem> items) {
        moreView.setData(items);
    }

    public String getOppositeName() {
        return oppositeName;
    }

    public void setOppositeName(String oppositeName) {
        this.oppositeName = oppositeName;
        // A null peer, or no stored "key_uid", shows a toast and leaves the session unset, so no
        // draft is loaded or saved.
        if (oppositeName == null) {
            Toast.makeText(getContext(), "数据错误", Toast.LENGTH_SHORT).show();
        } else if (IMUtil.getInstance().getStringValue("key_uid") == null) {
            Toast.makeText(getContext(), "用未户登录", Toast.LENGTH_SHORT).show();
        } else {
            session = SessionItem.creatSessionItem(this.oppositeName);
            loadDrafts();
        }
    }

    public void setSendMsgSelf(boolean sendSelf) {
        this.sendSelf = sendSelf;
    }

    public void setText(String text) {
        inputEdit.setText(text);
    }
}
