/*
 * Static helpers for the resume editing forms. They route experience entity names to per-type sort
 * helpers, validate fields and show field tips, switch form panels, and save resume changes. The
 * save path runs from executeUpdateExp through getUpdateResumeBo and expDataIsChanged to
 * updateRsmInfo. That method writes the resume, optionally diff-updates the standard resume,
 * refreshes the linked application file and records key-field changes in one transaction, then
 * calls outTransaction once the transaction has closed. Change detection compares live objects
 * with snapshots held in the page cache under getCacheEntityKey, so those snapshots must be stored
 * under that key first.
 */
package kd.tsc.tstpm.business.domain.rsm.common.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.FieldTip;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.fieldtip.DeleteRule;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbs.business.domain.rsm.common.RsmCommonService;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tsrbs.common.exception.TSCBizException;
import kd.tsc.tstpm.business.domain.rsm.common.helper.arf.ARFRsmAwrhonHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.arf.ARFRsmEduExpHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.arf.ARFRsmInterexpHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.arf.ARFRsmLangAblHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.arf.ARFRsmPrjExpHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.arf.ARFRsmWorkExpHelper;
import kd.tsc.tstpm.business.domain.rsm.common.mhelper.RsmAppFileHelper;
import kd.tsc.tstpm.business.domain.rsm.common.mservice.AppFileMService;
import kd.tsc.tstpm.business.domain.rsm.sr.service.AddResumeService;
import kd.tsc.tstpm.business.domain.rsm.sr.service.RsmApiService;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

import org.apache.commons.lang3.StringUtils;

/**
 * description: 简历组件方法聚合类
 *
 */
public class RsmCommonHelper {
    private static final Log LOG = LogFactory.getLog(RsmCommonHelper.class);
    /**
     * Wraps one missing field's display name in quotes and ends it with the "、" separator;
     * checkMustInput joins several of these and strips the last separator.
     */
    private static final String FORMATSTR = "“%s”、";
    /**
     * Only changes to properties with these names are written into the update operation record by
     * handleKeyFieldChange; other changed properties are ignored there.
     */
    private static final Set<String> KEY_FIELDS = Sets.newHashSet("phone", "email"
            , "fullname", "highesteducation"
            , "birthday", "partwt", "certificatenumber");
    /**
     * Data access for the "tstpm_srrsm" entity, used by updateRsmInfo to write the main resume
     * row.
     */
    public static final HRBaseServiceHelper RSMDAO = ServiceHelperCache.getHrBaseServiceHelper("tstpm_srrsm");

    private RsmCommonHelper() {
    }

    /**
     * 获取所有经历编辑entry数据并设置父数据Id
     *
     * @param rsmId
     * @param cacheData
     * @param entityName
     * @return
     */
    public static List<DynamicObject> getAllExpSortList(Long rsmId, List<DynamicObject> cacheData, String entityName) {
        // Starting from an empty list means an entity name that matches no case returns an empty
        // list instead of null.
        List<DynamicObject> expSortList = Lists.newArrayListWithExpectedSize(1);
        // Names containing "srscarfm" go to the ARF helpers and the plain "tstpm_srrsm..." names
        // to the standard helpers; each helper receives the same rsmId and cached rows.
        switch (entityName) {
            case "tstpm_srrsmworkrela":
                expSortList = RsmWorkRelHelper.getAllWorkRelSortList(rsmId, cacheData);
                break;
            case "tstpm_srrsmeduexp":
                expSortList = RsmEduExpHelper.getAllEduExpSortList(rsmId, cacheData);
                break;
            case "tstpm_srrsmlangabl":
                expSortList = RsmLangAblHelper.getAllLangAblSortList(rsmId, cacheData);
                break;
            case "tstpm_srrsmworkexp":
                expSortList = RsmWorkExpHelper.getAllEduWorkSortList(rsmId, cacheData);
                break;
            case "tstpm_srrsmprjexp":
                expSortList = RsmPrjExpHelper.getAllEduWorkSortList(rsmId, cacheData);
                break;
            case "tstpm_srscarfmrsmeduexp":
                expSortList = ARFRsmEduExpHelper.getAllEduExpSortList(rsmId, cacheData);
                break;
            case "tstpm_srscarfmrsminterexp":
                expSortList = ARFRsmInterexpHelper.getAllEduExpSortList(rsmId, cacheData);
                break;
            case "tstpm_srscarfmrsmprjexp":
                expSortList = ARFRsmPrjExpHelper.getAllEduWorkSortList(rsmId, cacheData);
                break;
            case "tstpm_srscarfmrsmworkexp":
                expSortList = ARFRsmWorkExpHelper.getAllEduWorkSortList(rsmId, cacheData);
                break;
            case "tstpm_srscarfmrsmlangabl":
                expSortList = ARFRsmLangAblHelper.getAllLangAblSortList(rsmId, cacheData);
                break;
            case "tstpm_srscarfmrsmawrhon":
                expSortList = ARFRsmAwrhonHelper.getAllEduExpSortList(rsmId, cacheData);
                break;
            default:
                break;
        }
        // Every returned row gets "rsm" set to rsmId, overwriting any parent id it already
        // carried, so all rows point at the resume being edited.
        if (!expSortList.isEmpty()) {
            expSortList.forEach(exp -> exp.set("rsm", rsmId));
        }
        return expSortList;
    }

