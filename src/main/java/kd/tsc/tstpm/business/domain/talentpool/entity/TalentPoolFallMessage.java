/*
 * Serializable carrier for the result of a talent pool operation: success flag, title, error
 * detail text, message type, and the candidates the user may act on. It holds plain properties
 * with no validation.
 */
package kd.tsc.tstpm.business.domain.talentpool.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 人才库操作结果提示信息：是否成功、标题提示、错误明细及可操作的候选人
 */
public class TalentPoolFallMessage implements Serializable {

    /**
     * Serialized instances stay readable only while this value is unchanged.
     */
    private static final long serialVersionUID = 2318497520157683412L;

    /**
     * 是否全部成功
     */
    private boolean flag;

    /**
     * 标题提示
     */
    private String titleMsg;

    /**
     * 错误明细
     */
    private String errorMsgTotal;

    /**
     * 提示类型：1 单条错误，2 多条错误明细
     */
    private int errorMsgNum;

    /**
     * 有权限操作的候选人id
     */
    private List<Long> candidateIds;

    /**
     * False until setFlag(true) is called.
     */
    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * Null until set.
     */
    public String getTitleMsg() {
        return titleMsg;
    }

    public void setTitleMsg(String titleMsg) {
        this.titleMsg = titleMsg;
    }

    /**
     * Null until set.
     */
    public String getErrorMsgTotal() {
        return errorMsgTotal;
    }

    public void setErrorMsgTotal(String errorMsgTotal) {
        this.errorMsgTotal = errorMsgTotal;
    }

    /**
     * Defaults to 0, which is neither of the documented values 1 and 2.
     */
    public int getErrorMsgNum() {
        return errorMsgNum;
    }

    public void setErrorMsgNum(int errorMsgNum) {
        this.errorMsgNum = errorMsgNum;
    }

    /**
     * The list is stored and returned as passed, and is null until set.
     */
    public List<Long> getCandidateIds() {
        return candidateIds;
    }

    public void setCandidateIds(List<Long> candidateIds) {
        this.candidateIds = candidateIds;
    }
}
