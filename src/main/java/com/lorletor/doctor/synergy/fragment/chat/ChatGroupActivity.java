/*
 * Adds @-mentions to ChatActivity's chat screen. An '@' key press calls onAtRequested, which opens
 * AtPersonActivity. The picked member's nickname is written after the '@', and the member is
 * stored in atPersons at the index of that '@' among all '@' signs before the cursor. The delete
 * key keeps atPersons in step with the text. onTextSend turns the mentions into
 * "userName@nickName" strings for MessageSender, then clears the list.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.ixrelor.imkit.entity.GroupInfo;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.network.MTHttpParameters;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatGroupActivity extends ChatActivity implements View.OnKeyListener {
    /**
     * Cursor positions are read from this field while text comes from msgSenderView.getText(), so
     * both must hold the same content.
     */
    private EditText inputEditText;

    //选中某人
    public void insertMention(GroupInfo.Member member) {
        if (member != null) {
            int selectionStart = inputEditText.getSelectionStart();
            String source = msgSenderView.getText().substring(0, selectionStart);
            int count = countAtSigns(source);
            // The n-th '@' before the cursor owns slot n-1, and clamping to size+1 appends when
            // fewer mentions are stored than '@' signs. Example: "@Ann hi @" with one stored
            // mention gives count 2, so the member goes to index 1.
            count = Math.min(count, atPersons.size() + 1);
            atPersons.add(count - 1, member);
            StringBuilder buffer = new StringBuilder(msgSenderView.getText());
            selectionStart = inputEditText.getSelectionStart();
            // Only the nickname and a space are inserted, after the '@' already typed, and the
            // cursor moves past both.
            buffer.insert(selectionStart, member.getNickName() + " ");
            inputEditText.setText(buffer.toString());
            inputEditText.setSelection(selectionStart + member.getNickName().length() + 1);
        }
    }

    /**
     * 统计字符串中@的个数
     */
    public static int countAtSigns(String source) {
        int count = 0;
        for (int i = 0; i < source.length(); i++) {
            if (source.substring(i, i + 1).equals("@")) {
                count++;
            }
        }
        return count;
    }

    // 发送文本消息
    @Override
    public void onTextSend(String text) {
        // 提取所有的@username@nickname
        List<String> atPersonNames = new ArrayList<>();
        if (!atPersons.isEmpty()) {
            for (GroupInfo.Member p : atPersons) {
                // Entries tagged "del" send an empty string; others are sent only while
                // "@nickname" still appears in the text.
                if (p.getTag() != null && p.getTag().equals("del")) {
                    atPersonNames.add("");
                } else if (msgSenderView.getText().contains("@" + p.getNickName())) {
                    atPersonNames.add(p.getUserName() + "@" + p.getNickName());
                }
            }
        }
        appendMessage(MessageSender.getInstance().sendTextWithAt(
                text,
                oppositeName,
                atPersonNames
        ));
        atPersons.clear();
    }

    @Override
    protected Map buildReadParams(MessageItem messageItem) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("msgId", messageItem.getMsgId());
        params.setParameter("from", messageItem.getInfoEntity().getUserName());
        return params.getMap();
    }

    @Override
    public void onAtRequested() {
        super.onAtRequested();
        Intent intent = new Intent(this, AtPersonActivity.class);
        intent.putExtra("sessionItem", session);
        startActivityForResult(intent, 1004);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {  // 选择的回调
            switch (requestCode) {
                case 1004:
                    // The picked member comes back as JSON under "choose_person".
                    String json = data.getStringExtra("choose_person");
                    GroupInfo.Member person = TTJSONUtil.convertJsonToCommonObj(json, GroupInfo.Member.class);
                    insertMention(person);
                    break;
            }
        } else {
            // A cancelled pick still fills the typed '@''s slot with an empty-nickname member
            // tagged "del", which keeps later '@' signs on their indexes.
            if (requestCode == 1004) {
                GroupInfo.Member person = new GroupInfo.Member();
                person.setNickName("");
                person.setTag("del");
                insertMention(person);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        msgSenderView.enableAtMode();
        messageAdapter.enableUpdate();
        inputEditText = msgSenderView.getChatInputEditText();
        inputEditText.setOnKeyListener(this);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Looks only at the text before the cursor: its last '@' and its '@' count, which picks
        // the slot. Returning false lets the field do its normal one-character delete.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            int pos = inputEditText.getSelectionStart();
            String source = msgSenderView.getText().substring(0, pos);
            int atPosition = source.lastIndexOf("@");
            int count = countAtSigns(source);
            if (atPosition < 0 || count <= 0) //没有@
                return false;
            String trimSource = source.substring(atPosition);
            // With the cursor right after a bare '@', its slot is dropped and the '@' is deleted
            // normally.
            if (trimSource.equals("@") && count <= atPersons.size()) {//处理删除@,并退出
                atPersons.remove(count - 1);
            } else if (count <= atPersons.size()) {
                GroupInfo.Member person = atPersons.get(count - 1);
                String testPerson = "@" + person.getNickName();
                // Example: after insertMention, "@Tom " with the cursor at 5 deletes the space
                // normally. The next press sees "@Tom", removes the member, cuts all four
                // characters at once and consumes the key.
                if (testPerson.equals(trimSource)) {
                    atPersons.remove(person);
                    StringBuilder buffer = new StringBuilder(msgSenderView.getText());
                    String replaceString = buffer.delete(atPosition, pos).toString();
                    inputEditText.setText(replaceString);
                    atPosition = Math.min(atPosition, msgSenderView.getText().length());
                    inputEditText.setSelection(atPosition);
                    return true;
                } else if (testPerson.contains(trimSource)) {
                    person.setTag("del");
                }
            }

        } else if (keyCode == KeyEvent.KEYCODE_AT && event.getAction() == KeyEvent.ACTION_DOWN) {
            //处理输入@事件
            onAtRequested();
        }
        // Returning false lets '@' and all other keys reach the field.
        return false;
    }
}