    /**
     * 获取所有经历编辑entry数据并设置父数据Id（SC简历实体）
     *
     * @param rsmId
     * @param cacheData
     * @param entityName
     * @return
     */
    public static List<DynamicObject> getAllExpSortListSC(Long rsmId, List<DynamicObject> cacheData, String entityName) {
        // The "tstpm_scsrrsm..." names reuse the standard helpers; only four experience kinds are
        // mapped here, and any other name yields an empty list.
        List<DynamicObject> expSortList = Lists.newArrayListWithExpectedSize(1);
        switch (entityName) {
            case "tstpm_scsrrsmeduexp":
                expSortList = RsmEduExpHelper.getAllEduExpSortList(rsmId, cacheData);
                break;
            case "tstpm_scsrrsmlangabl":
                expSortList = RsmLangAblHelper.getAllLangAblSortList(rsmId, cacheData);
                break;
            case "tstpm_scsrrsmworkexp":
                expSortList = RsmWorkExpHelper.getAllEduWorkSortList(rsmId, cacheData);
                break;
            case "tstpm_scsrrsmprjexp":
                expSortList = RsmPrjExpHelper.getAllEduWorkSortList(rsmId, cacheData);
                break;
            default:
                break;
        }
        if (!expSortList.isEmpty()) {
            expSortList.forEach(exp -> exp.set("rsm", rsmId));
        }
        return expSortList;
    }

    /**
     * 设置界面字段显示工作年数
     *
     * @param totalMonth
     * @param view
     */
    public static void setShowWorkYears(int totalMonth, IFormView view) {
        IDataModel model = view.getModel();
        // getWorkYearShow turns the month total into display text; only this one field is
        // refreshed on the view.
        model.setValue("showworkingyears", ResumeAnalysisHelper.getWorkYearShow(totalMonth));
        view.updateView("showworkingyears");
    }

    /**
     * 设置界面字段显示年龄
     *
     * @param view
     */
    public static void setShowAge(IFormView view) {
        IDataModel model = view.getModel();
        Date birthDay = model.getDataEntity().getDate("birthday");
        // With no birthday the age field is left as it is rather than cleared.
        if (Objects.isNull(birthDay)) {
            return;
        }
        model.setValue("age", ResumeAnalysisHelper.calculateAge(birthDay));
        view.updateView("age");
    }

