/*
 * Backs a resume-update form with static helpers. When the form opens in view status, the model is
 * seeded from a resume object held in a distributed cache, and a header page and one list page per
 * experience type are embedded in panels. The user can overwrite the model with a resume parsed
 * from an uploaded file or a local JSON resume. Personal, job-intention and self-description
 * sections switch between edit and read modes and revert from page-cache snapshots. The token in
 * custom parameter "id" keys both the cached resume object and a JSON status entry, and submitData
 * sets that entry's status to "1" while checkUpdateStatus only allows "0".
 */
package kd.tsc.tstpm.business.domain.rsm.rsmupdate.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AnchorItems;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.AnchorControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.constants.rsm.ResumeConstants;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.ResumeInfo;
import kd.tsc.tsrbs.business.domain.rsm.service.AddResumeBizServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeExpSortHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmCommonHelper;
import kd.tsc.tstpm.business.domain.rsm.common.mhelper.RsmPositionHelper;
import kd.tsc.tstpm.business.domain.rsm.sr.service.AddResumeHandleService;
import kd.tsc.tstpm.business.domain.rsm.sr.service.RsmService;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmBusiAppHelper;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

/**
 * Only static members; the private constructor stops instances from being created.
 */
public class RsmUpdateService {
    private static final Log LOG = LogFactory.getLog(RsmUpdateService.class);

    /**
     * Serves two roles: editPreInfoButtonClick enables these controls, and resetJobIntentionInfo
     * leaves these fields out when it restores a snapshot, so any key added here changes both
     * behaviours.
     */
    private static final String[] KEY_PREINFO_FIELDS = {"fullname", "gender", "natreg", "birthday", "partwt",
            "jobstatus", "isrelationwork", "nation", "rgstprmtrsd", "politicsstatus", "nativeplace",
            "phone", "email", "isrelationwork"};
    /**
     * Likewise used both by editJobIntentionInfoButtonClick and as the exclusion set in
     * resetPreInfo.
     */
    private static final String[] KEY_JOBINTENTIONINFO_FIELDS = {"expccity", "expcfunction", "iscompemp", "accplacechange"};
    /**
     * Shared helper that fetches, parses and builds resume objects for both upload paths.
     */
    private static AddResumeBizServiceHelper addResumeBizServiceHelper = AddResumeBizServiceHelper.getInstance();

    private RsmUpdateService() {
    }

    /**
     * Requires custom parameters "objId" as a Long (a null value fails on unboxing) and "id" as
     * the token String. Only in VIEW status is the model filled from the Base64 resume that
     * submitData cached under the token's object key. The experience entry lists go into the page
     * cache under their entity names.
     */
    public static void initRsmData(IFormView view) {
        FormShowParameter parameter = view.getFormShowParameter();
        IDataModel model = view.getModel();
        long objId = (Long) parameter.getCustomParam("objId");
        String token = (String) parameter.getCustomParam("id");

        if (view.getFormShowParameter().getStatusValue() == OperationStatus.VIEW.getValue()) {
            DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
            String appResumeBoStr = cache.get(InviteUpdateService.getObjCacheKey(token));
            AppResumeBo appResumeBo = (AppResumeBo) SerializationUtils.deSerializeFromBase64(appResumeBoStr);
            appResumeBo = ResumeUtilsHelper.copyResumeBo(appResumeBo);
            DynamicObject rsmDy = appResumeBo.getRsm();
            // Copies the cached resume into the model, leaving out "number" so the model keeps its
            // own value.
            ResumeUtilsHelper.copyObj(rsmDy, model.getDataEntity(), Sets.newHashSet("number"));
            handleWorkyearShow(rsmDy, view);

            IPageCache pageCache = view.getPageCache();
            // Each entry list is serialized under its entity name, so the embedded experience list
            // pages can read it from this page cache.
            ResumeUtilsHelper.serializeDynamicObject(pageCache, "tstpm_srrsmeduexp", appResumeBo.getEntryList("tstpm_srrsmeduexp"));
            ResumeUtilsHelper.serializeDynamicObject(pageCache, "tstpm_srrsmworkexp", appResumeBo.getEntryList("tstpm_srrsmworkexp"));
            ResumeUtilsHelper.serializeDynamicObject(pageCache, "tstpm_srrsmprjexp", appResumeBo.getEntryList("tstpm_srrsmprjexp"));
            ResumeUtilsHelper.serializeDynamicObject(pageCache, "tstpm_srrsmworkrela", appResumeBo.getEntryList("tstpm_srrsmworkrela"));
            ResumeUtilsHelper.serializeDynamicObject(pageCache, "tstpm_srrsmlangabl", appResumeBo.getEntryList("tstpm_srrsmlangabl"));
        }

        // Runs after the copy in every status, so the model id is always objId even if an id came
        // from the cached resume.
        model.getDataEntity().set("id", objId);
    }

