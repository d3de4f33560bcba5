/*
 * Base for blacklist add and remove actions on a standard resume. Subclasses fill the page
 * caption, reason field caption and target id, then implement the check and the operation. Callers
 * call checkDataPermission before operateBlacklist and read the matching message after each.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm;

import java.io.Serializable;

import kd.bos.entity.operate.result.OperationResult;

/**
 * 标准人才-黑名单操作（加入、移除）的抽象类，页面标题、原因字段标题和提示信息由实现类给出
 */
public abstract class AbstractOperateBlacklist implements Serializable {

    /**
     * Serializable so an action object can be kept with the page between requests.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 页面标题
     */
    protected String pageCaption;

    /**
     * 操作原因字段标题
     */
    protected String operateReasonFieldCaption;

    /**
     * 操作对象（标准简历）id
     */
    protected long operateObjId;

    /**
     * 数据校验不通过的提示
     */
    protected String dataCheckDesc;

    /**
     * 操作成功的提示
     */
    protected String operateSuccessDesc;

    /**
     * 校验操作对象能否执行本操作，不通过时提示在 dataCheckDesc
     */
    public abstract boolean checkDataPermission();

    /**
     * 执行黑名单操作，成功时提示在 operateSuccessDesc
     */
    public abstract OperationResult operateBlacklist(String operateReason);

    /**
     * Holds a message only after checkDataPermission has returned false.
     */
    public String getDataCheckDesc() {
        return dataCheckDesc;
    }

    /**
     * Holds a message only after operateBlacklist has succeeded.
     */
    public String getOperateSuccessDesc() {
        return operateSuccessDesc;
    }
}