    /**
     * 校验籍贯和户口所在地
     *
     * @param dataEntity
     * @param childView
     * @return
     */
    public static String checkAdminDivision(DynamicObject dataEntity, IFormView childView) {
        // Registered residence is checked before native place and the method returns at the first
        // failure, so at most one tip is shown; an empty id or "0" counts as no selection and is
        // skipped.
        String rgstprmtrsdId = dataEntity.getString("rgstprmtrsd");
        if (HRStringUtils.isNotEmpty(rgstprmtrsdId) && !rgstprmtrsdId.equals("0")) {
            // The residence is checked with level argument 3 and the native place with 2;
            // Long.parseLong throws if the stored id is not numeric.
            if (!ResumeUtilsHelper.checkAdminDivision(Long.parseLong(rgstprmtrsdId), 3)) {
                String tips = SrRsmKDString.leastCountry();
                childView.showFieldTip(ResumeUtilsHelper.createFieldTip(tips, "rgstprmtrsd"));
                return tips;
            }
        }
        String nativeplaceId = dataEntity.getString("nativeplace");
        if (HRStringUtils.isNotEmpty(nativeplaceId) && !nativeplaceId.equals("0")) {
            if (!ResumeUtilsHelper.checkAdminDivision(Long.parseLong(nativeplaceId), 2)) {
                String tips = SrRsmKDString.leastCity();
                childView.showFieldTip(ResumeUtilsHelper.createFieldTip(tips, "nativeplace"));
                return tips;
            }
        }
        return null;
    }

    /**
     * 姓名、性别、出生年月非空校验
     *
     * @param dataEntity
     * @param view
     * @return
     */
    public static String checkMustInput(DynamicObject dataEntity, IFormView view) {
        // Unlike the other validators, this one checks all three fields and gathers every missing
        // one into a single message. Example: fullname and birthday empty gives
        // "“Name”、“Birthday”、", trimmed to "“Name”、“Birthday”" and placed into the pleaseInputAs
        // pattern.
        String tipMsgResult = SrRsmKDString.pleaseInputAs();
        String tips = SrRsmKDString.notNull();
        String tipMsg = "";
        String fullNameV = dataEntity.getString("fullname");
        if (HRStringUtils.isEmpty(fullNameV)) {
            FieldEdit fullNameF = view.getControl("fullname");
            String localName = fullNameF.getProperty().getDisplayName().getLocaleValue();
            // The first missing field assigns tipMsg and later ones append, so the order is always
            // fullname, gender, birthday.
            tipMsg = String.format(Locale.ROOT, FORMATSTR, localName);
            view.showFieldTip(ResumeUtilsHelper.createFieldTip(tips, "fullname"));
        }
        String genderV = dataEntity.getString("gender");
        if (HRStringUtils.isEmpty(genderV)) {
            ComboEdit genderF = view.getControl("gender");
            String localName = genderF.getProperty().getDisplayName().getLocaleValue();
            tipMsg += String.format(Locale.ROOT, FORMATSTR, localName);
            view.showFieldTip(ResumeUtilsHelper.createFieldTip(tips, "gender"));
        }
        Date birthdayV = dataEntity.getDate("birthday");
        if (null == birthdayV) {
            DateEdit birthdayF = view.getControl("birthday");
            String localName = birthdayF.getProperty().getDisplayName().getLocaleValue();
            tipMsg += String.format(Locale.ROOT, FORMATSTR, localName);
            view.showFieldTip(ResumeUtilsHelper.createFieldTip(tips, "birthday"));
        }
        // An empty tipMsg means nothing was missing, so null signals success to the caller.
        if (HRStringUtils.isNotEmpty(tipMsg)) {
            tipMsg = StringUtils.removeEnd(tipMsg, "、");
            return String.format(Locale.ROOT, tipMsgResult, tipMsg);
        }
        return null;
    }

