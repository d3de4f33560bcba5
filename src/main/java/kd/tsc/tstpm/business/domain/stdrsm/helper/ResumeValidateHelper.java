/*
 * Validation helpers for standard resume operations. Each method loads the resume record by id,
 * checks its data status (deleted, in effect or blacklisted) and the current user's permissions
 * against what the operation needs, and returns a localized message to stop the operation, or null
 * to let it go on. Some methods also show the message on the view or its main view, send a form
 * action to the main view, refresh the view or close it; others only return the message for the
 * caller to show. cancelSusValidate and mergeSusValidate chain the smaller checks in a fixed
 * order, and each step runs only while no message is set, so the first failure is the one
 * reported.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tstpm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tstpm.business.domain.stdrsm.factory.RsmPrototypeFactory;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.ResumeStatusService;
import kd.tsc.tstpm.business.domain.talentpool.service.CheckPermissionHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentListFunService;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtPermHelper;

/**
 * @Description: 简历业务状态校验类
 */
public class ResumeValidateHelper {

    /**
     * Maps a data status the page last saw to the text shown once the record has left that status;
     * it is filled once in the static block and only read afterwards, and a status with no entry
     * yields null.
     */
    private static final Map<String, String> DATA_STATUS_MAP = Maps.newHashMapWithExpectedSize(2);

    static {
        // The key is the page's old status, so a page that saw the in-effect status gets the
        // "already blacklisted" text, and a page that saw the blacklist status gets "no longer
        // blacklisted".
        DATA_STATUS_MAP.put(ResumeHisDataStatusEnum.EFFECTING.getStatus(), ResManager.loadKDString(
                "您无法操作，人员已在黑名单。", "StdRsmBusiAppHelper_1", "tsc-tstpm-business", new Object[0]));
        DATA_STATUS_MAP.put(ResumeHisDataStatusEnum.BLACK_LIST.getStatus(), ResManager.loadKDString(
                "您无法操作，人员已不在黑名单。", "StdRsmBusiAppHelper_2", "tsc-tstpm-business", new Object[0]));
        DATA_STATUS_MAP.put(ResumeHisDataStatusEnum.DELETED.getStatus(), ResManager.loadKDString(
                "您无法操作,标准简历已删除。", "ResumeValidateHelper_06", "tsc-tstpm-business", new Object[0]));
    }

    /**
     * A deleted resume gets an error on the main view, a form action sent to the main view and
     * this view closed. Otherwise the resume's sourcevid is compared with the requested version,
     * and a match is reported and returned as non-null. A null result means an older version is
     * being viewed.
     */
    public static String setShowVersion(IFormView view, Long stdRsmId, Long vid) {
        String message = stdRsmDeleteStateValidate(stdRsmId);
        if (HRStringUtils.isNotEmpty(message)) {
            IFormView mainView = view.getMainView();
            mainView.showErrorNotification(message);
            // 刷新数据
            view.sendFormAction(mainView);
            // 关闭页面
            view.close();
            return message;
        }
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        long sourceId = stdRsmDy.getLong("sourcevid");
        // 查看的是最新版本时提示
        if (sourceId == vid) {
            message = ResManager.loadKDString("此版本为最新版本", "ResumeValidateHelper_01", "tsc-tstpm-business", new Object[0]);
            view.showErrorNotification(message);
        }
        return message;
    }

