package kd.tsc.tsrbd.business.domain.label.service;

import java.io.Serializable;

/**
 * 对象上的一个标签：打标关系与标签本身（名称、类别 A 行业标签 / B 个人标签 / C 智能标签）
 */
public class LabelBO implements Serializable {

    private static final long serialVersionUID = 8112702419004592270L;

    private Long id;

    private Long tagObjTypeId;

    private Long tagObjId;

    private Long labelId;

    private String labelName;

    private String labelCategory;

    private Long orgId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTagObjTypeId() {
        return tagObjTypeId;
    }

    public void setTagObjTypeId(Long tagObjTypeId) {
        this.tagObjTypeId = tagObjTypeId;
    }

    public Long getTagObjId() {
        return tagObjId;
    }

    public void setTagObjId(Long tagObjId) {
        this.tagObjId = tagObjId;
    }

    public Long getLabelId() {
        return labelId;
    }

    public void setLabelId(Long labelId) {
        this.labelId = labelId;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public String getLabelCategory() {
        return labelCategory;
    }

    public void setLabelCategory(String labelCategory) {
        this.labelCategory = labelCategory;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }
}
