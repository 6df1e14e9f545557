/*
 * Serializable drug record with every attribute as a public string, bound by Jackson; equality
 * depends on drugId alone.
 */
package com.lorletor.doctor.workbench.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 药品实体类
 * 
 */
public class Drug implements Serializable {
	public String acount;
	public String acountUnit;
	public String adaptsex;
	public String dayNum;
	public String dayNumUnit;
	public String drugBagSpec;
	public String drugBagUnit;
	public String drugBasic;
	/**
	 * Jackson reads and writes this field under the JSON key drugOrg rather than its own name.
	 */
	@JsonProperty("drugOrg")
	public String drugBrand;
	public String drugCf;
	public String drugDosage;
	public String drugId;
	public String drugImg;
	public String drugIng;
	public String drugJx;
	public String drugName;
	public String drugNum;
	public String drugOneSpec;
	public String drugOneSpecUnit;
	public String drugOrg;
	public String drugPrice;
	public String drugPy;
	public String drugSpec;
	public String drugType;
	public String drugTypeId;
	public String drugUnit;
	public String drugWb;
	public String drugYb;
	public String drugZzh;
	public String frequency;
	public String frequencyCode;
	public String operator;
	public String operatorName;
	public String productName;
	public String remarks;
	public String status;
	public String useWay;
	public String useWayCode;

	@Override
	public boolean equals(Object o) {
		// Two drugs are equal only when both have a non-null drugId and the ids match. A drug
		// whose drugId is null equals nothing, not even itself, so lookups that use equals miss
		// it.
		if (o instanceof Drug && ((Drug) o).drugId != null && drugId != null)
			return drugId.equals(((Drug) o).drugId);

		return false;
	}
}
