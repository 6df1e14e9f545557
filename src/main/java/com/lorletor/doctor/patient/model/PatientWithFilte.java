package com.lorletor.doctor.patient.model;

import com.lorletor.doctor.widget.indexableLayout.IndexableEntity;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 我的患者筛选实体类
 */
public class PatientWithFilte extends DataSupport implements IndexableEntity, Serializable {

    /**
     * Extends LitePal's DataSupport, so the public fields are persisted as table columns.
     */
    public String teamId;//担保团队编号

    public String teamName; //担保团队名

    public String staffNames ; //主管医生

    /**
     * The boxed fields blocId, classify, userId and blocRank can be null, unlike the int fields
     * that default to 0.
     */
    public Long blocId;//医疗机构iD

    public String blocName ;//医疗机构名称

    public Integer classify;//分组后团队

    public String pinyin;//拼音-首字母分组依据

    public String userName;  //姓名-拼音数据字段

    public Integer userId;//用户Id

    public Integer blocRank; //0-非登录医院升级1-登录医院升级

    public String avatar;//图片

    public String joinDate;//入组时间

    public int alertCount;//未处理预警总条数

    public int attentionStatus;//关注状态 0-未关注  1-关注

    public String idCard;//身份证号

    public String sex;//性别

    public int age;//年龄

    public String illDiagnose;//病种诊断

    public String diseaseTitle;//病种名称

    public int paymentType;  //0未定价1定价且推送(未付款)2定价且推送(付款成功) 集成服务使用

    public double orderMoney;//订单金额 集成服务使用

    public String rootTypeCode;//服务关联编号 BD10 集成服务 DB20 筛后

    public String imGroupId;//im群组好

    public String productName;//服务名称
    public TestData userTestDatas ;
    /** 测试数据 **/
    public class TestData implements Serializable {
        public String kpiCode;//指标code
        public String kpiName;//指标名称
        public String testValue;//血压:"高压/低压"
        public String testTime;  //测试时间
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PatientWithFilte) {
            PatientWithFilte friendEntity = (PatientWithFilte) obj;
            // Compares userId by value; this side's userId must not be null.
            return userId.equals(friendEntity.userId);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Throws if userId is null.
        return userId.hashCode();
    }

    /**
     * 返回用于索引的姓名
     */
    @Override
    public String getFieldIndexBy() {
        return userName;
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        this.userName = indexField;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyin) {

        this.pinyin = pinyin;
    }


}
