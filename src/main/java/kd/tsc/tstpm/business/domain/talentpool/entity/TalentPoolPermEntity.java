/*
 * Serializable result of a talent pool permission check: an overall flag and the lists of pool ids
 * with and without permission. It holds plain properties with no validation.
 */
package kd.tsc.tstpm.business.domain.talentpool.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 人才库操作权限结果：是否全部有权限，以及有权限、无权限的人才库id
 */
public class TalentPoolPermEntity implements Serializable {

    /**
     * Serialized instances stay readable only while this value is unchanged.
     */
    private static final long serialVersionUID = 6620935431781307154L;

    /**
     * False until set, so an unfilled result reads as not fully permitted.
     */
    private boolean flag;

    /**
     * Pool ids the user may operate on; null until set.
     */
    private List<Long> idsWithPerm;

    /**
     * Pool ids the user may not operate on; null until set.
     */
    private List<Long> idsWithoutPerm;

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * The list is returned as stored.
     */
    public List<Long> getIdsWithPerm() {
        return idsWithPerm;
    }

    public void setIdsWithPerm(List<Long> idsWithPerm) {
        this.idsWithPerm = idsWithPerm;
    }

    public List<Long> getIdsWithoutPerm() {
        return idsWithoutPerm;
    }

    public void setIdsWithoutPerm(List<Long> idsWithoutPerm) {
        this.idsWithoutPerm = idsWithoutPerm;
    }
}
