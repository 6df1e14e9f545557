/*
 * Keeps one process-wide Listener in a static field; setListener replaces it and clearListener
 * nulls it.
 */
package com.lorletor.doctor.synergy.fragment.chat;

public class ListenerHolder {

    public static Listener listener;
    public interface Listener{

    }

    public static void setListener(Listener listener) {
        ListenerHolder.listener = listener;
    }

    public static void clearListener() {
        ListenerHolder.listener = null;
    }
}
