/*
 * Static helpers for the unallocated application resume list. They build query filters
 * (unallocated status, mail sources of permitted positions, standard resume not deleted, contact
 * way, labels), count matching resumes, and look up the data status of each resume's linked
 * standard resume to find blacklisted or deleted ones. They also open follow-up forms and react
 * when those forms close. getUnAllocatedQFilter is the base filter that the count reuses and
 * narrows by date. getStdRsmStatusMap feeds the blacklist set and both deletion checks.
 * assignPosition opens a modal form whose close action id is matched later in
 * handleClosedCallback.
 */
package kd.tsc.tstpm.business.domain.rsm.unallocate;

import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.label.service.LabelDataHelper;
import kd.tsc.tsrbd.common.enums.DatePeriodEnum;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbd.common.kdstring.TSCBaseKDString;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.stdrsm.service.StdRsmCommonService;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tstpm.business.domain.rsm.common.mservice.PositionMService;
import kd.tsc.tstpm.business.domain.stdrsm.helper.BlacklistHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmServiceHelper;

public class UnAllocateRsmHelper {
    private static final Log logger = LogFactory.getLog(UnAllocateRsmHelper.class);

    /**
     * Throwing here blocks instantiation even through reflection; every member of the class is
     * static.
     */
    private UnAllocateRsmHelper() {
        throw new IllegalStateException("Utility class");
    }

    public static int getUnAllocatedRsmNum() {
        return getUnAllocatedRsmNum(null);
    }

    /**
     * The period code is turned into a start date by DateUtils; when no date comes back, no date
     * bound is added and every resume passing the base filter is counted.
     */
    public static int getUnAllocatedRsmNum(String timeRangeType) {

        logger.info("getUnAllocatedRsmNum.params:{}", timeRangeType);

        LocalDate deliveryDate = DateUtils.getByPeriod(DatePeriodEnum.getByCode(timeRangeType));
        QFilter unAllocatedQFilter = getUnAllocatedQFilter();
        if (deliveryDate != null) {
            // The comparison is strict, so only deliveries applied after the period's start date
            // remain.
            unAllocatedQFilter.and(new QFilter("delivery.applytime", ">", deliveryDate));
        }
        HRBaseServiceHelper rsmHelper = new HRBaseServiceHelper("tstpm_srrsm");

        logger.info("getUnAllocatedRsmNum.qFilter:{}", unAllocatedQFilter);

        try (DataSet rows = rsmHelper.queryDataSet("getUnAllocatedRsmNum", "id", new QFilter[]{unAllocatedQFilter});) {
            return rows.count("id", true);
        }

    }

    /**
     * 待分配简历的默认过滤条件：
     * 1.	投递分配状态为待分配
     * 2.	非超管仅查看有权限职位所关联邮箱来源的简历
     * 3.	排除标准简历已删除的数据
     */
    public static QFilter getUnAllocatedQFilter() {

        // Code "0" is the awaiting-allocation status named in the doc comment above.
        QFilter qFilter = new QFilter("delivery.assignstatus", "=", "0");

        // 仅超管能查看【全公司】简历池，其他用户按有权限的职位限定简历池
        if (!PermissionServiceHelper.isSuperUser(TSCRequestContext.getUserId())) {
            // Non-super users are limited to resumes whose delivery mail source is bound to a
            // position they hold permission for.
            List<Long> hashPermPositionIds = PositionMService.getHashPermPositionIds();
            if (!hashPermPositionIds.isEmpty()) {
                // The ids are Longs, so the joined list holds only digits, commas and minus signs;
                // for example, positions 11 and 12 give "in (11,12)".
                String mailInfoSql = String.format(Locale.ROOT,
                        "( select fmailinfoid from t_tspr_posmailrel where fpositionid in (%s))",
                        hashPermPositionIds.stream().map(String::valueOf).collect(Collectors.joining(",")));
                QFilter positionMailQFilter = QFilter.sqlExpress("delivery.emailsource", "in", mailInfoSql);
                qFilter.and(positionMailQFilter);
            } else {
                // This condition is never true, so a user with no permitted positions gets an
                // empty result instead of an unrestricted one.
                qFilter.and("1", "<>", 1);
            }
        }

        // The subquery keeps resumes whose standard resume row exists and is not in DELETED
        // status; a resume whose standard resume has no row is excluded as well.
        String deleteStdRsmSql = String.format(Locale.ROOT,
                "(select fid from t_tstpm_stdrsm_a where fdatastatus <> '%s')", ResumeHisDataStatusEnum.DELETED.getStatus());
        qFilter.and(QFilter.sqlExpress("stdrsm", "in", deleteStdRsmSql));

        logger.info("getUnAllocatedQFilter.qFilter:{}", qFilter);

        return qFilter;
    }

    /**
     * A single String code gives one filter, and a List of codes gives their OR; for example,
     * ["1","3"] yields phone not empty OR email not empty. Any other value type returns null, so
     * the caller adds no filter.
     */
    public static QFilter handleLinkWayFilter(Object linkWayValue) {

        if (linkWayValue instanceof String) {
            String linkWay = (String) linkWayValue;
            return getLinkWayQFilter(linkWay);
        } else if (linkWayValue instanceof List) {
            List<String> linkWays = (List) linkWayValue;
            return linkWays.stream()
                    .map(linkWay -> getLinkWayQFilter(linkWay))
                    .reduce((q1, q2) -> q1.or(q2))
                    .orElse(null);
        }

        return null;
    }

