/*
 * Serializable, mutable holder for one operation-record message: the operator, the target business
 * object, the operation with its time and text, and a list of OprecordChangeModel field changes.
 * No field is checked or defaulted, so each getter returns null until it is set, and toString
 * prints every field, including the nested changes through their own toString.
 */
package kd.tsc.tsrbs.common.entity.oprecord;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 操作记录消息：谁在何时对哪个业务对象做了什么操作，以及变更的字段。
 * modelId is the id of the record; OprecordMQ gives one to a model sent without it.
 */
public class OprecordMessageModel implements Serializable {

    private static final long serialVersionUID = -2364102598312780046L;

    private Long modelId;
    /**
     * operator holds a Long and operatorname a separate text; nothing here keeps the two
     * consistent.
     */
    private Long operator;
    private String operatorname;
    private String bizobjname;
    private String bizentry;
    private Long bizobj;
    private String opnumber;
    private Date optime;
    private String oprtext;
    private List<OprecordChangeModel> changeList;

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Long getOperator() {
        return operator;
    }

    public void setOperator(Long operator) {
        this.operator = operator;
    }

    public String getOperatorname() {
        return operatorname;
    }

    public void setOperatorname(String operatorname) {
        this.operatorname = operatorname;
    }

    public String getBizobjname() {
        return bizobjname;
    }

    public void setBizobjname(String bizobjname) {
        this.bizobjname = bizobjname;
    }

    public String getBizentry() {
        return bizentry;
    }

    public void setBizentry(String bizentry) {
        this.bizentry = bizentry;
    }

    public Long getBizobj() {
        return bizobj;
    }

    public void setBizobj(Long bizobj) {
        this.bizobj = bizobj;
    }

    public String getOpnumber() {
        return opnumber;
    }

    public void setOpnumber(String opnumber) {
        this.opnumber = opnumber;
    }

    public Date getOptime() {
        return optime;
    }

    public void setOptime(Date optime) {
        this.optime = optime;
    }

    public String getOprtext() {
        return oprtext;
    }

    public void setOprtext(String oprtext) {
        this.oprtext = oprtext;
    }

    public List<OprecordChangeModel> getChangeList() {
        // The stored list itself is returned, so changes made through it show in this model.
        return changeList;
    }

    public void setChangeList(List<OprecordChangeModel> changeList) {
        // Keeps the given list reference rather than a copy.
        this.changeList = changeList;
    }

    @Override
    public String toString() {
        return "OprecordMessageModel{modelId=" + modelId + ", operator=" + operator + ", operatorname=" + operatorname
                + ", bizobjname=" + bizobjname + ", bizentry=" + bizentry + ", bizobj=" + bizobj
                + ", opnumber=" + opnumber + ", optime=" + optime + ", oprtext=" + oprtext
                + ", changeList=" + changeList + '}';
    }
}