    /**
     * Reads the integer "workingyears" field and hands it to RsmCommonHelper, which sets the
     * work-years display on the view.
     */
    private static void handleWorkyearShow(DynamicObject objDy, IFormView view) {
        int workMonths = objDy.getInt("workingyears");
        RsmCommonHelper.setShowWorkYears(workMonths, view);
    }

    /**
     * The header page is embedded before the five experience lists.
     */
    public static void loadChildPage(IFormView view) {
        loadRsmUpdateHeadPage(view);
        reloadExpList(view);
    }

    /**
     * Pairs each list page key with the flex panel that hosts it. Each list is shown again as a
     * new in-container form.
     */
    private static void reloadExpList(IFormView view) {
        reloadRsmExpView("tstpm_srrsmupdateworkrela", "flexpanelcontent_workrela", view);
        reloadRsmExpView("tstpm_srrsmupdateeduexp", "flexpanelcontent_eduexp", view);
        reloadRsmExpView("tstpm_srrsmupdatelangabl", "flexpanelcontent_langexp", view);
        reloadRsmExpView("tstpm_srrsmupdateworkexp", "flexpanelcontent_workexp", view);
        reloadRsmExpView("tstpm_srrsmupdateprjexp", "flexpanelcontent_prjexp", view);
    }

    /**
     * The first anchor targets the panel key supplied by the caller, and the other seven use fixed
     * anchor keys. List order is the order the anchors appear in.
     */
    public static void loadAnchor(IFormView view, String preInfoPanelKey) {
        AnchorControl anchorControl = view.getControl("anchorrsmupdate");
        anchorControl.setHighlight(true);
        anchorControl.addItems(
                Lists.newArrayList(
                        new AnchorItems(preInfoPanelKey, SrRsmKDString.baseInfo(), null),
                        new AnchorItems("anchor_jobintention", SrRsmKDString.jobIntentionExp(), null),
                        new AnchorItems("anchor_workrelaexp", SrRsmKDString.workRelaExp(), null),
                        new AnchorItems("anchor_eduexp", SrRsmKDString.eduExp(), null),
                        new AnchorItems("anchor_langexp", SrRsmKDString.langAblExp(), null),
                        new AnchorItems("anchor_workexp", SrRsmKDString.workExp(), null),
                        new AnchorItems("anchor_prjexp", SrRsmKDString.prjExp(), null),
                        new AnchorItems("anchor_self", SrRsmKDString.selfDesc(), null))
        );
    }

    /**
     * Opens list form "tstpm_list_rsm" inside the given container under the given page key. It
     * copies the host form's status so the list opens in the same mode as the parent.
     */
    public static void reloadRsmExpView(String pageKey, String containerKey, IFormView view) {
        ListShowParameter expShowParameter = FormShowHelper.createListFormShowParameter("tstpm_list_rsm", containerKey, pageKey, ShowType.InContainer, null);
        FormShowParameter formShowParameter = view.getFormShowParameter();
        expShowParameter.setStatus(formShowParameter.getStatus());
        view.showForm(expShowParameter);
    }

