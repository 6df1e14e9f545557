package com.lorletor.doctor.profile.model;

/**
 * 病种
 */
public class SimpleDep {
    /** 病种id */
    public int standardId;
    /** 病种名称 */
    public String standardName;
}
