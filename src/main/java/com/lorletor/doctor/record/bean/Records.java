/*
 * Serializable page of Record items with a count; items starts as an empty list.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Records implements Serializable {


    public int count;
    public ArrayList<Record> items = new ArrayList<>();
}
