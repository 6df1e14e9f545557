/*
 * Holds one note record as plain public fields; every value, including ids, counts, flags and
 * dates, is a String with no parsing or checks.
 */
package com.lorletor.doctor.tool.model;

import java.io.Serializable;

/**
 * Serializable lets a whole note go through Java serialization, and every field is a String, which
 * is serializable too.
 */
public class Note implements Serializable {

    public String contentTypeId;
    public String editor;
    public String editorName;
    public String image;
    public String isRecommend;
    public String notesId;
    public String notesPic;
    public String notesSrc;
    public String notesSummary;
    public String notesText;
    public String notesTitle;
    public String notesTypeId;
    public String notesTypeName;
    public String operator;
    public String operatorName;
    public String orgId;
    public String publishDate;
    public String publisher;
    public String publisherName;
    public String status;
    public String viewCount;
}
