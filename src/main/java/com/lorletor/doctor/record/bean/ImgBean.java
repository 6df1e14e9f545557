/*
 * Serializable image reference with a large and a small version, both strings.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

public class ImgBean implements Serializable {

    public String bigImg;
    public String samllImg;
}