    /**
     * Codes 1 and 2 mean phone present or absent; codes 3 and 4 mean email present or absent. Any
     * other code yields null.
     */
    private static QFilter getLinkWayQFilter(String linkWay) {

        switch (linkWay) {
            case "1":
                return new QFilter("phone", "<>", "");
            case "2":
                return new QFilter("phone", "=", "");
            case "3":
                return new QFilter("email", "<>", "");
            case "4":
                return new QFilter("email", "=", "");
            default:
                return null;
        }

    }

    /**
     * The filter is appended to the event's own filter list rather than returned. Labels are
     * converted with toString, and empty or non-numeric entries are dropped; for example, [101,
     * "", "abc", -5] becomes "101,-5".
     */
    public static void setCommonLabelQFilter(SetFilterEvent hrSetFilterEvent, List<Object> rsmLabels) {
        String labelIdStr = rsmLabels.stream().map(Object::toString)
                .filter(HRStringUtils::isNotEmpty)
                // 只接受数字 id，避免拼接进 SQL 的内容被篡改
                .filter(labelId -> labelId.matches("-?\\d+"))
                .collect(Collectors.joining(","));
        String labelRangeResumeSQL = " ( select ftagobjid from t_tstpm_rsmlabel" +
                " where flabelid in (" + labelIdStr + ")" +
                " and ftagobjtypeid = " + LabelTagObjTypeEnum.OUT_RESUME.getId() + " )";
        logger.info("handleCommonFilter.labelIdStr {}", labelIdStr);
        QFilter labelQFilter = QFilter.sqlExpress("id", "in", labelRangeResumeSQL);
        hrSetFilterEvent.getQFilters().add(labelQFilter);

    }

    /**
     * The caller's filter object is changed in place: it is retargeted to the label name field and
     * narrowed to labels of the application-file and outside-resume types. It is then used to find
     * matching label ids.
     */
    public static QFilter getSchemaLabelQFilter(QFilter qFilter) {
        qFilter.__setProperty("name");
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsrbd_label");
        qFilter.and(LabelDataHelper.getLabelQfilter(Lists.newArrayList(LabelTagObjTypeEnum.APPFILE.getId(), LabelTagObjTypeEnum.OUT_RESUME.getId())));

        DynamicObjectCollection labelColl = helper.queryOriginalCollection("id", qFilter.toArray());
        if (labelColl.isEmpty()) {
            // When no label matches, an always-false filter is returned, so the list shows no
            // resumes.
            qFilter = new QFilter("1", "!=", 1);
        } else {
            String labelIdStr = labelColl.stream()
                    .map(dyo -> dyo.getString("id"))
                    .collect(Collectors.joining(","));

            String labelRangeResumeSQL = " ( select ftagobjid from t_tstpm_rsmlabel" +
                    " where flabelid in (" + labelIdStr + ")" +
                    " and ftagobjtypeid = " + LabelTagObjTypeEnum.OUT_RESUME.getId() + " )";
            // A new filter on resume id replaces the label-name filter; only tag rows of the
            // outside-resume object type count.
            qFilter = QFilter.sqlExpress("id", "in", labelRangeResumeSQL);
        }

        return qFilter;
    }

    /**
     * The branch is chosen by the action id that was set when the child form was opened; unknown
     * ids are ignored.
     */
    public static void handleClosedCallback(AbstractFormPlugin plugin, ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        // 分配职位
        if ("tstpm_assignposition".equals(actionId)) {
            Object returnData = closedCallBackEvent.getReturnData();
            // The assignment form returns true on success; the list is refreshed only then, so the
            // assigned resumes drop out of the unallocated view.
            if (returnData != null && (Boolean) returnData) {
                plugin.getView().showSuccessNotification(ResManager.loadKDString("分配职位成功。", "UnAllocateRsmEdit_1", "tsc-tstpm-business", new Object[0]));
                plugin.getView().invokeOperation("refresh");
            }
            // 人才库选择
        } else if ("savetalent".equals(closedCallBackEvent.getActionId())) {
            List<Object> returnData = (List) closedCallBackEvent.getReturnData();
            if (returnData != null) {
                // Each returned element is parsed through its string form, so "123" and 123 both
                // become 123L; a non-numeric element throws NumberFormatException.
                List<Long> candidateIds = returnData.stream().map(Object::toString).map(Long::valueOf).collect(Collectors.toList());
                logger.info("selectTalentPool.selectIds:{}", candidateIds);

                StdRsmCommonService.getInstance().selectTalentPool(plugin, candidateIds);
            }
            // 人才库树选择后保存
        } else if ("tstpm_talenttreelistf7".equals(closedCallBackEvent.getActionId())) {
            ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            if (returnData != null) {
                StdRsmCommonService.getInstance().saveTalent(plugin, returnData);
            }
        }

    }

