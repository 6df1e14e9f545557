package com.ixrelor.imkit.consts;

/**
 * The "name" of a Cmd message's content; on the wire each is the constant's own name.
 */
public enum CmdType {
    OPEN, READ, MARK, CANCEL_MARK, REMOVE, RElATION, Modified, MultiOpen;

    /**
     * Null for a name that is not one of these.
     */
    public static CmdType getCMD(String name) {
        for (CmdType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
