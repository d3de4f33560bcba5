// Replaces the remote "appFileService" of the product's app tspr: app files, their operation records and merges, on the store.
package kd.tsc.tspr.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveAppFileResult;

/**
 * App files live in tspr_appfile: filestatus "A" is in process and "B" eliminated. Operation records
 * go to tspr_appfileoprecord, one per app file, with the changed fields as entry rows.
 */
public class AppFileService {
    static final String APPFILE = "tspr_appfile";
    static final String OPRECORD = "tspr_appfileoprecord";
    static final String OP_RSM_UPDATE = "rsmupdate";
    static final String OP_INVITE_RSM_UPDATE = "invitersmupdate";
    static final String PORTRAIT_FORM = "tspr_appfileportrait";

    private final HRBaseServiceHelper appFileHelper = new HRBaseServiceHelper(APPFILE);
    private final HRBaseServiceHelper opRecordHelper = new HRBaseServiceHelper(OPRECORD);
    private final PositionServiceApi positionService;

    public AppFileService(PositionServiceApi positionService) {
        this.positionService = positionService;
    }

    public void updateAppFiles(List<DynamicObject> appFiles) {
        appFileHelper.save(appFiles.toArray(new DynamicObject[0]));
    }

    /** changeListMap: app file id (text) to its changed fields, each {fieldkey, fieldname, oldvalue, newvalue}. */
    public void addRsmUpdateOpRecord(List<Long> appFileIds, Map<String, List<Map<String, String>>> changeListMap) {
        String operator = RequestContext.get().getUserName();
        for (Long appFileId : appFileIds) {
            List<Map<String, String>> changes = changeListMap.get(String.valueOf(appFileId));
            if (changes == null) {
                changes = Collections.emptyList();
            }
            String text;
            if (changes.isEmpty()) {
                text = ResManager.loadKDString("{0}更新了简历。", "AppFileService_0", "tsc-tspr-business", operator);
            } else {
                String fieldNames = changes.stream().map(change -> change.get("fieldname")).collect(Collectors.joining("、"));
                text = ResManager.loadKDString("{0}更新了简历：{1}。", "AppFileService_1", "tsc-tspr-business", operator, fieldNames);
            }
            DynamicObject record = newOpRecord(appFileId, OP_RSM_UPDATE, text);
            DynamicObjectCollection rows = record.getDynamicObjectCollection("changes");
            for (Map<String, String> change : changes) {
                DynamicObject row = rows.addNew();
                row.set("fieldkey", change.get("fieldkey"));
                row.set("fieldname", change.get("fieldname"));
                row.set("oldvalue", change.get("oldvalue"));
                row.set("newvalue", change.get("newvalue"));
            }
            opRecordHelper.saveOne(record);
        }
    }

    public void addInviteRsmUpdateOpRecord(List<Long> appFileIds) {
        String text = ResManager.loadKDString("{0}邀请候选人更新简历。", "AppFileService_2", "tsc-tspr-business",
                RequestContext.get().getUserName());
        for (Long appFileId : appFileIds) {
            opRecordHelper.saveOne(newOpRecord(appFileId, OP_INVITE_RSM_UPDATE, text));
        }
    }

    private DynamicObject newOpRecord(Long appFileId, String opNumber, String text) {
        DynamicObject record = opRecordHelper.generateEmptyDynamicObject();
        record.set("appfile", appFileId);
        record.set("opnumber", opNumber);
        record.set("oprtext", text);
        record.set("operator", RequestContext.get().getCurrUserId());
        record.set("optime", new Date());
        return record;
    }

    /** The current user may edit an app file when he holds the permission on its position. */
    public Boolean hasEditRight(Long appFileId) {
        DynamicObject appFile = appFileHelper.loadSingle(appFileId);
        return appFile != null && positionService.hasPositionPerm(appFile.getLong("position_id"));
    }

    /** The app files of the merged candidate move to the candidate merged into. */
    public void mergeCandidate(Long mergeToId, Long mergeFromId) {
        DynamicObject[] appFiles = appFileHelper.query(new QFilter("stdrsm", "=", mergeFromId).toArray());
        for (DynamicObject appFile : appFiles) {
            appFile.set("stdrsm", mergeToId);
        }
        appFileHelper.save(appFiles);
    }