    /**
     * Embeds the header page in its panel with the host's status. Its page id is saved under
     * "panel_rsmupdatehead" because refreshHeadPage looks the child view up by that id.
     */
    private static void loadRsmUpdateHeadPage(IFormView view) {
        FormShowParameter showParameter = FormShowHelper.createFormShowParameter("tstpm_srrsmupdatehead", "panel_rsmupdatehead", ShowType.InContainer, null);
        FormShowParameter formShowParameter = view.getFormShowParameter();
        showParameter.setStatus(formShowParameter.getStatus());
        view.showForm(showParameter);

        IPageCache pageCache = view.getPageCache();
        pageCache.put("panel_rsmupdatehead", showParameter.getPageId());
    }

    /**
     * Only the first uploaded URL is used; an event with no URLs fails on the array index. The URL
     * is stored in the page cache, and confirmUploadResume reads it back after the confirm dialog.
     * Parsing does not happen here, and the loading mask is hidden in finally even if something
     * throws.
     */
    public static void handleAfterUpload(UploadEvent evt, IFormView view, ConfirmCallBackListener confirmCallBackListener) {
        view.showLoading(new LocaleString(SrRsmKDString.pleaseWait()));
        try {
            Object[] urls = evt.getUrls();
            Object resumeUrl = urls[0];
            view.getPageCache().put("cache_resume_url", resumeUrl.toString());
            view.showConfirm(SrRsmKDString.coverResumeConfirm(), MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBackListener);
            LOG.info("RsmUpdateHelper.handleAfterUpload,resumeUrl{}", resumeUrl);
        } finally {
            view.hideLoading();
        }
    }

    /**
     * Fetches and parses the resume at the cached URL. A result status of 200 means success; any
     * other status shows the helper's result text as a tip and leaves the model untouched.
     */
    public static void confirmUploadResume(IFormView view) {
        String resumeUrl = view.getPageCache().get("cache_resume_url");
        ResumeInfo resumeInfo = addResumeBizServiceHelper.getInputStreamByResumeUrl(resumeUrl);
        if (resumeInfo.getResultStatus() != 200) {
            view.showTipNotification(resumeInfo.getResult());
        } else {
            refreshModelData(view, resumeInfo);
        }
    }

    /**
     * Builds a resume object from the parsed info, loads its experience entries, then overwrites
     * the model. Identity, attachment, delivery, source and audit fields are excluded so the
     * existing record keeps them. Each sub-page cache entry is removed and rewritten with the new
     * entries before the view refreshes.
     */
    private static void refreshModelData(IFormView view, ResumeInfo resumeInfo) {
        if (resumeInfo.getResultStatus() == 200) {
            DynamicObject rsm = addResumeBizServiceHelper.generateResumeInfo(resumeInfo);
            AppResumeBo resumeBo = new AppResumeBo(rsm);
            addResumeBizServiceHelper.loadExpEntity(resumeInfo, resumeBo);

            DynamicObject modelDy = view.getModel().getDataEntity();
            ResumeUtilsHelper.copyObj(rsm, modelDy, Sets.newHashSet("id", "number", "appfile", "delivery", "stdrsm", "rsmsource", "createtime", "creator"));
            handleWorkyearShow(rsm, view);

            IPageCache pageCache = view.getPageCache();
            for (String subPage : ResumeConstants.SUBPAGES) {
                pageCache.remove(subPage);
                ResumeUtilsHelper.serializeDynamicObject(pageCache, subPage, resumeBo.getEntryList(subPage));
            }
            view.updateView();
        } else {
            view.showTipNotification(SrRsmKDString.resultAnaFail());
        }
    }

    /**
     * Only asks for confirmation; the load itself happens in confirmUploadLocalResume.
     */
    public static void loadLocalRsmFile(IFormView view, ConfirmCallBackListener confirmCallBackListener) {
        view.showConfirm(SrRsmKDString.coverResumeConfirm(), MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBackListener);
    }

    /**
     * Same success and failure handling as confirmUploadResume, but the resume comes from
     * getLocalJsonResume and a loading mask wraps the whole call.
     */
    public static void confirmUploadLocalResume(IFormView view) {
        view.showLoading(new LocaleString(SrRsmKDString.pleaseWait()));
        try {
            ResumeInfo resumeInfo = addResumeBizServiceHelper.getLocalJsonResume();
            if (resumeInfo.getResultStatus() != 200) {
                view.showTipNotification(resumeInfo.getResult());
            } else {
                refreshModelData(view, resumeInfo);
            }
        } finally {
            view.hideLoading();
        }
    }


