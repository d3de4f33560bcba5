// Stand-in for the host platform's app utilities: whether the current user holds a permission item on a page.
package kd.bos.devportal.common.util;

import kd.bos.context.RequestContext;
import kd.bos.entity.AppMetadataCache;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class AppUtils {
    private AppUtils() {
    }

    /**
     * Asks the permission service for the current user and org, on the page's app: the app whose number starts
     * the form id ("tstpm" for "tstpm_stdrsm").
     */
    public static boolean checkPagePermission(String formId, String permItemId) {
        RequestContext context = RequestContext.get();
        String appNumber = formId.split("_")[0];
        String appId = AppMetadataCache.getAppInfo(appNumber).getId();
        return PermissionServiceHelper.checkPermission(context.getCurrUserId(), context.getOrgId(), appId, formId, permItemId) == 1;
    }
}