    /**
     * 手机号和邮箱必填校验
     *
     * @param dataEntity
     * @param view
     * @param phoneKey
     * @param emailKey
     * @return
     */
    public static String checkPhoneEmail(DynamicObject dataEntity, IFormView view, String phoneKey, String emailKey) {
        String phone = dataEntity.getString(phoneKey);
        String email = dataEntity.getString(emailKey);
        // Fails only when both values are blank (null, empty or whitespace); one filled value is
        // enough.
        if (StringUtils.isBlank(phone) && StringUtils.isBlank(email)) {
            String tip = SrRsmKDString.phoneOrEmailMust();

            // Both tips share one delete rule built from both field keys, and each tip is shown on
            // its own field.
            DeleteRule deleteRule = ResumeUtilsHelper.createDeleteRule(new String[]{phoneKey, emailKey});
            FieldTip phoneFieldTip = ResumeUtilsHelper.createFieldTip(tip, phoneKey);
            FieldTip emailFieldTip = ResumeUtilsHelper.createFieldTip(tip, emailKey);
            phoneFieldTip.setDeleteRule(deleteRule);
            emailFieldTip.setDeleteRule(deleteRule);

            view.showFieldTip(phoneFieldTip);
            view.showFieldTip(emailFieldTip);

            return tip;
        }
        return null;
    }

    /**
     * 邮箱号和手机号校验
     *
     * @param dataEntity
     * @param childView
     * @return
     */
    public static String validPhoneEmail(DynamicObject dataEntity, IFormView childView) {
        String phone = dataEntity.getString("phone");
        String email = dataEntity.getString("email");
        // Blank values skip the format checks, leaving presence to checkPhoneEmail; the phone is
        // checked first, and a bad phone returns before the email is examined.
        if (StringUtils.isNotBlank(phone) && !ResumeAnalysisHelper.checkPhone(phone)) {
            String tip = SrRsmKDString.phoneError();
            childView.showFieldTip(ResumeUtilsHelper.createFieldTip(tip, "phone"));
            return tip;
        }
        if (StringUtils.isNotBlank(email) && !ResumeAnalysisHelper.checkEmail(email)) {
            String tip = SrRsmKDString.emailError();
            childView.showFieldTip(ResumeUtilsHelper.createFieldTip(tip, "email"));
            return tip;
        }
        return null;
    }

    /**
     * 复制简历时，设置简历id,简历创建人等信息
     *
     * @param fromObj
     * @param toObj
     */
    public static void copyResume(DynamicObject fromObj, DynamicObject toObj) {
        // The id, creator and create time, together with the appfile, delivery, rsmsource and
        // stdrsm links, are excluded from copyObj, so toObj keeps its own values for these.
        Set<String> ignoreKeys = new HashSet<>(16);
        ignoreKeys.add("id");
        ignoreKeys.add("creator");
        ignoreKeys.add("createtime");
        ignoreKeys.add("appfile");
        ignoreKeys.add("delivery");
        ignoreKeys.add("rsmsource");
        ignoreKeys.add("stdrsm");
        ResumeUtilsHelper.copyObj(fromObj, toObj, ignoreKeys);
    }

    /**
     * 显示隐藏简历创建页面的模组信息
     *
     * @param view
     * @param isShow
     */
    public static void showSimpleRsm(IFormView view, boolean isShow) {
        // The simple candidate panel appears only when isShow is true and the entity is
        // "tstpm_srrsm"; for other entities the full panels stay visible whatever isShow is.
        boolean visibleSim = isShow && view.getEntityId().equals("tstpm_srrsm");
        view.setVisible(!visibleSim, "panel_perinfo", "panel_contactinfo", "advpanel_eduexp"
                , "advpanel_wordexp", "advpanel_prjexp", "panel_selfdesc", "advpanel_workrelaexp"
                , "panel_jobintention", "advpanel_langexp");
        view.setVisible(visibleSim, "panel_candidateinfo");
    }

    /**
     * 获取需要更新的经历组成的AppResumeBo
     *
     * @param rsm      界面model中的RSM
     * @param expList  model中需要更新保存的经历
     * @param entityId 经历的标识名称
     * @return
     */
    public static AppResumeBo getUpdateResumeBo(DynamicObject rsm, List<DynamicObject> expList, String entityId) {
        // The BO wraps the main resume and setResumeBoExp fills it for entityId; a blank entityId
        // leaves out the explicit expList entry.
        AppResumeBo resumeBo = new AppResumeBo(rsm);
        ResumeBoHelper.setResumeBoExp(resumeBo, entityId);
        if (StringUtils.isNotBlank(entityId)) {
            resumeBo.setEntry(entityId, expList);
        }
        return resumeBo;
    }