    /**
     * Stores the app file built by the caller (of tspr_appfile or one of its views) as a tspr_appfile of
     * the position, in process, with the apply time of the delivery and the name and contacts of the resume.
     */
    public SaveAppFileResult saveAppFile(DynamicObject appFile, DynamicObject position, AppResumeBo resumeBo) {
        DynamicObject stored = appFileHelper.generateEmptyDynamicObject();
        for (IDataEntityProperty property : stored.getDataEntityType().getProperties()) {
            String name = property.getName();
            if (appFile.containsProperty(name) && appFile.getRawValue(name) != null) {
                stored.set(name, appFile.getRawValue(name));
            }
        }
        stored.set("position", position);
        if (stored.getString("filestatus").isEmpty()) {
            stored.set("filestatus", "A");
        }
        DynamicObject delivery = stored.getDynamicObject("deliveryrec");
        if (delivery != null) {
            stored.set("applytime", delivery.getDate("applytime"));
        }
        DynamicObject rsm = resumeBo.getRsm();
        stored.set("name", rsm.getString("fullname"));
        stored.set("phone", rsm.getString("phone"));
        stored.set("email", rsm.getString("email"));
        if (stored.getString("number").isEmpty()) {
            stored.set("number", CodeRuleServiceHelper.getNumber(APPFILE, stored, null));
        }
        appFileHelper.saveOne(stored);

        SaveAppFileResult result = new SaveAppFileResult();
        result.setSuccess(true);
        result.setAppFileId(stored.getLong("id"));
        result.setNewAppFile(true);
        return result;
    }

    /** type: "2" eliminated by the position's resume rule, "3" eliminated mail resume. */
    public void eliminateAppFile(List<DynamicObject> appFiles, String type, Long reasonId, Map<String, String> detailedReason) {
        Date now = new Date();
        for (DynamicObject given : appFiles) {
            DynamicObject appFile = appFileHelper.loadSingle(given.getPkValue());
            appFile.set("filestatus", "B");
            appFile.set("eliminatetime", now);
            appFile.set("eliminatetype", type);
            appFile.set("eliminatereason", reasonId);
            appFile.set("eliminatedetail", detailedReason == null ? null : JSON.toJSONString(detailedReason));
            appFileHelper.saveOne(appFile);
        }
    }

    /** The candidate's app file for the position applied no later than applyTime, whatever its status: a repeat. */
    public DynamicObject getAppFileByStdRsmIdAndPositionId(Long stdRsmId, Long positionId, Date applyTime) {
        QFilter filter = new QFilter("stdrsm", "=", stdRsmId);
        filter.and("position", "=", positionId);
        filter.and("applytime", "<=", applyTime);
        return appFileHelper.loadDynamicObject(filter);
    }

    /** Records on the standard resume the position, app file and channel of its latest application. */
    public void updateStdRsmInfo(Long stdRsmId, Map<String, String> stdRsmInfoMap) {
        HRBaseServiceHelper stdRsmHelper = new HRBaseServiceHelper("tstpm_stdrsm");
        DynamicObject stdRsm = stdRsmHelper.loadSingle(stdRsmId);
        if (stdRsmInfoMap.containsKey("position")) {
            stdRsm.set("lastposition", stdRsmInfoMap.get("position"));
        }
        if (stdRsmInfoMap.containsKey("appfile")) {
            stdRsm.set("lastappfile", stdRsmInfoMap.get("appfile"));
        }
        if (stdRsmInfoMap.containsKey("recruchnlnm")) {
            stdRsm.set("lastrecruchnlnm", stdRsmInfoMap.get("recruchnlnm"));
        }
        stdRsmHelper.updateOne(stdRsm);
    }

    public DynamicObject[] getAppFilesByStdRsmId(Long stdRsmId) {
        return appFileHelper.query(new QFilter("stdrsm", "=", stdRsmId).toArray());
    }

    /** Opens the portrait of the app file inside the app-file page. */
    public void showAppFilePortraitForm(IFormView view, Long appFileId) {
        DynamicObject appFile = appFileHelper.loadSingle(appFileId);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(PORTRAIT_FORM);
        parameter.setCustomParam("appfileid", appFileId);
        parameter.setCustomParam("stdrsm", appFile.getLong("stdrsm"));
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey("portraitpanel");
        view.showForm(parameter);
    }

    public DynamicObject queryOne(Long appFileId, String properties) {
        return appFileHelper.queryOne(properties, appFileId);
    }

    public DynamicObject[] queryAppFileByFilter(QFilter filter, String properties) {
        return appFileHelper.query(properties, filter.toArray());
    }

    /** For each third-party id, the app file that carries it and is not eliminated. */
    public Map<String, Long> getAppFileByTpdataid(List<String> tpDataIds) {
        QFilter filter = new QFilter("tpdataid", "in", new ArrayList<>(tpDataIds));
        filter.and("filestatus", "!=", "B");
        Map<String, Long> result = new HashMap<>(tpDataIds.size());
        for (DynamicObject appFile : appFileHelper.query(filter.toArray())) {
            result.put(appFile.getString("tpdataid"), appFile.getLong("id"));
        }
        return result;
    }
}
