/*
 * Result of storing a candidate's resume: a success flag, a message, and the ids of the
 * application file, resume and standard resume. The flag starts false and every id starts null
 * until set.
 */
package kd.tsc.tsrbs.business.domain.rsm.entity;

import java.io.Serializable;

/**
 * 保存候选人（简历入仓）的结果：是否成功、提示信息、应聘档案、简历和标准简历的id。
 */
public class SaveCandidateResult implements Serializable {

    private static final long serialVersionUID = -1960925127343166512L;

    private boolean success;
    private String message;
    private Long appFileId;
    private Long rsmId;
    private Long stdRsmId;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Long getAppFileId() {
        return appFileId;
    }

    public void setAppFileId(Long appFileId) {
        this.appFileId = appFileId;
    }

    public Long getRsmId() {
        return rsmId;
    }

    public void setRsmId(Long rsmId) {
        this.rsmId = rsmId;
    }

    public Long getStdRsmId() {
        return stdRsmId;
    }

    public void setStdRsmId(Long stdRsmId) {
        this.stdRsmId = stdRsmId;
    }

    @Override
    public String toString() {
        // Lists every field on one line, where null values print as null and the message is not
        // quoted.
        return "SaveCandidateResult{success=" + success + ", message=" + message + ", appFileId=" + appFileId
                + ", rsmId=" + rsmId + ", stdRsmId=" + stdRsmId + '}';
    }
}
