/*
 * Builds a seven-column grid showing the characters of EmojiParser's table in table order, with a
 * delete key last, and passes taps to one listener. A tapped emoji goes out as its code, rendered
 * by ParseEmojiMsgUtil.
 */
package com.ixrelor.imkit.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ixrelor.imkit.listener.OnFaceOprateListener;
import com.ixrelor.imkit.util.ParseEmojiMsgUtil;

/**
 * 表情面板: a grid of the emoji, with a delete key last.
 */
public class SelectEmojiView extends LinearLayout implements AdapterView.OnItemClickListener {
    private OnFaceOprateListener listener;

    public SelectEmojiView(Context context) {
        this(context, null);
    }

    public SelectEmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One cell more than the table has, for the delete key.
        String[] keys = new String[EmojiParser.EMOJI.length + 1];
        for (int i = 0; i < EmojiParser.EMOJI.length; i++) {
            keys[i] = EmojiParser.EMOJI[i][1];
        }
        keys[keys.length - 1] = "⌫";
        GridView grid = new GridView(context);
        grid.setNumColumns(7);
        grid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, keys));
        grid.setOnItemClickListener(this);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setFaceOpreateListener(OnFaceOprateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps before a listener is set are dropped.
        if (listener == null) {
            return;
        }
        // Positions map straight to table rows because the keys were filled in the same order.
        // With the 16 entries shown, positions 0 to 15 are emoji and position 16 is the delete
        // key.
        if (position < EmojiParser.EMOJI.length) {
            listener.onFaceSelected(ParseEmojiMsgUtil.getExpressionString(getContext(), EmojiParser.EMOJI[position][0]));
        } else {
            listener.onFaceDeleted();
        }
    }
}
