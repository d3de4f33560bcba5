/*
 * Helper for talent resume forms. It reads and saves resume records through a cached service
 * helper. Experience edit forms use it to bound their start and end date pickers and to switch the
 * "up to now" flag. It also keeps experience rows in the parent page cache, shows confirm dialogs
 * for deletes and unsaved changes, and formats cells in experience lists. Before editing it checks
 * the linked application file. It reloads each experience list sub-page and records its page id in
 * the page cache for later lookup.
 */
package kd.tsc.tstpm.business.domain.rsm.arf;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.field.DateEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.business.domain.perm.offerapprove.ARFRCheckPerm;
import kd.tsc.tsrbd.business.domain.perm.offerapprove.CheckPermFactory;
import kd.tsc.tsrbd.business.domain.rsmmetadata.service.ResumeMetadataService;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tsrbs.common.enums.NeedDisposeEmptyFieldEnum;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmCommonHelper;
import kd.tsc.tstpm.business.domain.rsm.common.mhelper.RsmAppFileHelper;
import kd.tsc.tstpm.business.domain.rsm.common.mservice.AppFileMService;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

import org.apache.commons.lang3.ObjectUtils;

public class ARFRsmHelper {
    private static final String KEY_OPSTATUS = "operationstatus";
    /**
     * Written with doubled escapes, so String.replace matches the literal backslash-and-letter
     * text in the message, not a real line break, and swaps it for LINEFEED_REPLACE.
     */
    private static final String LINEFEED = "\\\\r\\\\n";
    private static final String LINEFEED_REPLACE = "\r\n";
    /**
     * One shared, static service helper for the tstpm_srscarfmarfrsm entity; findOne, findRsmById
     * and saveRsm all go through it.
     */
    public static final HRBaseServiceHelper rsmServiceHelper = ServiceHelperCache.getHrBaseServiceHelper("tstpm_srscarfmarfrsm");

    public static final String RSM_QUERY_PROP = "id,highesteduschool,highesteducation,hestspecialtycat,highestspecialty,"
            + "highestdegree,index,recentcompany,recentposition,stdrsm,fullname,gender,natreg,birthday,age,partwt,workingyears,"
            + "jobstatus,phone,email";

    public static DynamicObject findOne(long id) {
        return rsmServiceHelper.queryOne(id);
    }

    private ARFRsmHelper() {
    }

    /**
     * When queryProp is empty the full object is loaded; otherwise only the listed fields are
     * queried. Either way the result is an array, which is empty if no row has that id.
     */
    public static DynamicObject[] findRsmById(Long rsmId, String queryProp) {
        QFilter qFilter = new QFilter("id", "=", rsmId);
        if (HRStringUtils.isNotEmpty(queryProp)) {
            return rsmServiceHelper.query(queryProp, qFilter.toArray());
        }
        return rsmServiceHelper.loadDynamicObjectArray(qFilter.toArray());
    }

    public static DynamicObject[] findRsmByStdRsmIds(List<Long> stdRsmIds) {
        // Queries the separate tstpm_srrsm entity, not rsmServiceHelper's entity, and orders the
        // rows newest-created first, so index 0 is the latest resume for the given standard resume
        // ids.
        HRBaseServiceHelper serviceHelper = ServiceHelperCache.getHrBaseServiceHelper("tstpm_srrsm");
        QFilter qFilter = new QFilter("stdrsm", "in", stdRsmIds);
        return serviceHelper.query("id,fullname,createtime,modifytime,stdrsm,delivery",
                qFilter.toArray(), "createtime desc");
    }

    /**
     * 初始过参加工时间，不触发计算
     *
     * @param date
     * @param view
     */
    public static void handlerPartwtChange(Date date, IFormView view) {
        IDataModel model = view.getModel();
        // Setting values inside beginInit/endInit is meant to stop the property-changed handlers
        // from running, so writing workingyears does not trigger a recalculation.
        model.beginInit();
        if (date != null) {
            // The start date is turned into a total month count from that date; the same count
            // feeds both the stored field and the display field.
            int totalMonth = ResumeAnalysisHelper.calMonthByStartDate(date);
            model.setValue("workingyears", totalMonth);
            RsmCommonHelper.setShowWorkYears(totalMonth,view);

        } else {
            model.setValue("workingyears", null);
            model.setValue("showworkingyears", null);

        }
        model.endInit();
        // Both fields are refreshed by hand after endInit so the view shows the values that were
        // set while in init mode.
        view.updateView("workingyears");

        view.updateView("showworkingyears");

    }