    /**
     * Checks run in the order page delete permission, talent data permission, deleted status, then
     * linked records. Only the deleted case also closes the view. Every failure shows its message
     * on the main view and sends it a form action. Null means the delete may go on.
     */
    public static String stdRsmDeleteValidate(IFormView view, long stdRsmId) {
        // 判断简历操作删除的权限
        boolean hasPermission = AppUtils.checkPagePermission("tstpm_stdrsm", "4715e1f1000000ac");
        // 标准简历"删除"提示
        if (!hasPermission) {
            String message = ResManager.loadKDString("您没有“删除”的权限。", "ResumeValidateHelper_04",
                    "tsc-tstpm-business", new Object[0]);
            IFormView mainView = view.getMainView();
            mainView.showErrorNotification(message);
            view.sendFormAction(mainView);
            return message;
        }
        // 校验当前人才的数据权限
        boolean talentPoolPerm = CheckPermissionHelper.getInstance().isCurTalentAuth(stdRsmId);
        if (!talentPoolPerm) {
            String message = ResManager.loadKDString("您没有“删除”的权限。", "ResumeValidateHelper_04",
                    "tsc-tstpm-business", new Object[0]);
            IFormView mainView = view.getMainView();
            mainView.showErrorNotification(message);
            view.sendFormAction(mainView);
            return message;
        }
        DynamicObject rsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        // 已删除状态不允许再操作
        String dataStatus = rsmDy.getString("datastatus");
        if (ResumeHisDataStatusEnum.DELETED.getStatus().equals(dataStatus)) {
            String message = ResManager.loadKDString("您无法操作,标准简历已删除。", "ResumeValidateHelper_06",
                    "tsc-tstpm-business", new Object[0]);
            IFormView mainView = view.getMainView();
            mainView.showErrorNotification(message);
            view.sendFormAction(mainView);
            view.close();
            return message;
        }
        // The entry number is set before validateStatusChange, which is given the record's mid. A
        // true result is taken as linked application records existing, which blocks the delete.
        ResumeStatusService service = RsmPrototypeFactory.getResumeStatusService(ModelType.MAIN_RSM_DELETE);
        service.setEntryNumber("tstpm_stdrsm");
        if (service.validateStatusChange(rsmDy.getLong("mid"))) {
            String message = ResManager.loadKDString("该标准简历存在关联的应聘档案，不允许删除。", "ResumeValidateHelper_05",
                    "tsc-tstpm-business", new Object[0]);
            IFormView mainView = view.getMainView();
            mainView.showErrorNotification(message);
            view.sendFormAction(mainView);
            return message;
        }
        return null;
    }

    /**
     * 标准简历已删除状态校验
     * @param view pageView
     * @param stdRsmId 标准简历Id
     * @return 提示信息，校验通过时为 null
     */
    public static String stdRsmDeleteDataStatusValidate(IFormView view, long stdRsmId) {
        // Unlike most checks here, this loads the record through getStdRsmDy rather than
        // getStdRsmByMid.
        DynamicObject rsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        String dataStatus = rsmDy.getString("datastatus");
        String message = null;
        if (ResumeHisDataStatusEnum.DELETED.getStatus().equals(dataStatus)) {
            message = ResManager.loadKDString("标准简历已删除。", "ResumeValidateHelper_06",
                    "tsc-tstpm-business", new Object[0]);
            IFormView mainView = view.getMainView();
            mainView.showErrorNotification(message);
            view.sendFormAction(mainView);
            view.close();
        }
        return message;
    }

    /**
     * 疑似简历页面校验
     *
     * @param parameter 页面参数
     * @return 提示信息，校验通过时为 null
     */
    public static String suspectedResumeOpenValidate(FormShowParameter parameter) {
        // The "id" parameter must be present and numeric, or toString or parseLong throws before
        // any check runs.
        Object stdRsmIdObj = parameter.getCustomParam("id");
        long stdRsmId = Long.parseLong(stdRsmIdObj.toString());
        // 页面数据状态与当前数据状态不一致或已删除时返回提示
        DynamicObject rsmDy = StdRsmServiceHelper.getStdRsmByMid(parameter.getFormId(), stdRsmId);
        // A page status that differs from the stored one is reported as changed data before the
        // deleted check runs. For example, a page that saw the in-effect status while the record
        // is now deleted gets "data changed", not "deleted". A missing page status skips this
        // comparison.
        String pageDataStatus = (String)parameter.getCustomParam("datastatus");
        String dataStatus = rsmDy.getString("datastatus");
        if (Objects.nonNull(pageDataStatus) && !pageDataStatus.equals(dataStatus)) {
            return ResManager.loadKDString(" 数据已发生变化，请刷新页面。", "ResumeValidateHelper_07", "tsc-tstpm-business", new Object[0]);
        } else if (ResumeHisDataStatusEnum.DELETED.getStatus().equals(dataStatus)) {
            return ResManager.loadKDString("标准简历已删除。", "ResumeValidateHelper_06", "tsc-tstpm-business", new Object[0]);
        }
        // 没有疑似简历时视为数据已变化
        List<Long> susIds = SimilarServiceHelper.querySimilarList(stdRsmId);
        // A resume that no longer has any similar resumes is treated as changed data, since the
        // page has nothing left to show.
        if (susIds.isEmpty()) {
            return ResManager.loadKDString(" 数据已发生变化，请刷新页面。", "ResumeValidateHelper_07", "tsc-tstpm-business", new Object[0]);
        }
        return null;
    }

