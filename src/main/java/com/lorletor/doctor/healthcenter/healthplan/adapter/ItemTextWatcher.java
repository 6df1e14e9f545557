/*
 * Forwards each finished edit of a text field to an OnItemTextChangeListener, tagged with a text
 * type and a row position. Only afterTextChanged reports. The position is fixed at construction,
 * so the watcher always reports the row it was created for.
 */
package com.lorletor.doctor.healthcenter.healthplan.adapter;

import android.text.Editable;
import android.text.TextWatcher;

import com.lorletor.doctor.healthcenter.healthplan.listener.OnItemTextChangeListener;

class ItemTextWatcher implements TextWatcher {

    private OnItemTextChangeListener.TextType textType;
    private OnItemTextChangeListener listener;
    /**
     * Never updated after construction.
     */
    private int position;

    public ItemTextWatcher(OnItemTextChangeListener.TextType textType, OnItemTextChangeListener listener, int position) {
        super();
        this.textType = textType;
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // With a null listener edits are simply dropped. The full current text is sent, not the
        // changed span.
        if (null != listener) {
            listener.onItemTextChanged(textType, position, s.toString());
        }
    }
}