    /**
     * Each date bounds the other picker: the start date becomes the end picker's minimum and the
     * end date becomes the start picker's maximum. A null date leaves the opposite bound
     * unchanged.
     */
    public static void setDataControlMinMax(Date startDate, Date endDate, IFormView view) {
        DateEdit startDateEdit = view.getControl("startdate");
        DateEdit endDateEdit = view.getControl("endingdate");
        if (null != startDate) {
            endDateEdit.setMinDate(startDate);
        }
        if (null != endDate) {
            startDateEdit.setMaxDate(endDate);
        }
    }

    /**
     * Returns true only if the form's entity type declares a startdate property, so callers can
     * skip date handling on forms without one.
     */
    public static boolean dealDateTime(IDataModel model) {
        DynamicObject dataEntity = model.getDataEntity();
        DataEntityPropertyCollection dpc = dataEntity.getDataEntityType().getProperties();
        Set<String> allFields = dpc.stream().map(IMetadata::getName).collect(Collectors.toSet());
        return allFields.contains("startdate");
    }

    public static void handleExpEditPropertyChange(PropertyChangedArgs pde, IFormView view) {
        String propertyKey = pde.getProperty().getName();
        IDataModel model = view.getModel();
        if ("startdate".equals(propertyKey)) {
            // The new value comes from the first entry of the change set, and the other date is
            // read from the entity, so both bounds reflect the latest edit.
            Date startDate = (Date) pde.getChangeSet()[0].getNewValue();
            Date endingDate = model.getDataEntity().getDate("endingdate");
            setDataControlMinMax(startDate, endingDate, view);
        } else if ("endingdate".equals(propertyKey)) {
            Date endingDate = (Date) pde.getChangeSet()[0].getNewValue();
            Date startDate = model.getDataEntity().getDate("startdate");
            setDataControlMinMax(startDate, endingDate, view);
        } else if ("ishitherto".equals(propertyKey)) {
            // 当ishitherto为true时,结束时间不可编辑并清空
            view.setEnable(!model.getDataEntity()
                    .getBoolean("ishitherto"), new String[]{"endingdate"});
            // Choosing "up to now" also clears the ending date, so a saved record never has both
            // the flag and an end date.
            if (model.getDataEntity().getBoolean("ishitherto")) {
                model.setValue("endingdate", null);
            }
        }
    }

    /**
     * Applies the same picker bounds when data is first bound, so a record that already has both
     * dates opens with them in force.
     */
    public static void handleRsmExpAfterBindData(IFormView view) {
        IDataModel model = view.getModel();
        Date startDate = model.getDataEntity().getDate("startdate");
        Date endingDate = model.getDataEntity().getDate("endingdate");
        ARFRsmHelper.setDataControlMinMax(startDate, endingDate, view);
    }

    /**
     * 需要从拓展数据中获取数据
     *
     * @param pde
     * @param view
     * @param entityId
     */
    public static void setExpEditDataModel(BizDataEventArgs pde, IFormView view, String entityId) {
        // With no pkId the form keeps its default data entity, as when a new experience is being
        // added.
        Object pkId = view.getFormShowParameter().getCustomParam("pkId");
        if (pkId == null) {
            return;
        }
        // Assumes pkId was passed as a Long; any other type would fail this cast.
        Long expId = (Long) pkId;
        String dataSource = (String) view.getFormShowParameter().getCustomParam("dataSource");
        // Only an existing record (non-zero id) from data source "1" is loaded from the parent
        // page cache; other cases keep the default entity.
        if (expId != 0 && "1".equals(dataSource)) {
            IPageCache pageCache = view.getParentView().getPageCache();
            DynamicObject expDy = ResumeUtilsHelper.findExpById(pageCache, expId, entityId);
            pde.setDataEntity(expDy);
        }
    }