    /**
     * 标准简历明细详情页打开校验：已删除的不能查看明细，并校验查询权限
     * @return 提示信息，校验通过时为 null
     */
    public static String stdRsmDetailOpenValidate(FormShowParameter parameter) {
        // 脱敏打开明细不校验
        String isSimpleStdRsm = Objects.toString(parameter.getCustomParam("isSimpleStdRsm"), null);
        // Any non-empty isSimpleStdRsm value skips every check below, including the deleted check.
        if (HRStringUtils.isNotEmpty(isSimpleStdRsm)) {
            return null;
        }
        Object stdRsmIdObj = parameter.getCustomParam("id");
        long stdRsmId = Long.parseLong(stdRsmIdObj.toString());
        DynamicObject rsmDy = StdRsmServiceHelper.getStdRsmByMid("tstpm_stdrsm", stdRsmId);
        String dataStatus = rsmDy.getString("datastatus");
        if (ResumeHisDataStatusEnum.DELETED.getStatus().equals(dataStatus)) {
            return ResManager.loadKDString("标准简历已删除。", "ResumeValidateHelper_06", "tsc-tstpm-business", new Object[0]);
        } else {
            // 校验当前人才的查询权限
            boolean hasStdRsmQueryPermission = CheckPermissionHelper.getInstance().isCurTalentAuth(stdRsmId);
            // The query permission is fetched for every non-deleted status. In effect: only the
            // query permission matters. Blacklisted: both the query and the blacklist permission
            // are needed, and the message names whichever is missing, or both. Any other status
            // passes.
            if (!hasStdRsmQueryPermission && ResumeHisDataStatusEnum.EFFECTING.getStatus().equals(dataStatus)) {
                return ResManager.loadKDString("您没有标准简历的“查询”权限。", "ResumeValidateHelper_02",
                    "tsc-tstpm-business", new Object[0]);
            } else if (ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(dataStatus)) {
                boolean hasPermission =
                    CheckPermissionHelper.getInstance().checkBlackListPermission("47150e89000000ac");
                if (!hasStdRsmQueryPermission && !hasPermission) {
                    return ResManager.loadKDString("您没有标准简历及黑名单的“查询”权限。", "ResumeValidateHelper_09",
                        "tsc-tstpm-business", new Object[0]);
                } else if (!hasStdRsmQueryPermission) {
                    return ResManager.loadKDString("您没有标准简历的“查询”权限。", "ResumeValidateHelper_02",
                        "tsc-tstpm-business", new Object[0]);
                } else if (!hasPermission) {
                    return ResManager.loadKDString("您没有黑名单的“查询”权限。", "ResumeValidateHelper_03",
                        "tsc-tstpm-business", new Object[0]);
                }
            }
        }
        return null;
    }

    /**
     * 回收站恢复校验
     *
     * @param view 页面
     * @param stdRsmId 标准简历Id
     * @return 提示信息，校验通过时为 null
     */
    public static String recycleResumeValidate(IFormView view, long stdRsmId) {
        // Restoring from the recycle bin needs the record to still be deleted. Any other status
        // means the page is stale, so the message is shown and the view is refreshed.
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        // 判断已删除状态是否发生变化
        String dataStatus = stdRsmDy.getString("datastatus");
        String message = null;
        if (!ResumeHisDataStatusEnum.DELETED.getStatus().equals(dataStatus)) {
            message = ResManager.loadKDString("数据已发生变化，请刷新页面。", "ResumeValidateHelper_07", "tsc-tstpm-business", new Object[0]);
            view.showErrorNotification(message);
            view.invokeOperation("refresh");
        }
        // The recycle bin page permission is checked only when the status check passed, so at most
        // one message is shown.
        if (HRStringUtils.isEmpty(message)) {
            boolean isHasPerm = AppUtils.checkPagePermission("tstpm_recycle", "47150e89000000ac");
            if (!isHasPerm) {
                message = ResManager.loadKDString("无\"简历回收站\"的查询权限，请联系管理员。", "ResumeValidateHelper_10",
                    "tsc-tstpm-business", new Object[0]);
                view.showErrorNotification(message);
                view.invokeOperation("refresh");
            }
        }
        return message;
    }

