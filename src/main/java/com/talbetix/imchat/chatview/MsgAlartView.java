/*
 * Message row that shows a message's content as text; the constructor looks up tv_msg right after
 * super, so the base view must already have inflated getLayoutId's layout.
 */
package com.talbetix.imchat.chatview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixrelor.imkit.entity.MessageItem;
import com.talbetix.imchat.R;

public class MsgAlartView extends MsgBaseView {
    private TextView contentText;

    public MsgAlartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentText = (TextView) findViewById(R.id.tv_msg);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_msg_alart;
    }

    @Override
    public void setData(MessageItem bean) {
        super.setData(bean);
        // The base setData runs first, then the content text is set.
        contentText.setText(bean.getContent());
    }
}
