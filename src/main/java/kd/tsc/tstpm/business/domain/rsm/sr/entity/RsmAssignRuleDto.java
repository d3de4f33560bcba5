/*
 * Holds one resume assignment rule: how it matches, the keyword to match, and the position a
 * matching resume goes to. Values are read and written through plain getters and setters with no
 * checks.
 */
package kd.tsc.tstpm.business.domain.rsm.sr.entity;

import java.io.Serializable;

/**
 * @Description 简历分配规则：分配方式（邮件主题或附件名称）、关键字（职位或职位、城市）及分配到的职位
 */
public class RsmAssignRuleDto implements Serializable {

    /**
     * Serializable so a rule can be stored or passed where serialized objects are needed.
     */
    private static final long serialVersionUID = 5196457207719372815L;

    /**
     * 职位id
     */
    private Long positionId;

    /**
     * 分配方式，取值为RsmAssignTypeEnum的编码
     */
    private String distributedMode;

    /**
     * 关键字
     */
    private String keyword;

    public Long getPositionId() {
        return positionId;
    }

    /**
     * Boxed Long, so null means no position has been set.
     */
    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }

    public String getDistributedMode() {
        return distributedMode;
    }

    /**
     * Not checked here; the codes come from RsmAssignTypeEnum, "1" for the email subject and "2"
     * for the attachment name.
     */
    public void setDistributedMode(String distributedMode) {
        this.distributedMode = distributedMode;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