    /**
     * 解除作废的时候的校验
     * @param view {@link IFormView}
     * @return 提示信息，校验通过时为 null
     */
    public static String cancelSusValidate(Object stdRsmId, Object similarId, IFormView view) {
        String message = null;
        // An empty id on either side stops the chain at once, which also keeps the parseLong calls
        // below from running on missing values.
        if (HRObjectUtils.isEmpty(stdRsmId) || HRObjectUtils.isEmpty(similarId)) {
            message = ResManager.loadKDString(" 数据已发生变化，请刷新页面。", "ResumeValidateHelper_07", "tsc-tstpm-business", new Object[0]);
        }
        // 已删除的简历不能执行
        if (HRStringUtils.isEmpty(message)) {
            // Both the standard resume and the similar resume must be undeleted. The similar one
            // is checked only if the standard one passes.
            message = stdRsmDeleteStateValidate(Long.parseLong(stdRsmId.toString()));
        }
        if (HRStringUtils.isEmpty(message)) {
            message = stdRsmDeleteStateValidate(Long.parseLong(similarId.toString()));
        }
        // 校验疑似关系是否仍存在
        if (HRStringUtils.isEmpty(message)) {
            message = validateSusRelate(Long.parseLong(stdRsmId.toString()), Long.parseLong(similarId.toString()));
        }
        // 黑名单状态变更的校验
        if (HRStringUtils.isEmpty(message)) {
            message = blacklistStatusChangeValidate(Long.parseLong(stdRsmId.toString()), Long.parseLong(similarId.toString()), view);
        }
        // 标准简历查询权限的校验
        if (HRStringUtils.isEmpty(message) && !TalentPoolMgtPermHelper.isSuperUser()) {
            message = viewStdRsmPermission(Long.parseLong(stdRsmId.toString()));
            if (HRStringUtils.isEmpty(message)) {
                message = viewStdRsmPermission(Long.parseLong(similarId.toString()));
            }
        }
        return message;
    }

    /**
     * Runs the same deleted, relation and blacklist checks as cancelSusValidate, then needs the
     * special merge permission over both resumes together instead of view permission on each.
     */
    public static String mergeSusValidate(Object stdRsmId, Object similarId, IFormView view) {
        String message = null;
        if (HRObjectUtils.isEmpty(stdRsmId) || HRObjectUtils.isEmpty(similarId)) {
            message = ResManager.loadKDString(" 数据已发生变化，请刷新页面。", "ResumeValidateHelper_07", "tsc-tstpm-business", new Object[0]);
        }
        // 已删除的简历不能执行
        if (HRStringUtils.isEmpty(message)) {
            message = stdRsmDeleteStateValidate(Long.parseLong(stdRsmId.toString()));
        }
        if (HRStringUtils.isEmpty(message)) {
            message = stdRsmDeleteStateValidate(Long.parseLong(similarId.toString()));
        }
        // 校验疑似关系是否仍存在
        if (HRStringUtils.isEmpty(message)) {
            message = validateSusRelate(Long.parseLong(stdRsmId.toString()), Long.parseLong(similarId.toString()));
        }
        // 黑名单状态变更的校验
        if (HRStringUtils.isEmpty(message)) {
            message = blacklistStatusChangeValidate(Long.parseLong(stdRsmId.toString()), Long.parseLong(similarId.toString()), view);
        }
        // 合并候选人的权限校验
        if (HRStringUtils.isEmpty(message)) {
            List<Long> ids = new ArrayList<>();
            ids.add(Long.parseLong(stdRsmId.toString()));
            ids.add(Long.parseLong(similarId.toString()));
            // For a superuser the special permission check is not called at all.
            boolean hasPermission = TalentPoolMgtPermHelper.isSuperUser()
                || CheckPermissionHelper.getInstance().checkSpecialPermission(ids, "1LUUIJBY4C=R");
            if (!hasPermission) {
                message = ResManager.loadKDString("您暂无 合并候选人 的权限", "SuspectedResumePlugin_8", "tsc-tstpm-formplugin",
                    new Object[0]);
            }
        }
        return message;
    }

    public static String blacklistStatusChangeValidate(long stdRsmId, long similarId, IFormView view) {
        // The result starts as the failure message and is cleared only when both resumes' current
        // blacklist states match the states cached on the page.
        String message = ResManager.loadKDString(" 数据已发生变化，请刷新页面。", "ResumeValidateHelper_07", "tsc-tstpm-business", new Object[0]);
        // 操作之前，判断标准简历和疑似简历是否处于 黑名单 的状态发生变化
        Boolean originalStdRsmIsBlack = Boolean.parseBoolean(view.getPageCache().get("blackState"));
        Boolean originalSimilarIsBlack = Boolean.parseBoolean(view.getPageCache().get("sus_blackState"));
        Boolean stdRsmIsBlack = TalentListFunService.isStdRsmBlackList(stdRsmId);
        Boolean similarIsBlack = TalentListFunService.isStdRsmBlackList(similarId);
        if (originalStdRsmIsBlack.equals(stdRsmIsBlack) && originalSimilarIsBlack.equals(similarIsBlack)) {
            message = null;
        }
        return message;
    }

