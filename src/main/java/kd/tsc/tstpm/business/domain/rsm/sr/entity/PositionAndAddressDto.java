/*
 * A serializable carrier for one resume being matched to a position. It holds the resume id and
 * number, a position id, and the position and city found in the email title and in the attachment.
 * Its toString renders the whole object as JSON, which makes it easy to log.
 */
package kd.tsc.tstpm.business.domain.rsm.sr.entity;

import java.io.Serializable;

import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * @Description 职位id、简历id、简历编码、标题与附件中的职位和城市
 */
public class PositionAndAddressDto implements Serializable {

    private static final long serialVersionUID = -1285532320733698669L;
    /**
     * 职位id
     */
    private Long positionId;
    /**
     * 简历ID
     */
    private Long rsmID;
    /**
     * 简历编码
     */
    private String rsmNumber;
    /**
     * 标题职位
     */
    private String titlePosition;

    /**
     * 标题城市
     */
    private String titleCity;

    /**
     * 附件职位
     */
    private String attachPosition;

    /**
     * 附件城市
     */
    private String attachCity;



    /**
     * AssignPositionHelper.assignPosition fills every field except positionId, so this getter
     * returns null until a caller sets the id.
     */
    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }

    public Long getRsmID() {
        return rsmID;
    }

    public void setRsmID(Long rsmID) {
        this.rsmID = rsmID;
    }

    public String getRsmNumber() {
        return rsmNumber;
    }

    public void setRsmNumber(String rsmNumber) {
        this.rsmNumber = rsmNumber;
    }

    public String getTitlePosition() {
        return titlePosition;
    }

    public void setTitlePosition(String titlePosition) {
        this.titlePosition = titlePosition;
    }


    public String getTitleCity() {
        return titleCity;
    }

    public void setTitleCity(String titleCity) {
        this.titleCity = titleCity;
    }

    public String getAttachPosition() {
        return attachPosition;
    }

    public void setAttachPosition(String attachPosition) {
        this.attachPosition = attachPosition;
    }

    public String getAttachCity() {
        return attachCity;
    }

    public void setAttachCity(String attachCity) {
        this.attachCity = attachCity;
    }

    /**
     * The JSON comes from SerializationUtils and covers every field, including nulls. Keep the
     * fields serializable so this method and Java serialization both keep working.
     */
    @Override
    public String toString() {
        return SerializationUtils.toJsonString(this);
    }
}