    /**
     * Only resumes whose standard resume status equals BLACK_LIST are kept; resumes with no linked
     * standard resume have a null status and are skipped.
     */
    public static Set<Long> getBlackListSet(List<Long> rsmIdList) {
        // 标准简历状态
        Map<Long, String> stdRsmStatusMap = getStdRsmStatusMap(rsmIdList);
        return stdRsmStatusMap.entrySet().stream()
                .filter(entry ->
                        ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(entry.getValue()))
                .map(Map.Entry::getKey)
                .collect(Collectors.toSet());
    }

    public static Map<Long, String> getStdRsmStatusMap(List<Long> rsmIdList) {
        QFilter qFilter = new QFilter("id", "in", rsmIdList);
        HRBaseServiceHelper rsmHelper = new HRBaseServiceHelper("tstpm_srrsm");
        DynamicObjectCollection rsmColl = rsmHelper.queryOriginalCollection("id,stdrsm", qFilter.toArray());
        // Standard resume ids are gathered into a Set, so a standard resume shared by several
        // application resumes is looked up once.
        Map<Long, String> stdRsmDataStatusMap = StdRsmCommonService.getInstance()
                .getStdRsmDataStatus(rsmColl.stream().map(dyo -> dyo.getLong("stdrsm")).collect(Collectors.toSet()));
        // The map is keyed by application resume id and holds the status of its linked standard
        // resume (null when it has none). Ids not found by the query are absent.
        return rsmColl.stream()
                .collect(HashMap::new, (map, dyo) -> map.put(dyo.getLong("id"), stdRsmDataStatusMap.get(dyo.getLong("stdrsm"))), HashMap::putAll);
    }

    /**
     * The lookup goes from application resume to its standard resume, then passes that record's
     * "mid" to the blacklist detail page; each lookup must find a record.
     */
    public static void showBlackListDetailPage(Long rsmId, IFormView view) {
        DynamicObject rsm = RsmHelper.findOne(rsmId);
        long stdRsmId = rsm.getLong("stdrsm");
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        BlacklistHelper.showBlacklistDetail(stdRsmDy.getLong("mid"), view);
    }

    /**
     * 标准简历未删除时校验人才库权限，否则提示数据已变更
     */
    public static void validateTalentRight(AbstractFormPlugin plugin, List<Long> selectPkIds, String pageNumber, String opSavetalent) {
        Map<Long, String> stdRsmStatusMap = getStdRsmStatusMap(selectPkIds);
        // If none of the selected resumes has a deleted standard resume, the permission check is
        // handed to the common service.
        if (!stdRsmStatusMap.containsValue(ResumeHisDataStatusEnum.DELETED.getStatus())) {
            StdRsmCommonService.getInstance().validateTalentRight(plugin, selectPkIds, pageNumber, opSavetalent);
        } else if (plugin instanceof AbstractListPlugin) {
            // A list page shows the tip in its own view.
            plugin.getView().showErrorNotification(TSCBaseKDString.dataChangedTip());
        } else {
            // A form opened as a child puts the tip on its parent view and sends the parent's
            // pending actions before closing itself, so the notice still appears after this form
            // is gone.
            plugin.getView().getParentView().showErrorNotification(getStdRsmChangeTip());
            plugin.getView().sendFormAction(plugin.getView().getParentView());
            plugin.getView().close();
        }
    }

    /**
     * 分配职位
     *
     * @param rsmIDList 简历id集合
     * @param plugin    插件
     */
    public static void assignPosition(List<Long> rsmIDList, AbstractFormPlugin plugin) {
        // An empty selection opens no form.
        if (rsmIDList.isEmpty()) {
            return;
        }
        Map<String, Object> params = new HashMap<>(1);
        params.put("rsmIDList", rsmIDList);
        // The close callback uses the form id as its action id, which is the id
        // handleClosedCallback checks for this form.
        FormShowParameter formShowParameter = GenerateFormShowParamUtils.generateFormShowParameter("tstpm_assignposition",
                true, params, ShowType.Modal,
                new CloseCallBack(plugin, "tstpm_assignposition"));
        plugin.getView().showForm(formShowParameter);
    }

    /**
     * This localized tip is also shown on the parent view by validateTalentRight when a child form
     * finds deleted data.
     */
    public static String getStdRsmChangeTip() {
        return ResManager.loadKDString("您无法操作，标准简历已删除。",
                "UnAllocateRsmHelper_0", "tsc-tstpm-business", new Object[0]);
    }

    /**
     * 应聘简历中标准简历已删除
     */
    public static boolean validateIsRsmDelete(List<Long> rsmIdList, IFormView view, String errorTip) {
        Map<Long, String> stdRsmStatusMap = getStdRsmStatusMap(rsmIdList);
        // The method returns true when any resume is affected; an empty tip still returns true,
        // with no message shown.
        if (stdRsmStatusMap.containsValue(ResumeHisDataStatusEnum.DELETED.getStatus())) {
            if (HRStringUtils.isNotEmpty(errorTip)) {
                view.showErrorNotification(errorTip);
            }
            return true;
        }
        return false;
    }
}