    /**
     * 删除缓存数据
     *
     * @param pageCache   页面缓存
     * @param deleteExpId 要删除的动态对象id
     * @param entityId    页面缓存的key
     */
    public static void deleteCacheData(IPageCache pageCache, long deleteExpId, String entityId) {
        // The cache under entityId holds a serialized list of experience rows; nothing is done if
        // it is missing or empty.
        List<DynamicObject> cacheExps = ResumeUtilsHelper.deserializeDynamicObject(pageCache, entityId);
        if (cacheExps == null || cacheExps.isEmpty()) {
            return;
        }
        // Only the first row with a matching id is removed; the loop stops right after, so the
        // list is not walked again once it has changed.
        for (DynamicObject cacheExp : cacheExps) {
            if (deleteExpId == cacheExp.getLong("id")) {
                cacheExps.remove(cacheExp);
                break;
            }
        }
        if (!cacheExps.isEmpty()) {
            // The first remaining row supplies the type needed to serialize the list back into the
            // cache.
            String expStr = DynamicObjectSerializeUtil.serialize(cacheExps.toArray(), cacheExps.get(0).getDynamicObjectType());
            pageCache.put(entityId, expStr);
        } else {
            // The key is removed instead of storing an empty list, so a later read finds no cache
            // at all.
            pageCache.remove(entityId);
        }
    }

    public static void showConfirmDeleteRsmExp(String billFormId, IFormView view) {
        view.showConfirm(SrRsmKDString.deleteOneDataTip(), MessageBoxOptions.OKCancel,
                ConfirmTypes.Delete, new ConfirmCallBackListener(billFormId));
    }

    /**
     * 是否修改过弹窗
     */
    public static boolean showDataChangeForm(IFormView view, IFormView parentView, ConfirmCallBackListener confirmCallBacks) {
        // An empty prefix means the cache key is the entity id alone.
        return showDataChangeForm(view, parentView, "", confirmCallBacks);
    }

    /**
     * 是否修改过弹窗
     */
    public static boolean showDataChangeForm(IFormView view, IFormView parentView, String cacheKey, ConfirmCallBackListener confirmCallBacks) {
        //判断是否需要保存
        String changeDataMessage = view.getPageCache().get(cacheKey + view.getEntityId());
        // A non-empty message cached under prefix plus entity id marks unsaved changes. The dialog
        // is then shown and true returned, so the caller can stop its own close or leave action.
        if (HRStringUtils.isNotEmpty(changeDataMessage)) {
            //带参弹窗
            String changeDataMessagePrefix = SrRsmKDString.billIsChange();
            String detailMsg = changeDataMessagePrefix + changeDataMessage;
            showDataChangeForm(detailMsg, view, parentView, confirmCallBacks);
            return true;
        }
        return false;
    }