    /**
     * Toggles in opposite directions, so showing the header hides the personal and contact panels
     * and vice versa.
     */
    public static void setRsmUpdateHeadDisplay(IFormView view, boolean show) {
        view.setVisible(show, "panel_rsmupdatehead");
        view.setVisible(!show, "panel_perinfo", "panel_contactinfo");
    }

    /**
     * Stores the object as a one-element array serialized with its own type. getCacheDataModel
     * reads it back with the same key.
     */
    public static void cacheDataModel(IPageCache pageCache, String cacheKey, DynamicObject dy) {
        String cacheStr = DynamicObjectSerializeUtil.serialize(new DynamicObject[]{dy}, dy.getDynamicObjectType());
        pageCache.put(cacheKey, cacheStr);
    }

    /**
     * Returns null when the key holds no string. The type passed in must match the one used by
     * cacheDataModel, and only the first deserialized element is returned.
     */
    public static DynamicObject getCacheDataModel(IPageCache pageCache, String cacheKey, DynamicObjectType type) {
        String cacheStr = pageCache.get(cacheKey);
        if (HRStringUtils.isNotEmpty(cacheStr)) {
            List<Object> dyList = Lists.newArrayList(DynamicObjectSerializeUtil.deserialize(cacheStr, type));
            if (dyList != null && !dyList.isEmpty()) {
                return (DynamicObject) dyList.get(0);
            }
        }
        return null;
    }

    /**
     * Opens a modal base form in ADDNEW status. Caption and pkId are applied only when given, and
     * closeCallBack receives the close result.
     */
    public static void showBaseForm(String pageKey, Long pkId, String caption, CloseCallBack closeCallBack, IFormView view) {
        BaseShowParameter showParameter = FormShowHelper.createBaseFormShowParameter(pageKey, null, ShowType.Modal, null);
        showParameter.setCloseCallBack(closeCallBack);
        showParameter.setStatus(OperationStatus.ADDNEW);
        if (HRStringUtils.isNotEmpty(caption)) {
            showParameter.setCaption(caption);
        }
        if (pkId != null) {
            showParameter.setPkId(pkId);
        }
        view.showForm(showParameter);
    }

    /**
     * Depends on the page id that loadRsmUpdateHeadPage stored, so the header must already be
     * embedded in this page. The header runs its "refresh" operation, and sendFormAction passes
     * that child view's actions to the client.
     */
    public static void refreshHeadPage(IFormView view) {
        IPageCache pageCache = view.getPageCache();
        String headPageId = pageCache.get("panel_rsmupdatehead");
        IFormView headPageView = view.getView(headPageId);
        headPageView.invokeOperation("refresh");
        view.sendFormAction(headPageView);
    }

    /**
     * Each check runs only while the previous ones returned no message, so only the first problem
     * is shown. For example, if a required field is empty, the phone and email checks never run.
     * Returns false after showing the tip.
     */
    public static boolean validData(IFormView view) {
        DynamicObject dataEntity = view.getModel().getDataEntity();
        String tips = RsmCommonHelper.checkMustInput(dataEntity, view);
        if (HRStringUtils.isEmpty(tips)) {
            tips = RsmCommonHelper.checkAdminDivision(dataEntity, view);
        }
        if (HRStringUtils.isEmpty(tips)) {
            tips = RsmCommonHelper.checkPhoneEmail(dataEntity, view, "phone", "email");
        }
        if (HRStringUtils.isEmpty(tips)) {
            tips = RsmCommonHelper.validPhoneEmail(dataEntity, view);
        }
        if (HRStringUtils.isNotEmpty(tips)) {
            view.showTipNotification(tips);
            return false;
        }
        return true;
    }