    /**
     * 标准简历的删除状态校验
     * @param stdRsmId 标准简历Id
     * @return 提示信息，未删除时为 null
     */
    public static String stdRsmDeleteStateValidate(long stdRsmId) {
        // The record is looked up by mid in the standard resume entity. This message also asks the
        // user to refresh or close, unlike the shorter text under the same key elsewhere.
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmByMid("tstpm_stdrsm", stdRsmId);
        // 判断已删除状态是否发生变化
        String dataStatus = stdRsmDy.getString("datastatus");
        String message = null;
        if (ResumeHisDataStatusEnum.DELETED.getStatus().equals(dataStatus)) {
            message = ResManager.loadKDString(" 数据已发生变化，请刷新/关闭页面。", "ResumeValidateHelper_07", "tsc-tstpm-business", new Object[0]);
        }
        return message;
    }

    /**
     * Which permission is needed depends on the stored status. In effect: the talent data
     * permission. Blacklisted: both the general module permission and the blacklist page query
     * permission. Any other status, deleted included, returns null.
     */
    public static String viewStdRsmPermission(Long stdRsmId) {
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmByMid("tstpm_stdrsm", stdRsmId);
        String dataStatus = stdRsmDy.getString("datastatus");
        String message = null;
        if(ResumeHisDataStatusEnum.EFFECTING.getStatus().equals(dataStatus)){
            // 判断简历操作查询的权限
            boolean hasPermission = CheckPermissionHelper.getInstance().isCurTalentAuth(stdRsmId);
            if (!hasPermission) {
                message = ResManager.loadKDString("无\"标准简历\"的查看权限，请联系管理员。", "ResumeValidateHelper_02",
                    "tsc-tstpm-business", new Object[0]);
            }
        }
        if(ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(dataStatus)){
            boolean hasBlackListPermission = AppUtils.checkPagePermission("tstpm_blacklist", "47150e89000000ac");
            boolean hasPermission =
                    CheckPermissionHelper.getInstance().checkTstpmPermission() && hasBlackListPermission;
            if (!hasPermission) {
                message = ResManager.loadKDString("无\"黑名单\"的查看权限，请联系管理员。", "ResumeValidateHelper_03",
                    "tsc-tstpm-business", new Object[0]);
            }
        }
        return message;
    }

    public static String validateSusRelate(Long stdRsmId, Long similarId) {
        // The result starts as the failure message and is cleared only if similarId is in the
        // current similar list. An empty list therefore fails. Long.equals compares values, so
        // boxed ids match correctly.
        String message = ResManager.loadKDString(" 数据已发生变化，请刷新/关闭页面。", "ResumeValidateHelper_07", "tsc-tstpm-business", new Object[0]);
        // 操作之前，判断疑似简历是否发生变化
        List<Long> susIds = SimilarServiceHelper.querySimilarList(stdRsmId);
        for (Long susId : susIds) {
            if (similarId.equals(susId)) {
                message = null;
            }
        }
        return message;
    }

    /**
     * A deleted record always gets the deleted text, whatever status the caller passed.
     */
    public static String validateResumeDetailStatus(Long stdRsmId, String dataStatus) {
        String validate = stdRsmDeleteStateValidate(stdRsmId);
        if (HRStringUtils.isNotEmpty(validate)) {
            return DATA_STATUS_MAP.get(ResumeHisDataStatusEnum.DELETED.getStatus());
        }
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmByMid("tstpm_stdrsm", stdRsmId);
        // 判断数据状态是否发生变化
        String oraStatus = stdRsmDy.getString("datastatus");
        // For example, if the caller saw the in-effect status and the record is now blacklisted,
        // the in-effect key gives "already in the blacklist". A passed status with no map entry
        // gives null.
        if (!oraStatus.equals(dataStatus)) {
            return DATA_STATUS_MAP.get(dataStatus);
        }
        // The deleted check found nothing here, so this is that check's null result, meaning the
        // status is unchanged.
        return validate;
    }
}
