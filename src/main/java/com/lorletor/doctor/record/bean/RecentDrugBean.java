/*
 * Serializable recent drug entry with specifications, name, usage, frequency, organization, and
 * dosage title and value, all as upper-case string fields.
 */
package com.lorletor.doctor.record.bean;

import java.io.Serializable;

public class RecentDrugBean implements Serializable {

    public String DRUG_SPECIFICATIONS;
    public String DRUG_NAME;
    public String DRUGS_USAGE_NAME;
    public String DRUGS_FREQUENCY_NAME;
    public String DRUG_ORG;
    public String DRUG_DOSAGE_TITLE;
    public String DRUG_DOSAGE;

}
