package com.talbetix.imchat.widget.pullrefresh;

/**
 * Which edge of the list a pull refreshes from.
 */
public enum RefreshMode {
    PULL_FROM_START
}