    /**
     * Wraps the model in a resume object and passes it with the page cache, where the experience
     * lists are kept, to RsmService.handlerRsmExpInfo. It then saves by object type and marks the
     * token status "1". Finally it caches the resume under the object key that initRsmData reads
     * in view status.
     */
    public static void submitData(IFormView view) {
        FormShowParameter parameter = view.getFormShowParameter();
        DynamicObject dataEntity = view.getModel().getDataEntity();
        LOG.info("RsmUpdateService.submitData.dataEntityPhoto={}", dataEntity.getString("photo"));
        AppResumeBo resumeBo = new AppResumeBo(dataEntity);
        RsmService.handlerRsmExpInfo(resumeBo, view.getPageCache());

        submitData(resumeBo, parameter);

        setUpdateStatus(view, "1");
        LOG.info("RsmUpdateService.submitData.setUpdateStatus Success");

        String token = (String) parameter.getCustomParam("id");
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        // 604800 is 7 × 24 × 3600, i.e. seven days counted in seconds.
        cache.put(InviteUpdateService.getObjCacheKey(token), SerializationUtils.serializeToBase64(resumeBo), 604800);
    }

    /**
     * Dispatches on custom parameter "objtype"; any other value saves nothing. For
     * "stdrsmdeliver", "positionid" must be a numeric String, or Long.parseLong throws.
     */
    private static void submitData(AppResumeBo resumeBo, FormShowParameter parameter) {
        String objType = (String) parameter.getCustomParam("objtype");
        if ("rsm".equals(objType)) {
            AddResumeHandleService.rsmUpdate(resumeBo);
        } else if ("stdrsm".equals(objType)) {
            AddResumeHandleService.stdRsmUpdate(resumeBo);
        } else if ("stdrsmdeliver".equals(objType)) {
            Long positionId = Long.parseLong((String) parameter.getCustomParam("positionid"));
            AddResumeHandleService.stdRsmDeliver(resumeBo, positionId);
        }
    }

    /**
     * beginInit/endInit wrap the writes so setting "age" and "propbirthday" does not fire change
     * handling. A null birthday clears age, and only the "age" control is redrawn.
     */
    public static void handlerBirthdayChange(Date birthday, IFormView view) {
        IDataModel model = view.getModel();
        model.beginInit();
        if (birthday != null) {
            model.setValue("age", ResumeAnalysisHelper.calculateAge(birthday));
        } else {
            model.setValue("age", null);
        }
        model.setValue("propbirthday", birthday);
        model.endInit();

        view.updateView("age");
    }

    /**
     * Rewrites the token's JSON status entry with the new "updatestatus" and a fresh seven-day
     * timeout. If the entry is missing or empty, nothing is written.
     */
    public static void setUpdateStatus(IFormView view, String status) {
        String token = (String) view.getFormShowParameter().getCustomParam("id");
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        String key = InviteUpdateService.getTokenCacheKey(token);
        String cacheStr = cache.get(key);
        LOG.info("RsmUpdateService.submitData.setUpdateStatus.cacheStr{}", cacheStr);
        if (HRStringUtils.isNotEmpty(cacheStr)) {
            JSONObject cacheJson = JSON.parseObject(cacheStr);
            cacheJson.put("updatestatus", status);
            cache.put(key, cacheJson.toJSONString(), 604800);
        }
    }

    /**
     * Subtracts the elapsed time since "sendtime", divided by 1000, from
     * InviteUpdateService.getValidityTime(7). For example, if that call gave 604800 and dateDiff
     * gave 86400000, the result would be 604800 − 86400 = 518400. The result goes negative once
     * the elapsed time exceeds the validity.
     */
    public static long getUrlValidTime(JSONObject cacheJson) {
        LOG.info("RsmUpdateService.getUrlValidTime.cacheJson:{}", cacheJson);
        Date sendTime = cacheJson.getDate("sendtime");
        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        long dateDiff = HRDateTimeUtils.dateDiff(sendTime, now);
        LOG.info("RsmUpdateService.getUrlValidTime.times:{}", dateDiff);
        long validTime = InviteUpdateService.getValidityTime(7) - dateDiff / 1000;
        LOG.info("RsmUpdateService.getUrlValidTime.validTimeTimes:{}", validTime);
        return validTime;
    }

