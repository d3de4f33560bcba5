/*
 * Plain serializable record of one label placed on an object: the label id, its category code and
 * the org that applied it. LabelTagObjServiceHelper fills it when reading relations and reads
 * labelId and orgId when saving new ones.
 */
package kd.tsc.tsrbd.business.domain.label.service;

import java.io.Serializable;

/**
 * 对象上的一个标签：标签、标签类别（A 行业标签 / B 个人标签 / C 智能标签）与打标组织
 */
public class LabelBO implements Serializable {

    private static final long serialVersionUID = 8112702419004592270L;

    private Long labelId;

    private String labelCategory;

    private Long orgId;

    public Long getLabelId() {
        return labelId;
    }

    public void setLabelId(Long labelId) {
        this.labelId = labelId;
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
