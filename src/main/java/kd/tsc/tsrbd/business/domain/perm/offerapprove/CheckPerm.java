/*
 * Decides whether a user may skip an embedded list's own permission check. Subclasses supply only
 * the entity. skipCheckPerm then asks the permission service about the view item on that entity in
 * the current org.
 */
package kd.tsc.tsrbd.business.domain.perm.offerapprove;

import kd.bos.entity.AppMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 嵌入页面的权限校验：超级用户，或在当前组织对简历实体有查看权的用户，跳过嵌入列表的权限校验。
 * 权限应用取当前页面所属应用，页面没有应用时取人才库应用。
 */
public abstract class CheckPerm {

    /** 查看权限项 */
    private static final String PERM_ITEM_VIEW = "47150e89000000ac";

    /**
     * Used when the page's show parameter carries no app id.
     */
    private static final String DEFAULT_APP = "tstpm";

    /**
     * 校验查看权的简历实体
     */
    protected abstract String getEntityNumber();

    /**
     * 用户在当前页面已有查看权时，嵌入的列表可跳过自身的权限校验
     *
     * @param view   当前页面
     * @param userId 用户id
     */
    public boolean skipCheckPerm(IFormView view, long userId) {
        // Super users get true without any further lookup.
        if (PermissionServiceHelper.isSuperUser(userId)) {
            return true;
        }
        String appId = view.getFormShowParameter().getAppId();
        if (HRStringUtils.isEmpty(appId)) {
            appId = DEFAULT_APP;
        }
        // The org comes from TSCRequestContext, and the app id is turned into the app's internal
        // id through AppMetadataCache.
        int hasPerm = PermissionServiceHelper.checkPermission(userId, TSCRequestContext.getOrgId(),
                AppMetadataCache.getAppInfo(appId).getId(), getEntityNumber(), PERM_ITEM_VIEW);
        // Only a result of 1 counts as granted; any other value gives false.
        return hasPerm == 1;
    }
}