    /**
     * Clears both the key with the form's entity id appended and the plain key.
     */
    public static void removePageCache(IFormView view, String cacheKey) {
        IPageCache pageCache = view.getPageCache();
        pageCache.remove(cacheKey + view.getEntityId());
        pageCache.remove(cacheKey);
    }

    /**
     * true makes the field editable, hides the edit bar and shows cancel and save; false reverses
     * all three. The two methods below follow the same pattern for their sections.
     */
    public static void editSelfButtonClick(IFormView view, Boolean enable) {
        view.setEnable(enable, "selfevaluation");
        view.setVisible(!enable, "bar_selfedit");
        view.setVisible(enable, "bar_selfcancel", "bar_selfsave");
    }

    public static void editPreInfoButtonClick(IFormView view, Boolean enable) {
        view.setEnable(enable, KEY_PREINFO_FIELDS);
        view.setVisible(!enable, "bar_peredit");
        view.setVisible(enable, "bar_percancel", "bar_persave");
    }

    public static void editJobIntentionInfoButtonClick(IFormView view, Boolean enable) {
        view.setEnable(enable, KEY_JOBINTENTIONINFO_FIELDS);
        view.setVisible(!enable, "bar_jobintentionedit");
        view.setVisible(enable, "bar_jobintentioncancel", "bar_jobintentionsave");
    }

    /**
     * Only the education and work experience entities update the parent resume; any other entity
     * name is ignored.
     */
    public static void setParentModelData(List<DynamicObject> expSorts, DynamicObject rsmDy, String entityName) {
        switch (entityName) {
            case "tstpm_srrsmeduexp":
                setHighestEduInfo(expSorts, rsmDy);
                break;
            case "tstpm_srrsmworkexp":
                setRecentWorkInfo(expSorts, rsmDy);
                break;
            default:
                break;
        }
    }

    /**
     * Picks the first entry flagged "isrecwork" in list order. If none is flagged, null is passed
     * on to ResumeExpSortHelper.
     */
    private static void setRecentWorkInfo(List<DynamicObject> expSorts, DynamicObject rsmDy) {
        DynamicObject workExpDy = null;
        for (int i = 0; i < expSorts.size(); i++) {
            if (expSorts.get(i).getBoolean("isrecwork")) {
                workExpDy = expSorts.get(i);
                break;
            }
        }
        ResumeExpSortHelper.setRecentWorkInfo(workExpDy, rsmDy);
    }

    /**
     * Picks the first entry flagged "ishighestedu", or passes null if none is flagged.
     */
    private static void setHighestEduInfo(List<DynamicObject> expSorts, DynamicObject rsmDy) {
        DynamicObject eduExp = null;
        for (int i = 0; i < expSorts.size(); i++) {
            if (expSorts.get(i).getBoolean("ishighestedu")) {
                eduExp = expSorts.get(i);
                break;
            }
        }
        ResumeExpSortHelper.setHighestEduInfo(eduExp, rsmDy);
    }

    /**
     * Restores every field from the "panel_perinfo" snapshot except the job-intention fields and
     * "selfevaluation", so only the personal section reverts. Without a snapshot nothing happens
     * and the section stays in edit mode.
     */
    public static void resetPreInfo(IFormView view) {
        DynamicObject newDy = view.getModel().getDataEntity();
        DynamicObject oldDy = getCacheDataModel(view.getPageCache(), "panel_perinfo", newDy.getDynamicObjectType());
        if (null != oldDy) {
            Set<String> jobIntentionSet = new HashSet<>(Arrays.asList(KEY_JOBINTENTIONINFO_FIELDS));
            jobIntentionSet.add("selfevaluation");
            ResumeUtilsHelper.copyObj(oldDy, newDy, jobIntentionSet);
            Object nativePlace = oldDy.get("nativeplace");
            Object rgstprmtrsd = oldDy.get("rgstprmtrsd");
            // These two fields are written back as their string form; Objects.toString with a null
            // default keeps a missing value null rather than the text "null".
            newDy.set("nativeplace", Objects.toString(nativePlace, null));
            newDy.set("rgstprmtrsd", Objects.toString(rgstprmtrsd, null));
            view.updateView("panel_perinfo");

            // The header page is refreshed after the personal fields revert.
            refreshHeadPage(view);

            RsmUpdateService.editPreInfoButtonClick(view, false);
            RsmUpdateService.removePageCache(view, "panel_perinfo");
        }
    }

