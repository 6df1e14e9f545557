package com.ixrelor.imkit.manager;

/**
 * A manager is started when IM starts and reset when it ends.
 */
public abstract class BaseManager {

    public abstract void doOnStart();

    public abstract void reset();
}
