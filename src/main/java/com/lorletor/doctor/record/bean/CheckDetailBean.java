/*
 * Serializable check detail with fill type, organization, time, indices type and name, a nested
 * CheckTabBean table and an image list.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CheckDetailBean implements Serializable {

    public String fillType;
    public String orgName;
    public String checkTime;
    public String indicesType;
    public String indicesName;
    public CheckTabBean insepecCheckJsonObject;
    public ArrayList<ImgBean> imgList;

}