    /**
     * Restores from the "panel_jobintention" snapshot, excluding the personal fields and
     * "selfevaluation". Edit mode and the snapshot are cleared only when a snapshot exists.
     */
    public static void resetJobIntentionInfo(IFormView view) {
        DynamicObject newDy = view.getModel().getDataEntity();
        DynamicObject oldDy = getCacheDataModel(view.getPageCache(), "panel_jobintention", newDy.getDynamicObjectType());
        if (null != oldDy) {
            Set<String> perInfoSet = new HashSet<>(Arrays.asList(KEY_PREINFO_FIELDS));
            perInfoSet.add("selfevaluation");
            ResumeUtilsHelper.copyObj(oldDy, newDy, perInfoSet);
            view.updateView("panel_jobintention");
            RsmUpdateService.editJobIntentionInfoButtonClick(view, false);
            RsmUpdateService.removePageCache(view, "panel_jobintention");
        }
    }

    /**
     * Unlike the other two resets, it leaves edit mode and drops the snapshot even when no
     * snapshot was found. Only "selfevaluation" is restored, through setValue.
     */
    public static void resetSelfDesc(IFormView view) {
        DynamicObject newDy = view.getModel().getDataEntity();
        DynamicObject oldDy = getCacheDataModel(view.getPageCache(), "panel_selfdesc", newDy.getDynamicObjectType());
        if (null != oldDy) {
            view.getModel().setValue("selfevaluation", oldDy.get("selfevaluation"));
        }
        RsmUpdateService.editSelfButtonClick(view, false);
        RsmUpdateService.removePageCache(view, "panel_selfdesc");
    }

    /**
     * Returns true only when the token's JSON entry exists and its "updatestatus" is "0". A
     * missing entry or any other value, including the "1" set after submitData, shows the
     * update-once tip.
     */
    public static boolean checkUpdateStatus(IFormView view) {
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        String token = (String) view.getFormShowParameter().getCustomParam("id");
        String key = InviteUpdateService.getTokenCacheKey(token);
        String cacheStr = cache.get(key);
        boolean checkResult = false;
        if (HRStringUtils.isNotEmpty(cacheStr)) {
            JSONObject cacheJson = JSON.parseObject(cacheStr);
            String status = cacheJson.getString("updatestatus");
            if ("0".equals(status)) {
                checkResult = true;
            }
        }
        if (!checkResult) {
            view.showTipNotification(SrRsmKDString.rsmUpdateOnce());
        }
        return checkResult;
    }

    /**
     * Requires "objId" as a Long and "positionid" as a numeric String. A failed delivery-status
     * query is reported as a repeat delivery. Otherwise the position must exist and its
     * "positionstatus" must not be "D", or it is reported as closed.
     */
    public static boolean checkDeliverStatus(IFormView view) {
        FormShowParameter parameter = view.getFormShowParameter();
        long objId = (Long) parameter.getCustomParam("objId");
        LOG.info("RsmUpdateService.checkDeliverStatus.objId:{}", objId);
        long positionId = Long.parseLong((String) parameter.getCustomParam("positionid"));
        LOG.info("RsmUpdateService.checkDeliverStatus.positionId:{}", positionId);
        if (!StdRsmBusiAppHelper.queryCandidateDeliveryStatus(objId, positionId)) {
            view.showTipNotification(SrRsmKDString.notRepeatDeliver());
            LOG.info("RsmUpdateService.checkDeliverStatus.notRepeatDeliver");
            return false;
        }
        DynamicObject positionDy = RsmPositionHelper.queryOneById(positionId);
        if (positionDy != null && !positionDy.getString("positionstatus").equals("D")) {
            return true;
        } else {
            view.showTipNotification(SrRsmKDString.positionClosed());
            LOG.info("RsmUpdateService.checkDeliverStatus.positionClosed");
            return false;
        }
    }
}
