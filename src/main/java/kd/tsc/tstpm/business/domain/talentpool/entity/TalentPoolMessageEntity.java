/*
 * Serializable holder for one item shown in a message: a name, a code and an id. It holds plain
 * properties with no validation.
 */
package kd.tsc.tstpm.business.domain.talentpool.entity;

import java.io.Serializable;

/**
 * 提示信息中展示的数据：名称、编码及其id
 */
public class TalentPoolMessageEntity implements Serializable {

    /**
     * Serialized instances stay readable only while this value is unchanged.
     */
    private static final long serialVersionUID = -4127796530368215547L;

    /**
     * All three fields are null until set.
     */
    private String commonName;

    private String commonNumber;

    /**
     * Boxed, so an unset id is null rather than 0.
     */
    private Long commonId;

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getCommonNumber() {
        return commonNumber;
    }

    public void setCommonNumber(String commonNumber) {
        this.commonNumber = commonNumber;
    }

    public Long getCommonId() {
        return commonId;
    }

    public void setCommonId(Long commonId) {
        this.commonId = commonId;
    }
}
