/*
 * Serializable line of a prescription that names one drug with its dose, frequency, usage and
 * days. Several fields carry Jackson names that differ from their Java names, and equality depends
 * on drugId.
 */
package com.lorletor.doctor.workbench.bean;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 处方里面的具体药品
 * 
 */
public class PrescribleDetail implements Serializable {
	/**
	 * The JSON keys singleDosage and singleUnit fill acount and acountUnit, the same field names
	 * that Drug uses for dose and unit.
	 */
	@JsonProperty("singleDosage")
	public String acount;
	@JsonProperty("singleUnit")
	public String acountUnit;
	public String allDosage;
	public String allDosageUnit;
	public String allUnit;
	@JsonProperty("medicationDays")
	public String dayNum;
	public String dayNumUnit;
	public String drugBagSpec;
	public String drugCode;
	public String drugCompany;
	public String drugDosage;
	public String drugDosageUnit;
	public String drugId;
	public String drugName;
	@JsonProperty("allDosage")
	public String drugNum;
	public String drugOneSpec;
	public String drugOneSpecUnit;
	public String drugOrg;
	public String drugPrice;
	public String drugSpe;
	public String drugSpecifications;
	public String drugUnit;
	public String drugUseDay;
	/**
	 * Frequency and usage names and codes arrive under the drugsFrequency and drugsUsage keys.
	 */
	@JsonProperty("drugsFrequencyName")
	public String frequency;
	@JsonProperty("drugsFrequencyCode")
	public String frequencyCode;
	public String recipeDetId;
	public String recipeUnit;
	public String remarks;
	public String sortNo;
	public String status;
	@JsonProperty("drugsUsageName")
	public String useWay;
	@JsonProperty("drugsUsageCode")
	public String useWayCode;
	public String userRecipeId;

	@Override
	public boolean equals(Object o) {
		if (o instanceof PrescribleDetail) {
			// TextUtils.equals is null-safe, so two details whose drugId is null count as equal.
			return TextUtils.equals(drugId, ((PrescribleDetail) o).drugId);
		}
		return false;
	}
}
