/*
 * Recipient record of name, department and phone, and not Serializable.
 */
package com.lorletor.doctor.mine.model;

public class Contact {
    public String staffName;   // 接收人姓名
    public String depName;
    public String homeTel;     // 接收人手机

}
