/*
 * Holds one department's record behind private fields whose getters and setters store and return
 * values unchanged, with no checks or copies. Ids differ in type: depId is a String, parentId a
 * long and orgId an int, so linking a department to its parent or hospital needs conversions
 * between them.
 */
package com.lorletor.doctor.model;

import java.io.Serializable;

/**
 * 科室对象
 *
 */
public class Department implements Serializable{
		private String depAddr;
		private String depCode;//科室编码
		private String depId;
		private String depImage;
		private String depName;//科室名称
		private String depRemark;
		/**
		 * Reads 0 when never set, which is none of the four listed levels.
		 */
		private int depTypeId;//科室级别  1女性;2男性;3儿科;4综合
		/**
		 * hasPeriod, isLeaf, isRecommend and status are Strings, not booleans; this class defines
		 * no yes value for them, and unset ones are null.
		 */
		private String hasPeriod;
		private String isLeaf;
		private String isRecommend;
		private int nodeLevel;
		private String opTime;
		private int operator;
		private String operatorName;
		/**
		 * An int here, while Doctor keeps orgId as a String.
		 */
		private int orgId;
		private String orgName;
		private String orgShortName;//医院简称
		/**
		 * A long while depId is a String, so matching a child to its parent means converting, e.g.
		 * parsing depId "12" to compare with parentId 12.
		 */
		private long parentId;
		/**
		 * An int, so it orders numerically (9 before 10), unlike Doctor's String sortRank.
		 */
		private int sortRank;
		private String status;
		
		
		
		public String getDepAddr() {
			return depAddr;
		}
		public String getDepCode() {
			return depCode;
		}
		public String getDepId() {
			return depId;
		}
		public String getDepImage() {
			return depImage;
		}
		public String getDepName() {
			return depName;
		}
		public String getDepRemark() {
			return depRemark;
		}
		public int getDepTypeId() {
			return depTypeId;
		}
		public String getHasPeriod() {
			return hasPeriod;
		}
		public String getIsLeaf() {
			return isLeaf;
		}
		public String getIsRecommend() {
			return isRecommend;
		}
		public int getNodeLevel() {
			return nodeLevel;
		}
		public String getOpTime() {
			return opTime;
		}
		public int getOperator() {
			return operator;
		}
		public String getOperatorName() {
			return operatorName;
		}
		public int getOrgId() {
			return orgId;
		}
		public String getOrgName() {
			return orgName;
		}
		public String getOrgShortName() {
			return orgShortName;
		}
		public long getParentId() {
			return parentId;
		}
		public int getSortRank() {
			return sortRank;
		}
		public String getStatus() {
			return status;
		}
		/**
		 * Setters overwrite the field with whatever is passed, null or empty text included.
		 */
		public void setDepAddr(String depAddr) {
			this.depAddr = depAddr;
		}
		public void setDepCode(String depCode) {
			this.depCode = depCode;
		}
		public void setDepId(String depId) {
			this.depId = depId;
		}
		public void setDepImage(String depImage) {
			this.depImage = depImage;
		}
		public void setDepName(String depName) {
			this.depName = depName;
		}
		public void setDepRemark(String depRemark) {
			this.depRemark = depRemark;
		}
		public void setDepTypeId(int depTypeId) {
			this.depTypeId = depTypeId;
		}
		public void setHasPeriod(String hasPeriod) {
			this.hasPeriod = hasPeriod;
		}
		public void setIsLeaf(String isLeaf) {
			this.isLeaf = isLeaf;
		}
		public void setIsRecommend(String isRecommend) {
			this.isRecommend = isRecommend;
		}
		public void setNodeLevel(int nodeLevel) {
			this.nodeLevel = nodeLevel;
		}
		public void setOpTime(String opTime) {
			this.opTime = opTime;
		}
		public void setOperator(int operator) {
			this.operator = operator;
		}
		public void setOperatorName(String operatorName) {
			this.operatorName = operatorName;
		}
		public void setOrgId(int orgId) {
			this.orgId = orgId;
		}
		public void setOrgName(String orgName) {
			this.orgName = orgName;
		}
		public void setOrgShortName(String orgShortName) {
			this.orgShortName = orgShortName;
		}
		public void setParentId(long parentId) {
			this.parentId = parentId;
		}
		public void setSortRank(int sortRank) {
			this.sortRank = sortRank;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		
		
		
		
}
