/*
 * Static helpers for a resume form. They restore form sections from JSON snapshots kept in the
 * page cache, fill the position from a picker or from open parameters, and build the experience
 * entries of an AppResumeBo. They also clear or edit rows of the uploaded-resume list and write
 * salary changes to stored resumes. Each restore method reads its own cache key, writes the values
 * into the view's model, then removes the key, so a restore only takes effect once per cached
 * snapshot. The experience helpers run in a set order: read rows, order them, copy key facts to
 * the resume, then attach the rows as the new entry.
 */
package kd.tsc.tstpm.business.domain.rsm.sr.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowFormHelper;
import kd.bos.id.ID;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.constants.rsm.ResumeConstants;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeExpSortHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.ResumeBoHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmCommonHelper;
import kd.tsc.tstpm.business.domain.rsm.common.mservice.AppFileMService;
import kd.tsc.tstpm.common.constants.rsm.sr.RsmConstants;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static methods; the private constructor below stops instances from being made.
 */
public class RsmService {
    private RsmService(){

    }

    /**
     * Restores the four cached sections in turn; each step is independent and does nothing when
     * its cache key is empty or missing.
     */
    public static void resetRsmInfo(IFormView view) {
        resetPreInfo(view);
        resetConInfo(view);
        resetJobIntention(view);
        resetSelfDesc(view);
    }

    /**
     * Values are written between beginInit and endInit and each field is refreshed with updateView
     * one by one, so the client shows every restored value.
     */
    public static void resetPreInfo(IFormView view) {

        IPageCache pageCache = view.getPageCache();
        String cachePreInfoStr = pageCache.get("preinfo_data_cache");
        if (HRStringUtils.isNotEmpty(cachePreInfoStr)) {
            JSONObject preInfoJson = JSON.parseObject(cachePreInfoStr);

            IDataModel model = view.getModel();
            model.beginInit();
            // 表单基本信息
            for (String field : RsmConstants.KEY_PREINFO_FIELDS) {
                Object value = preInfoJson.get(field);
                // For these two fields an empty string from the cache is stored as null instead of
                // ""; every other field takes the cached value exactly as parsed.
                if(StringUtils.equalsAny(field,"rgstprmtrsd","nativeplace")&&"".equals(value)){
                    model.setValue(field, null);
                }else {
                    model.setValue(field, value);
                }
                view.updateView(field);
            }
            model.endInit();
            // Removing the key means a later call finds nothing and leaves the form as it is.
            pageCache.remove("preinfo_data_cache");
        }
    }

    public static void resetConInfo(IFormView view) {

        IPageCache pageCache = view.getPageCache();
        String cacheConInfoStr = pageCache.get("coninfo_data_cache");
        if (StringUtils.isNotBlank(cacheConInfoStr)) {
            JSONObject conInfoJson = JSON.parseObject(cacheConInfoStr);
            IDataModel model = view.getModel();
            // 联系方式信息
            model.setValue("phone", conInfoJson.get("phone"));
            model.setValue("email", conInfoJson.get("email"));
            // Marks the model unchanged, so restoring the cached values does not count as a user
            // edit.
            model.setDataChanged(false);
            pageCache.remove("coninfo_data_cache");
        }
    }

    public static void resetJobIntention(IFormView view) {

        IPageCache pageCache = view.getPageCache();
        String cacheJobIntentionStr = pageCache.get("jobintentioninfo_data_cache");
        if (StringUtils.isNotBlank(cacheJobIntentionStr)) {
            JSONObject jobIntentionJson = JSON.parseObject(cacheJobIntentionStr);
            IDataModel model = view.getModel();
            // 求职意向信息
            model.setValue("expccity", jobIntentionJson.get("expccity"));
            model.setValue("expcfunction", jobIntentionJson.get("expcfunction"));
            model.setValue("iscompemp", jobIntentionJson.get("iscompemp"));
            model.setValue("accplacechange", jobIntentionJson.get("accplacechange"));
            // Same as the contact section: the four restored values do not leave the form marked
            // as changed.
            model.setDataChanged(false);
            pageCache.remove("jobintentioninfo_data_cache");
        }
    }