    public static void showDataChangeForm(String detailMsg, IFormView view, IFormView parentView,
                                          ConfirmCallBackListener confirmCallBacks) {
        String msg = SrRsmKDString.confirmSaveChange();
        // The localized message may carry escaped line-break text; it is turned into a real
        // carriage return and line feed before display.
        msg = msg.replace(ARFRsmHelper.LINEFEED, ARFRsmHelper.LINEFEED_REPLACE);
        // 弹出是否修改的询问。
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        // Relabels the Cancel and Yes buttons with the "return to edit" and "quit directly" texts;
        // the callback gets the matching MessageBoxResult value.
        Map<Integer, String> btnNameMaps = Maps.newHashMapWithExpectedSize(2);
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), SrRsmKDString.returnUpdate());
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), SrRsmKDString.directQuit());
        // The parent view shows the dialog when one is given, so it can sit above the child form;
        // otherwise the current view shows it.
        if (null != parentView) {
            parentView.showConfirm(msg, detailMsg, options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
        } else {
            view.showConfirm(msg, detailMsg, options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
        }
    }

    public static void saveRsm(DynamicObject rsmDy) {
        rsmServiceHelper.saveOne(rsmDy);
    }

    public static void rsmExpListPackageData(PackageDataEvent pde, IFormView view) {
        DynamicObject rowData = pde.getRowData();
        ColumnDesc source = (ColumnDesc) pde.getSource();
        String fieldKey = source.getFieldKey();
        // Empty cells in the listed fields get "-" first; the branches below may then replace the
        // format value for their own fields.
        setSpecialValue(pde, rowData, source, fieldKey);
        if (HRStringUtils.equals("schoolname.name", fieldKey)) {
            String number = rowData.getString("schoolname.number");
            // When the chosen school has the fixed number 30000010_S, the free-text othschname is
            // shown instead of the school name.
            if (HRStringUtils.equals("30000010_S", number)) {
                pde.setFormatValue(rowData.getString("othschname"));
            }
        } else if (HRStringUtils.equals("langcertscore", fieldKey)) {
            BigDecimal bigDecimal = rowData.getBigDecimal("langcertscore");
            // A score of exactly zero shows as "-". The value is read without a null check, so the
            // field must hold a value here.
            if (bigDecimal.compareTo(BigDecimal.ZERO) == 0) {
                pde.setFormatValue("-");
            }
        } else if (HRStringUtils.equals(KEY_OPSTATUS, fieldKey)) {
            // The operation status column shows the form's status value, not data from the row.
            pde.setFormatValue(view.getFormShowParameter().getStatusValue());
        } else if (fieldKey.contains("showlength") || "showprojectduration".equals(fieldKey)) {
            Date startDate = rowData.getDate("startdate");
            Date endingDate = rowData.getDate("endingdate");
            // The "up to now" flag is read only if the row type has it; when set, the current time
            // is used as the end date, so an ongoing entry's length keeps growing.
            if (rowData.getDynamicObjectType().getProperties().containsKey("ishitherto") && rowData.getBoolean("ishitherto")) {
                endingDate= new Date();
            }
            // Months between start and end are formatted by getWorkYearShow into the duration text
            // shown in the cell.
            int month = ResumeAnalysisHelper.calMonthByStartDate(startDate, endingDate);
            pde.setFormatValue(ResumeAnalysisHelper.getWorkYearShow(month));
        } else if (HRStringUtils.equals("languagename.name", fieldKey)) {
            String number = rowData.getString("languagename.number");
            if (HRStringUtils.equals("1080_S", number)) {
                pde.setFormatValue(rowData.getString("othlanguagetype"));
            }
        } else if (HRStringUtils.equals("industrytype.name", fieldKey)) {
            String number = rowData.getString("industrytype.number");
            boolean isContainOthIndustry = rowData.getDynamicObjectType().getProperties().containsKey("industrytypetxt");
            if (HRStringUtils.equals("1210_S", number) && isContainOthIndustry) {
                pde.setFormatValue(rowData.getString("industrytypetxt"));
            }
        }
    }

    private static void setSpecialValue(PackageDataEvent pde, DynamicObject rowData, ColumnDesc source, String fieldKey) {
        if (NeedDisposeEmptyFieldEnum.isExist(fieldKey)) {
            // A field counts as empty if its raw value is null or its formatted text is the empty
            // string.
            boolean isEmpty = rowData.get(fieldKey) == null || "".equals(pde.getFormatValue());
            if (isEmpty) {
                pde.setFormatValue("-");
            }
        }
    }

    public static boolean appFileValidCanEdit(IFormView view) {
        // 编辑简历前要判断该人才关联的流程是否办理完成
        DynamicObject rsmDy = view.getModel().getDataEntity();
        long appFileId = rsmDy.getLong("appfile");
        // Editing is allowed when there is no linked application file (id 0) or when
        // appFileIsInProcess returns true for it.
        if (appFileId == 0L || RsmAppFileHelper.appFileIsInProcess(appFileId)) {
            return true;
        }
        IFormView parentView = view.getParentView();
        parentView.showTipNotification(SrRsmKDString.editInProcess());
        // Otherwise the tip goes to the parent view, and sendFormAction pushes it to the client,
        // since the parent is not the view handling this request.
        view.sendFormAction(parentView);
        return false;
    }

    public static boolean rsmExpValidCanEdit(long expId, String expEntityId, IFormView view) {
        // Loads only the rsm field of the experience record to find its resume; if the record is
        // missing, editing is allowed.
        DynamicObject expDy = ServiceHelperCache.getHrBaseServiceHelper(expEntityId).queryOne("rsm", expId);
        if (null != expDy) {
            long rsmId = expDy.getLong("rsm");
            // Queries just the appfile field of the owning resume; with no resume found the method
            // falls through and returns true.
            DynamicObject[] rsmDyArr = findRsmById(rsmId, "appfile");
            if (null != rsmDyArr && rsmDyArr.length > 0) {
                long appFileId = rsmDyArr[0].getLong("appfile");
                if (!RsmAppFileHelper.appFileIsInProcess(appFileId)) {
                    // The tip is shown two levels up, on the grandparent view, and sendFormAction
                    // pushes it to the client.
                    IFormView parentView = view.getParentView().getParentView();
                    parentView.showTipNotification(SrRsmKDString.editInProcess());
                    view.sendFormAction(parentView);
                    return false;
                }
            }
        }
        return true;
    }

    public static DynamicObject getAppFileByStdRsmMidAndPositionId(Long mid, Long positionId, Date applyTime) {
        return AppFileMService.getAppFileByStdRsmIdAndPositionId(mid, positionId, applyTime);
    }

    /**
     * 重新加载所有经历列表
     *
     * @param view
     */
    public static void reloadExpList(IFormView view) {
        Long rsmId = view.getModel().getDataEntity().getLong("id");
        DynamicObject dataEntity = view.getModel().getDataEntity();
        String ecosystem = dataEntity.getString("tpsys");
        // Defaults to ecosystem "KD" when tpsys is null or empty.
        if (ObjectUtils.isEmpty(ecosystem)) {
            ecosystem = "KD";
        }
        // Uses the recruitment type's id when one is set; otherwise 1020 is used as the default.
        Long recrutyp = Optional.ofNullable(dataEntity.getDynamicObject("recrutyp")).map(dynamicObject -> dynamicObject.getLong("id")).orElse(1020L);
        // Each map entry pairs a page key with the container key that holds that experience list.
        Map<String, String> entryInfoMap = ResumeMetadataService.getEntryInfo("7", recrutyp, ecosystem, false);
        // One list sub-page is rebuilt per entry, so every experience section shows fresh data.
        for (Map.Entry<String, String> entry : entryInfoMap.entrySet()) {
            reloadRsmExpView(entry.getKey(), entry.getValue(), rsmId, view);
        }
    }

    public static void reloadRsmExpView(String pageKey, String containerKey, Long rsmId, IFormView view) {
        FormShowParameter formShowParameter = view.getFormShowParameter();
        ListShowParameter expShowParameter = FormShowHelper.createListFormShowParameter("tstpm_list_rsm",
                containerKey, pageKey, ShowType.InContainer, null);
        // A null resume id is passed as "0" because the custom parameter is always set as a
        // string.
        if (rsmId == null) {
            expShowParameter.setCustomParam("rsm_id", "0");
        } else {
            expShowParameter.setCustomParam("rsm_id", rsmId.toString());
        }
        String dataSource = (String) formShowParameter.getCustomParam("dataSource");
        expShowParameter.setCustomParam("dataSource", dataSource);
        // 状态
        expShowParameter.setStatus(formShowParameter.getStatus());
        // If the current user may skip the permission check, the list is opened with rights
        // already granted. Otherwise the default rights of the show parameter apply.
        ARFRCheckPerm checkPerm = (ARFRCheckPerm) CheckPermFactory.getInstance().getCheckPerm("arfr");
        boolean isSkipCheckPerm = checkPerm.skipCheckPerm(view, RequestContext.get().getCurrUserId());
        if (isSkipCheckPerm) {
            expShowParameter.setHasRight(true);
        }
        // After the list is shown, its page id is cached under "pageid_" plus the page key. Other
        // code can then find this sub-page by its section key.
        view.showForm(expShowParameter);
        // 个人经历 【经历名称 - 对应页面的key】【 - 用于获取pageId】
        view.getPageCache().put("pageid_" + pageKey, expShowParameter.getPageId());
    }
}
