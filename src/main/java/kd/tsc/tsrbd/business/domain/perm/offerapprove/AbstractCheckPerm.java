package kd.tsc.tsrbd.business.domain.perm.offerapprove;

import kd.bos.entity.AppMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 超级用户，或在当前组织对简历实体有查看权的用户，跳过嵌入列表的权限校验。
 * 权限应用取当前页面所属应用，页面没有应用时取人才库应用。
 */
public abstract class AbstractCheckPerm implements CheckPerm {

    /** 查看权限项 */
    protected static final String PERM_ITEM_VIEW = "47150e89000000ac";

    private static final String DEFAULT_APP = "tstpm";

    /**
     * 校验查看权的简历实体
     */
    protected abstract String getEntityNumber();

    @Override
    public boolean skipCheckPerm(IFormView view, long userId) {
        if (PermissionServiceHelper.isSuperUser(userId)) {
            return true;
        }
        String appId = view.getFormShowParameter().getAppId();
        if (HRStringUtils.isEmpty(appId)) {
            appId = DEFAULT_APP;
        }
        int hasPerm = PermissionServiceHelper.checkPermission(userId, TSCRequestContext.getOrgId(),
                AppMetadataCache.getAppInfo(appId).getId(), getEntityNumber(), PERM_ITEM_VIEW);
        return hasPerm == 1;
    }
}