    public static void resetSelfDesc(IFormView view) {

        IPageCache pageCache = view.getPageCache();
        String selfDescCache = pageCache.get("selfdesc_data_cache");
        if (StringUtils.isNotBlank(selfDescCache)) {
            JSONObject selfDescJson = JSON.parseObject(selfDescCache);
            IDataModel model = view.getModel();
            // 自我评价信息
            model.setValue("selfevaluation", selfDescJson.get("selfevaluation"));
            model.setDataChanged(false);
            pageCache.remove("selfdesc_data_cache");
        }
    }

    /**
     * Only the first selected row is used; a null or empty selection leaves both position fields
     * untouched. The row's name goes to the display field and its primary key to positionid.
     */
    public static void selectedPositionClosedCallBack(IFormView view, Object returnData) {
        ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) returnData;
        if (null != selectedRows && !selectedRows.isEmpty()) {
            ListSelectedRow selectedRow = selectedRows.get(0);
            IDataModel model = view.getModel();
            model.setValue("position", selectedRow.getName());
            model.setValue("positionid", selectedRow.getPrimaryKeyValue());
        }
    }

    /**
     * The callback passed in is what later receives the selection, normally handled by
     * selectedPositionClosedCallBack.
     */
    public static void openPositionF7Click(IFormView view, CloseCallBack closeCallBack) {
        //打开职位档案列表
        ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("tssrm_position_add", false, 0, true);
        listShowParameter.setCloseCallBack(closeCallBack);
        view.showForm(listShowParameter);

    }

    /**
     * Fills the position only when the form was opened with a non-empty positionid custom
     * parameter, taking the display name from the name parameter.
     */
    public static void setPositionData(IFormView view) {
        Object positionId = view.getFormShowParameter().getCustomParam("positionid");
        if (!HRObjectUtils.isEmpty(positionId)) {
            String positionName = (String) view.getFormShowParameter().getCustomParam("name");
            view.getModel().setValue("position", positionName);
            view.getModel().setValue("positionid", positionId);
        }
    }

    /**
     * The header's page id is read from the portrait view's page cache. The header is refreshed
     * first, then the portrait form for the resume's appfile id is shown, and each change is
     * pushed to the client with sendFormAction.
     */
    public static void refreshAppFileHeader(DynamicObject rsmDy,IFormView appFileView,IFormView currentView){
        String headViewPageId = appFileView.getPageCache().get("tstpm_head_templatepageid");
        IFormView headView = appFileView.getView(headViewPageId);
        //刷新人才清单头
        headView.invokeOperation("refresh");
        // 派发刷新头部的事件
        currentView.sendFormAction(headView);

        //展现人才清单对象
        AppFileMService.showAppFilePortraitForm(appFileView, rsmDy.getLong("appfile"));
        // 派发刷新的事件
        currentView.sendFormAction(appFileView);
    }

    /**
     * Reads each experience entity's rows from the page cache under the entity name itself. A
     * missing key gives an empty list for that entity.
     */
    public static void handlerRsmExpInfo(AppResumeBo rsmBo, IPageCache pageCache) {

        for (String entityName:ResumeConstants.SUBPAGES){
            DynamicObject[] rsmExpArr = getExpVeriableVlue(entityName,pageCache);
            List<DynamicObject> rsmExpList = Lists.newArrayList(rsmExpArr);
            List<DynamicObject> rsmExpSortList = sortExpAndSetRsmInfo(rsmExpList, entityName, rsmBo);
            setExpInfo(rsmBo, rsmExpSortList, entityName);
        }
    }

    /**
     * Same flow as the cache overload, but the rows come from entries already loaded in the
     * business object.
     */
    public static void handlerRsmExpInfo(AppResumeBo rsmBo) {

        for (String entityName:ResumeConstants.SUBPAGES){
            List<DynamicObject> rsmExpList = rsmBo.getEntryList(entityName);
            List<DynamicObject> rsmExpSortList = sortExpAndSetRsmInfo(rsmExpList, entityName, rsmBo);
            setExpInfo(rsmBo, rsmExpSortList, entityName);
        }
    }

    /**
     * The first row of the ordered list supplies the resume's highest education or recent work
     * info. Other entity names are only ordered, and an empty list changes nothing on the resume.
     */
    private static List<DynamicObject> sortExpAndSetRsmInfo(List<DynamicObject> rsmExpList, String entityName, AppResumeBo rsmBo) {

        List<DynamicObject> rsmExpSortList = RsmCommonHelper.getAllExpSortList(0L, rsmExpList, entityName);
        if(!rsmExpSortList.isEmpty()){
            if ("tstpm_srrsmeduexp".equals(entityName)){
                ResumeExpSortHelper.setHighestEduInfo(rsmExpSortList.get(0),rsmBo.getRsm());
            }else if ("tstpm_srrsmworkexp".equals(entityName)){
                ResumeExpSortHelper.setRecentWorkInfo(rsmExpSortList.get(0),rsmBo.getRsm());
            }
        }
        return rsmExpSortList;
    }

    /**
     * An empty template object of the entity supplies the type for deserializing. The result is
     * then copied, so the returned rows are new objects rather than the deserialized ones.
     */
    private static DynamicObject[] getExpVeriableVlue(String entityName, IPageCache pageCache) {

        String rsmExpStr = pageCache.get(entityName);
        if(HRStringUtils.isNotEmpty(rsmExpStr)){
            // 按空对象的类型反序列化，再克隆到新对象上，返回克隆后的数组对象
            DynamicObject cacheScopeDy = ServiceHelperCache.getHrBaseServiceHelper(entityName).generateEmptyDynamicObject();
            DynamicObject[] cacheScopeArr = Arrays.stream(DynamicObjectSerializeUtil.deserialize(rsmExpStr, cacheScopeDy.getDynamicObjectType()))
                    .toArray(DynamicObject[]::new);
            return ResumeUtilsHelper.copyDynamicObject(cacheScopeArr, false);
        }
        // An empty array keeps the caller's list building and ordering steps working without a
        // null check.
        return new DynamicObject[]{};
    }

    /**
     * A null or empty list returns early, leaving the entry already in the business object
     * unchanged.
     */
    public static void setExpInfo(AppResumeBo resumeBo, List<DynamicObject> expList,String entityName) {

        if(expList==null||expList.isEmpty()) {
            return;
        }
        DynamicObjectCollection expColl = new DynamicObjectCollection();
        // Every row is tied to the resume's id and given a freshly generated id, so rows that
        // existed before are saved as new ones.
        long rsmId = resumeBo.getRsm().getLong("id");
        for(DynamicObject exp :expList){
            exp.set("rsm",rsmId);
            // 此处无法区分数据是新增/修改，统一生成新id
            exp.set("id", ID.genLongId());
            expColl.add(exp);
        }
        // The built collection replaces whatever entry the business object held under this entity
        // name.
        resumeBo.setEntry(entityName,expColl);
    }

    /**
     * Clears every top-level property of the model; the uploaded-resume entry is emptied by
     * deleting its rows rather than set to null.
     */
    public static void cleanEntryData(IDataModel model) {
        DataEntityPropertyCollection depc = model.getDataEntityType().getProperties();

        for (IDataEntityProperty idep : depc) {
            String propName = idep.getName();
            // 如果是上传的简历附件entry，需要删除entry中的数据
            if (propName.equals("resumelistlentryentity")) {
                int entrySize = model.getEntryEntity("resumelistlentryentity").size();
                // Builds the list of every row index; for 3 rows this is {0, 1, 2}, so all rows
                // are deleted in one call.
                int[] rows = new int[entrySize];
                for (int i = 0; i < entrySize; i++) {
                    rows[i] = i;
                }
                model.deleteEntryRows("resumelistlentryentity", rows);
            } else {
                model.setValue(propName, null);
            }
        }
    }


    /**
     * Acts only for the exit button. It copies the name, phone and email of the previewed resume
     * back into the list row given by rowIndex, and stores the cache id on that row so it can find
     * the data again.
     */
    public static void previewResumeExit(IFormView view, JSONObject map) {
        String btnSign = map.getString("btnsign");
        if (HRStringUtils.equals(btnSign, "btn_exit")) { // 如果是退出按钮
            String pageCacheId = map.getString("pagecacheid");
            // rowIndex arrives as a string and is parsed, e.g. "2" targets the third row.
            int rowIndex = Integer.parseInt(map.getString("rowIndex"));
            String resume = view.getPageCache().get(pageCacheId);
            if (HRStringUtils.isNotEmpty(resume)) { // 如果缓存有数据则反馈到表格中
                IDataModel model = view.getModel();
                // The cached value is a Base64-serialized AppResumeBo; the main resume object
                // supplies the three shown fields.
                AppResumeBo resumeBo = (AppResumeBo) SerializationUtils.deSerializeFromBase64(resume);
                DynamicObject resumeDt = resumeBo.getRsm();
                model.setValue("pagecacheid", pageCacheId, rowIndex);
                model.setValue("fullname", resumeDt.getString("fullname"), rowIndex);
                model.setValue("phone", resumeDt.getString("phone"), rowIndex);
                model.setValue("email", resumeDt.getString("email"), rowIndex);
            }
        }
    }

    /**
     * Acts only for the delete button. It removes the list row, then the cached resume for that
     * row, then the stored attachment.
     */
    public static void previewResumeDelete(IFormView view, JSONObject map) {
        String btnSign = map.getString("btnsign");
        // 如果是删除按钮
        if (HRStringUtils.equals(btnSign, "btn_delete")) {
            IDataModel model = view.getModel();
            String pageCacheId = map.getString("pagecacheid");
            int rowIndex = Integer.parseInt(map.getString("rowIndex"));
            model.deleteEntryRow("resumelistlentryentity", rowIndex);
            view.getPageCache().remove(pageCacheId);
            String resumePath = map.getString("resumestoadd");
            FileService fs = FileServiceFactory.getAttachmentFileService();
            // 删除指定的附件
            fs.delete(resumePath);
        }
    }

    /**
     * Each map carries an appfileId and four salary values. A null list does nothing.
     */
    public static void updateSalaryInfos(List<Map<String, Object>> salaryInfoParams) {
        HRBaseServiceHelper appFileHelper = ServiceHelperCache.getHrBaseServiceHelper("tspr_appfile");
        HRBaseServiceHelper resumeHelper = ServiceHelperCache.getHrBaseServiceHelper("tstpm_rsm");
        if (salaryInfoParams != null) {
            for (Map<String, Object> salaryInfoParam : salaryInfoParams) {
                // The id is read through toString, so a Long 1001 or the string "1001" both give
                // 1001.
                Long appfileId = Long.parseLong(salaryInfoParam.get("appfileId").toString());
                DynamicObject appFile = appFileHelper.queryOne(appfileId);
                // The resume is found through the application file's appres reference, not from
                // the map.
                Long resumeId = appFile.getLong("appres.id");
                DynamicObject resume = resumeHelper.queryOne(resumeId);
                resume.set("exptmonsal", salaryInfoParam.get("exptmonsal"));
                resume.set("curmonsal", salaryInfoParam.get("curmonsal"));
                resume.set("exptmonsalcurc", salaryInfoParam.get("exptmonsalcurc"));
                resume.set("curmonsalcurc", salaryInfoParam.get("curmonsalcurc"));
                // The resume row is saved before the standard resume update, so the business
                // object below is built from the saved values.
                resumeHelper.updateOne(resume);
                // 对标准简历进行差异更新
                AppResumeBo appResumeBo = new AppResumeBo(resume);
                // All entry lists are loaded so the comparison against the standard resume (the
                // stdrsm id) sees the full resume, not only its header.
                ResumeBoHelper.loadAllListData(appResumeBo);
                AddResumeService.diffUpdateStandResume(resume.getLong("stdrsm"), appResumeBo);
            }
        }

    }


}
