/*
 * Result of saving an application file: whether it worked, the file's id, and whether the save
 * created a new file or updated an existing one. Both flags default to false, and the id to null,
 * until set.
 */
package kd.tsc.tsrbs.business.domain.rsm.entity;

import java.io.Serializable;

/**
 * 保存应聘档案的结果：是否成功、应聘档案id、是否新建了应聘档案。
 */
public class SaveAppFileResult implements Serializable {

    private static final long serialVersionUID = 7650237340617268723L;

    private boolean success;
    private Long appFileId;
    private boolean newAppFile;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Long getAppFileId() {
        return appFileId;
    }

    public void setAppFileId(Long appFileId) {
        this.appFileId = appFileId;
    }

    public boolean isNewAppFile() {
        return newAppFile;
    }

    public void setNewAppFile(boolean newAppFile) {
        this.newAppFile = newAppFile;
    }
}
