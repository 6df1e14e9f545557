/*
 * Serializable assessment template entry with name, sort order, template id and assessment type.
 */
package com.lorletor.doctor.assess.bean;

import java.io.Serializable;

public class AssessTemplateBean implements Serializable {

	public String templateName;
	public int orderNum;
	public int templateId;
	public int assessmentType;
}