    /**
     * 校验缓存中经历数据是否有改变
     *
     * @param pageCache
     * @param expList
     * @return
     */
    public static boolean expDataIsChanged(IPageCache pageCache, List<DynamicObject> expList) {
        // An empty list returns false; a row not loaded from the database counts as a change at
        // once, and loaded rows are compared with the snapshot cached under their primary key.
        for (DynamicObject exp : expList) {
            if (exp.getDataEntityState().getFromDatabase()) {
                DynamicObject oldExpCache = ResumeUtilsHelper.deserialize(pageCache,
                        getCacheEntityKey(exp), exp.getDataEntityType().getName());
                if (ResumeUtilsHelper.dataIsChanged(oldExpCache, exp, false)) {
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 执行更新
     *
     * @param rsm          简历数据
     * @param expList      经历数据，BO需要
     * @param entityId     实体FormId
     * @param pageCache    pageCache,用于获取缓存的简历数据
     * @param isDelete     是否是删除经历
     */
    public static void executeUpdateExp(DynamicObject rsm, List<DynamicObject> expList
            , String entityId, IPageCache pageCache, boolean isDelete) {
        AppResumeBo resumeBo = getUpdateResumeBo(rsm, expList, entityId);
        // A delete forces the standard-resume diff update and short-circuits, so the cache
        // comparison is skipped.
        boolean isDiffUpdateStdRsm = isDelete || expDataIsChanged(pageCache, expList);
        // Updates made through this path always ask for the AI label event.
        updateRsmInfo(rsm, resumeBo, Boolean.TRUE, isDiffUpdateStdRsm, pageCache);
    }

    /**
     * Compares the main resume with the snapshot cached under its primary-key key; the result
     * comes straight from ResumeUtilsHelper.dataIsChanged with its third argument false.
     */
    public static boolean dataIsChanged(IPageCache pageCache, DynamicObject rsm) {
        DynamicObject oldRsm = ResumeUtilsHelper.deserialize(pageCache
                , getCacheEntityKey(rsm), rsm.getDataEntityType().getName());
        return ResumeUtilsHelper.dataIsChanged(oldRsm, rsm, false);
    }

    /**
     * 更新简历数据以及保存操作记录
     *
     * @param rsm        最新简历的主数据
     * @param resumeBo   最新简历组装的BO
     * @param pubAiLabel 是否发布AI事件
     * @param pageCache  pageCache,用于获取缓存的简历数据
     */
    public static void updateRsmInfo(DynamicObject rsm
            , AppResumeBo resumeBo, Boolean pubAiLabel, Boolean isDiffUpdateStdRsm, IPageCache pageCache) {
        Long stdrsmId = rsm.getLong("stdrsm");
        Long rsmId = rsm.getLong("id");
        // 覆盖照片
        DynamicObject oldRsm = RsmHelper.findRsmById(rsmId, "photo")[0];
        rsm.set("photo", oldRsm.getString("photo"));
        ResumeUtilsHelper.setModifierAndTime(rsm);
        // TX.required joins a running transaction or opens one; any failure marks rollback and is
        // rethrown as TSCBizException, so outTransaction runs only after a successful close.
        TXHandle tx = TX.required();
        try {
            LOG.info("RsmCommonHelper.updateRsmInfo.updateOne,RSMID:{},STDRSMID:{}", rsmId, stdrsmId);
            RSMDAO.updateOne(rsm);
            LOG.info("RsmCommonHelper.updateRsmInfo.diffUpdateStandResume,RSMID:{},STDRSMID:{}", rsmId, stdrsmId);
            String photo = resumeBo.getRsm().getString("photo");
            LOG.info("RsmCommonHelper.updateRsmInfo.diffUpdateStandResume,PHOTO:{}", photo);
            // The standard resume is diff-updated only when the caller detected changes, tagged
            // with the APP_FILE_UPDATE type.
            if (Boolean.TRUE.equals(isDiffUpdateStdRsm)) {
                AddResumeService.diffUpdateStandResume(stdrsmId, resumeBo, ResumeTypeEnum.APP_FILE_UPDATE);
                LOG.info("RsmCommonHelper.updateRsmInfo.diffUpdateStandResume");
            }
            // With no application file linked to the resume, the file save and the operation
            // record are both skipped.
            DynamicObject appFile = RsmAppFileHelper.findAppFileByRsmId(rsmId);
            if (appFile != null) {
                RsmCommonService.updateAppFileByAppResume(appFile, resumeBo);
                appFile.set("isbinddelyrec", "1");
                LOG.info("RsmCommonHelper.updateRsmInfo.AppFileHelper.update,RSMID:{}", rsmId);

                AppFileMService.save(new DynamicObject[]{appFile});

                //简历关键信息变动时添加简历更新操作记录
                if (Boolean.TRUE.equals(isDiffUpdateStdRsm)) {
                    addRsmUpdateOpRecord(rsm, resumeBo, pageCache, appFile);
                }
            }
        } catch (Exception ex) {
            tx.markRollback();
            LOG.error("update rsm error", ex);
            throw new TSCBizException(ex);
        } finally {
            tx.close();
        }
        outTransaction(rsmId, pubAiLabel);
    }

    /**
     * Reads the business-changed properties of the BO's resume, gathers key-field changes, and
     * sends them keyed by the application file id in a single-entry map.
     */
    private static void addRsmUpdateOpRecord(DynamicObject rsm, AppResumeBo resumeBo, IPageCache pageCache, DynamicObject appFile) {
        Iterable<IDataEntityProperty> bizChangedProperties = resumeBo.getRsm().getDataEntityState().getBizChangedProperties();
        Iterator<IDataEntityProperty> bizChangeProps = bizChangedProperties.iterator();
        List<Map<String, String>> keyChangeList = Lists.newArrayList();
        DynamicObject originRsm = null;

        // originRsm is passed as null; handleKeyFieldChange loads the cached snapshot into its own
        // parameter the first time it is needed.
        handleKeyFieldChange(rsm, pageCache, bizChangeProps, keyChangeList, originRsm);

        //重要字段的变更按申请档案id记录
        Map<String, List<Map<String, String>>> changeListMap = Collections.singletonMap(appFile.getString("id"), keyChangeList);
        AppFileMService.addRsmUpdateOpRecord(new DynamicObject[]{appFile}, changeListMap);

    }

    private static void handleKeyFieldChange(DynamicObject rsm, IPageCache pageCache, Iterator<IDataEntityProperty> bizChangeProps, List<Map<String, String>> keyChangeList, DynamicObject originRsm) {
        // The snapshot is deserialized only when the first key field turns up, so an update that
        // changes no key field never reads the cache.
        while (bizChangeProps.hasNext()) {
            IDataEntityProperty next = bizChangeProps.next();
            if (KEY_FIELDS.contains(next.getName())) {
                if (originRsm == null) {
                    originRsm = ResumeUtilsHelper.deserialize(pageCache, getCacheEntityKey(rsm),
                            rsm.getDataEntityType().getName());
                }
                // Each entry holds fieldkey, fieldname, newvalue and oldvalue; a changed phone,
                // for example, adds one map with key "phone" and its display name.
                Map<String, String> map = Maps.newHashMapWithExpectedSize(4);
                map.put("fieldkey", next.getName());
                map.put("fieldname", next.getDisplayName().getLocaleValue());
                setValue(next, rsm, map, originRsm);
                keyChangeList.add(map);
            }
        }
    }

    private static void setValue(IDataEntityProperty next, DynamicObject rsm, Map<String, String> map, DynamicObject originRsm) {
        String newValue = "";
        String oldValue = "";
        // Field properties record their display values and other properties their raw string; a
        // null display value becomes "", and without a snapshot oldValue stays "".
        if (next instanceof FieldProp) {
            FieldProp fieldProp = (FieldProp) next;
            Object newValueObj = fieldProp.getBasePropDisplayValue(rsm);
            if (newValueObj != null) {
                newValue = newValueObj.toString();
            }
            Object oldValueObj = fieldProp.getBasePropDisplayValue(originRsm);
            if (oldValueObj != null) {
                oldValue = oldValueObj.toString();
            }
        } else {
            newValue = rsm.getString(next.getName());
            if (originRsm != null) {
                oldValue = originRsm.getString(next.getName());
            }
        }
        map.put("newvalue", newValue);
        map.put("oldvalue", oldValue);
    }

    /**
     * 覆盖旧的简历
     *
     * @param resumeBo       需要更新的简历
     * @param resumeTypeEnum 简历操作类型枚举
     */
    public static void coverOldRsm(AppResumeBo resumeBo, ResumeTypeEnum resumeTypeEnum) {
        // Saves the whole BO and diff-updates the standard resume in a new transaction that
        // commits apart from any caller's transaction, then always publishes the AI label event
        // once that transaction is closed.
        DynamicObject rsm = resumeBo.getRsm();
        ResumeUtilsHelper.setModifierAndTime(rsm);
        Long stdRsmId = rsm.getLong("stdrsm");
        TXHandle txHandle = TX.requiresNew();
        try {
            ResumeBoHelper.save(resumeBo);
            LOG.info("RsmUtilsHelper.coverOldRsm resumeBo.save()");
            AddResumeService.diffUpdateStandResume(stdRsmId, resumeBo, resumeTypeEnum);
            LOG.info("RsmUtilsHelper.coverOldRsm diffUpdateStandResume");
        } catch (Exception ex) {
            // The failure is logged without the exception object; the cause reaches the caller
            // only through the wrapped TSCBizException.
            LOG.error("RsmUtilsHelper.coverOldRsm error");
            txHandle.markRollback();
            throw new TSCBizException(ex);
        } finally {
            txHandle.close();
        }
        outTransaction(rsm.getLong("id"), Boolean.TRUE);
    }

    /**
     * 处理简历事务外部的事情
     *
     * @param rsmId
     * @param pubAiLabel
     */
    public static void outTransaction(long rsmId, Boolean pubAiLabel) {
        // Only Boolean.TRUE publishes; null and FALSE both skip the event, which runs outside the
        // resume transaction.
        if (Boolean.TRUE.equals(pubAiLabel)) {
            LOG.info("RsmCommonHelper.outTransaction.publishRsmMsgToAILabel.update,RSMID:{}", rsmId);
            RsmApiService.publishRsmMsgToAILabel(rsmId);
        }
    }

    /**
     * 显示申请文件信息页面
     *
     * @param view
     * @param appFileId
     * @param msg
     */
    public static void showAppFile(IFormView view, Object appFileId, String msg) {
        // An empty entity id means no form can be opened for this file, so an error notification
        // is shown instead.
        String entityId = RsmCommonService.getOpenAppFileEntityId(appFileId);
        if (HRStringUtils.isEmpty(entityId)) {
            view.showErrorNotification(SrRsmKDString.notHaveAppFileRight());
            return;
        }
        BaseShowParameter showParameter = new BaseShowParameter();
        // The file opens in a new main tab and msg is handed over as the "successMsg" custom
        // parameter.
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setFormId(entityId);
        showParameter.setPkId(appFileId);
        showParameter.setCustomParam("successMsg", msg);
        view.showForm(showParameter);
    }

    /**
     * Builds the page-cache key from the primary key, for example pk 1001 gives
     * "key_data_cache_prefix_1001"; every snapshot lookup in this class uses it.
     */
    public static String getCacheEntityKey(DynamicObject entity) {
        return "key_data_cache_prefix_" + entity.getPkValue();
    }

}
