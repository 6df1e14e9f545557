/*
 * Handles events from the debounced and sampled IMBus streams. A session-update code triggers the
 * session callback, an upload code is re-sent on the plain bus as TYPE_MSG with its arg1 kept, and
 * any other code is ignored.
 */
package com.ixrelor.imkit.rxjava;

import com.ixrelor.imkit.callback.MessageCallBack;
import com.ixrelor.imkit.entity.MessageItem;

import rx.functions.Action1;

public class MsgRevAction implements Action1<IMEvents> {

    @Override
    public void call(IMEvents events) {
        // Only the code is checked, not the type.
        switch (events.code) {
            case IMEvents.CODE_IM_SESSION_UPDATE:
                MessageCallBack.getInstance().notifySession();
                break;
            case IMEvents.CODE_MSG_UPLOAD:
                // For an upload event the content must be a MessageItem, or this cast throws.
                MessageItem upLoadItem = (MessageItem) events.content;
                IMBus.getInstance().send(IMEvents.TYPE_MSG, IMEvents.CODE_MSG_UPLOAD, upLoadItem, events.arg1);
                break;
        }
    }
}
