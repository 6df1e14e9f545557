package com.lorletor.doctor.synergy.model;

/**
 * 提醒
 *  */
public class TaskMessageCardRemind extends TaskMessageCardParent {
}
