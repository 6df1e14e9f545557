package com.ixrelor.imkit.consts;

/**
 * Suffixes of the system and app accounts' names, e.g. "PUSH@SYS" and "WorkTask@APP".
 */
public class IMConst {
    public static final String SYS = "@SYS";
    public static final String APP = "@APP";
}
