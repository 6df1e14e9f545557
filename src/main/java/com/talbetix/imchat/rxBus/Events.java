package com.talbetix.imchat.rxBus;

/**
 * Carrier posted through RxBus. type is the channel that observe filters on, code says what
 * happened and content is the object it happened to.
 */
public class Events<T> {
    public int type;
    public int code;
    public T content;

    public T getContent() {
        return content;
    }
}
