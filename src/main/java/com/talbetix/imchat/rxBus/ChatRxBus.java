package com.talbetix.imchat.rxBus;

/**
 * The chat screens' name for the chat views' bus: events the views post reach the screens.
 */
public class ChatRxBus {

    public static RxBus getInstance() {
        return RxBus.getInstance();
    }
}
