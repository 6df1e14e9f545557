/*
 * Serializable checkup entry with organization, check id and time, indices name, and a list of
 * ImgBean images.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AssistCheckupBean implements Serializable {

    public String orgName;
    public String checkId;
    public String checkTime;
    public String indicesName;
    public ArrayList<ImgBean> imgList;
}
