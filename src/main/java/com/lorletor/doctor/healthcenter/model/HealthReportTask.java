/*
 * Serializable record of one health report task, with public String fields for the report, its
 * user, its summarizer, its status and the time span it covers; nothing here parses or checks
 * them.
 */
package com.lorletor.doctor.healthcenter.model;

import java.io.Serializable;

public class HealthReportTask implements Serializable {
    public String healthyId;
    public String healthyReportId;
    public String userId;
    public String sex;
    public String age;
    public String staffRole;
    public String reportTerm;
    public String userName;
    public String summarizeUser;
    public String summarizeUserId;
    public String status;
    public String beginTime;
    public String reportTime;
    public String statusView;
    public String endTime;
    public String createTime;
    public String analysis;
}
