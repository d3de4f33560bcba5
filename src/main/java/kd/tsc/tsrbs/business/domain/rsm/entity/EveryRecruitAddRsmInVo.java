/*
 * Carries the input for adding a resume from this recruiting source: the resume business object to
 * store and the id of the position applied for, both set by the caller.
 */
package kd.tsc.tsrbs.business.domain.rsm.entity;

import java.io.Serializable;

/**
 * 悦招工简历入仓参数：简历业务对象和应聘的岗位。
 */
public class EveryRecruitAddRsmInVo implements Serializable {

    private static final long serialVersionUID = 5017442810634413589L;

    private AppResumeBo resumeBo;
    private Long positionId;

    public AppResumeBo getResumeBo() {
        return resumeBo;
    }

    public void setResumeBo(AppResumeBo resumeBo) {
        this.resumeBo = resumeBo;
    }

    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }
}
