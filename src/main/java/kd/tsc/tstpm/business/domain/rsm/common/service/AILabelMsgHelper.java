/*
 * Collects a resume's basic data, education, work and project experience, patents, skills and a
 * free-text summary into one map, serializes it to JSON and publishes it to the
 * "tsc.tspr.ailabel_queue" MQ queue for labelling. The integer type (0 or 1) indexes every
 * parallel array below: 0 selects the tstpm_srrsm* entities and the "rsm" link field, 1 selects
 * the tstpm_std* entities and "stdrsm". A null array entry means that section is not built for
 * that type. publishMsg opens a publisher, calls buildAILabelData, publishes, and closes the
 * publisher in finally; publish failures are only logged.
 */
package kd.tsc.tstpm.business.domain.rsm.common.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ORMUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;

/**
 * AI 打标消息 helper.
 */
public class AILabelMsgHelper {

    private static final Log LOG = LogFactory.getLog(AILabelMsgHelper.class);

    /**
     * Maps the stored gender code to a display label; any other code, or null, puts null under
     * "gender".
     */
    private static final Map<String, String> GENDER_MAP;

    static {
        GENDER_MAP = new HashMap<>(3);
        GENDER_MAP.put("0", "男");
        GENDER_MAP.put("1", "女");
        GENDER_MAP.put("2", "未知");
    }

    /**
     * Every helper array is indexed by type, so type must be 0 or 1; any other value throws
     * ArrayIndexOutOfBoundsException at the first lookup.
     */
    private static final HRBaseServiceHelper[] BASIC_HELPER = {
            new HRBaseServiceHelper("tstpm_srrsm"),
            new HRBaseServiceHelper("tstpm_stdrsm")
    };

    private static final HRBaseServiceHelper[] EDU_HELPER = {
            new HRBaseServiceHelper("tstpm_srrsmeduexp"),
            new HRBaseServiceHelper("tstpm_stdeduexp")
    };

    private static final HRBaseServiceHelper[] WORKEXP_HELPER = {
            new HRBaseServiceHelper("tstpm_srrsmworkexp"),
            new HRBaseServiceHelper("tstpm_stdworkexp")
    };

    private static final HRBaseServiceHelper[] PRJEXP_HELPER = {
            new HRBaseServiceHelper("tstpm_srrsmprjexp"),
            new HRBaseServiceHelper("tstpm_stdprjexp")
    };

    /**
     * The null at index 1 means the std resume type has no patent section; buildAILabelData checks
     * for null before querying, and the same applies to CERT_HELPER and PROFSKL_HELPER.
     */
    private static final HRBaseServiceHelper[] PATINV_HELPER = {
            new HRBaseServiceHelper("tstpm_srrsmpatinv"),
            null
    };

    private static final HRBaseServiceHelper[] LANG_HELPER = {
            new HRBaseServiceHelper("tstpm_srrsmlangabl"),
            new HRBaseServiceHelper("tstpm_stdlangabl")
    };

    private static final HRBaseServiceHelper[] CERT_HELPER = {
            new HRBaseServiceHelper("tstpm_srrsmawrhon"),
            null
    };

    private static final HRBaseServiceHelper[] PROFSKL_HELPER = {
            new HRBaseServiceHelper("tstpm_srrsmproskl"),
            null
    };

    /**
     * Name of the field in each child entity that points to the resume; it becomes the filter that
     * restricts child queries to one resume.
     */
    private static final String[] RSM_FIELD = {
            "rsm",
            "stdrsm"
    };
    /**
     * Label object type id sent as "tagobjtypeid", chosen by the same type index.
     */
    private static final Long[] RSM_LABEL_TYPE = {
            LabelTagObjTypeEnum.OUT_RESUME.getId(),
            LabelTagObjTypeEnum.OUT_STDRSM.getId()
    };

    private AILabelMsgHelper() {
    }

    /**
     * 发送打标消息
     *
     * @param rsmId
     * @param type
     */
    public static void publishMsg(Long rsmId, final Integer type) {
        // The publisher is declared outside the try so that finally can close it even when
        // building the payload throws.
        MessagePublisher pub = null;
        try {
            // A new publisher is created per message and closed in finally, so none is kept
            // between calls.
            pub = MQFactory.get().createSimplePublisher("tsc", "tsc.tspr.ailabel_queue");
            Map<String, Object> params = Maps.newHashMapWithExpectedSize(3);
            // 打标的rsmId
            params.put("tagobjid", rsmId);
            // 打标数据,json string
            params.put("data", SerializationUtils.toJsonString(buildAILabelData(rsmId, type)));
            // 打标rsm type
            params.put("tagobjtypeid", RSM_LABEL_TYPE[type]);
            // Any exception before or during publishing, such as an out-of-range type, is caught
            // below and only logged, so the caller gets no signal that the message was not sent.
            pub.publish(params);
            LOG.info("AILabel.publish.success.tagObjId : {} tagObjType : {}", rsmId, type);
        } catch (Exception ex) {
            LOG.error("AILabel.publish.failed", ex);
        } finally {
            if (pub != null) {
                pub.close();
            }
        }
    }

    /**
     * 发送简历打标消息
     *
     * @param rsmId
     * @param eventId
     * @param type
     */
    public static void publishMsg(Long rsmId, Long eventId, Integer type) {
        // Same flow as the two-argument overload, with eventId also sent under "version".
        MessagePublisher pub = null;
        try {
            pub = MQFactory.get().createSimplePublisher("tsc", "tsc.tspr.ailabel_queue");
            Map<String, Object> params = Maps.newHashMapWithExpectedSize(3);
            // 打标的rsmId
            params.put("tagobjid", rsmId);
            // 打标的简历版本
            params.put("version", eventId);
            // 打标数据,json string
            params.put("data", SerializationUtils.toJsonString(buildAILabelData(rsmId, type)));
            // 打标rsm type
            params.put("tagobjtypeid", RSM_LABEL_TYPE[type]);
            pub.publish(params);
            LOG.info("AILabel.publish.success.tagObjId : {} tagObjType : {}", rsmId, type);
        } catch (Exception ex) {
            LOG.error("AILabel.publish.failed", ex);
        } finally {
            if (pub != null) {
                pub.close();
            }
        }
    }

    /**
     * 构造 AI label 消息
     *
     * @param rsmId
     * @param type
     * @return
     */
    public static Map<String, Object> buildAILabelData(Long rsmId, Integer type) {
        // Loads the main resume row by id from the type's basic entity; this row feeds both the
        // "basics" section and the raw text built at the end.
        Map<String, Object> dataMap = Maps.newHashMap();
        DynamicObject rsm = BASIC_HELPER[type].queryOne(rsmId);
        // 1. build basic data
        dataMap.put("basics", buildBasicData(rsm));

        // One filter array, matching the type's link field to rsmId, is reused for every child
        // query below.
        QFilter[] qFilters = {
                new QFilter(RSM_FIELD[type], "=", rsmId),
        };

        // 2. build edu exp data
        String queryEduProp = "startdate,endingdate,specialtyname,education.name,degree.name,schoolname.name,educationform.name";
        // The dotted property names fetch the name of each referenced record, and buildEduData
        // reads them back with the same dotted keys.
        DynamicObjectCollection edus = EDU_HELPER[type].queryOriginalCollection(queryEduProp, qFilters);
        dataMap.put("educations", buildEduData(edus));

        // 3. build work exp data
        String queryWorkProp = "startdate,endingdate,companyname,positionname,underlingnumber,workresponsibility,workachievement";
        // workExps is also passed to buildRawTextData, which is why workresponsibility and
        // workachievement are queried even though buildWorkExpData does not read them.
        DynamicObjectCollection workExps = WORKEXP_HELPER[type].queryOriginalCollection(queryWorkProp, qFilters);
        dataMap.put("employments", buildWorkExpData(workExps));

        // 4. build project exp data
        String queryPrjExp = "startdate,endingdate,projectname,belongscompany,projectjob,projectdesc,projectresp";
        // prjExps is reused for raw text as well, where projectresp and projectdesc are read
        // again.
        DynamicObjectCollection prjExps = PRJEXP_HELPER[type].queryOriginalCollection(queryPrjExp, qFilters);
        dataMap.put("projects", buildProExpData(prjExps));

        // 5. build patent invention data
        HRBaseServiceHelper patInvsDao = PATINV_HELPER[type];
        // Only type 0 has a patent helper, so for type 1 the "achievements" key is absent from the
        // payload.
        if(null != patInvsDao) {
            DynamicObjectCollection patInvs = patInvsDao.queryOriginalCollection("patentname", qFilters);
            dataMap.put("achievements", buildPatInvData(patInvs));
        }

        // 6. build skills data
        Map<String, Object> skillMap = Maps.newHashMapWithExpectedSize(3);
        // 6.1 lang data
        HRBaseServiceHelper langDao = LANG_HELPER[type];
        // Both entries of LANG_HELPER are non-null, so languages are built for both types; the
        // check mirrors the other optional sections.
        if(null != langDao) {
            DynamicObjectCollection langs = langDao.queryOriginalCollection("languagename.name,listandspkabl.name,literacy.name", qFilters);
            skillMap.put("languages", buildLangData(langs));
        }

        // 6.2 获奖认证
        HRBaseServiceHelper certDao = CERT_HELPER[type];
        // Certificates and job skills exist only for type 0, so for type 1 the "skills" map holds
        // just "languages".
        if(null != certDao){
            DynamicObjectCollection certs = certDao.queryOriginalCollection("awardname", qFilters);
            skillMap.put("certificates", buildCertData(certs));
        }

        // 6.3 专业技能
        HRBaseServiceHelper jobSkillDao = PROFSKL_HELPER[type];
        if(null != jobSkillDao){
            DynamicObjectCollection jobSkills = jobSkillDao.queryOriginalCollection("skillname,mastery.name", qFilters);
            skillMap.put("job_skills", buildJobSkillData(jobSkills));
        }

        // skill data
        dataMap.put("skills", skillMap);

        // 7. build raw text data
        dataMap.put("raw_text", buildRawTextData(rsm, workExps, prjExps));
        return dataMap;
    }

    /**
     * Produces one map per skill row, pairing the skill name with the referenced mastery level's
     * name.
     */
    private static Object buildJobSkillData(DynamicObjectCollection jobSkills) {
        List<Map<String, Object>> jobSkillData = Lists.newArrayListWithCapacity(jobSkills.size());
        for(DynamicObject jobSkill : jobSkills){
            Map<String, Object> jobSkillMap = Maps.newHashMapWithExpectedSize(2);
            jobSkillMap.put("skill_name", jobSkill.getString("skillname"));
            jobSkillMap.put("skill_level", jobSkill.getString("mastery.name"));
            jobSkillData.add(jobSkillMap);
        }
        return jobSkillData;
    }

    /**
     * Returns a flat list of award names, one per row and in query order.
     */
    private static Object buildCertData(DynamicObjectCollection certs) {
        List<String> certNames = Lists.newArrayListWithCapacity(certs.size());
        for(DynamicObject cert : certs){
            certNames.add(cert.getString("awardname"));
        }
        return certNames;
    }

    /**
     * Each language row yields two entries with the same name, one for listen/speak and one for
     * read/write, each with its own level; for example, 2 language rows give 4 entries.
     */
    private static Object buildLangData(DynamicObjectCollection langs) {
        List<Map<String, Object>> langData = Lists.newArrayListWithCapacity(langs.size());
        for(DynamicObject lang : langs){
            Map<String, Object> listenSpeakMap = Maps.newHashMapWithExpectedSize(3);
            String languageName = lang.getString("languagename.name");
            listenSpeakMap.put("name", languageName);
            // The property labels come from ResManager.loadKDString, so they follow the current
            // language resources.
            listenSpeakMap.put("prop", ResManager.loadKDString("听说","AILabelMsgHelper_0","tsc-tstpm-business",new Object[0]));
            listenSpeakMap.put("level", lang.getString("listandspkabl.name"));
            langData.add(listenSpeakMap);

            Map<String, Object> readWriteMap = Maps.newHashMapWithExpectedSize(3);
            readWriteMap.put("name", languageName);
            readWriteMap.put("prop", ResManager.loadKDString("读写", "AILabelMsgHelper_1", "tsc-tstpm-business", new Object[0]));
            readWriteMap.put("level", lang.getString("literacy.name"));
            langData.add(readWriteMap);
        }
        return langData;
    }

    /**
     * Patent names are wrapped in a single-entry map under "patents", which is stored as the
     * "achievements" value.
     */
    private static Object buildPatInvData(DynamicObjectCollection patInvs) {
        Map<String, Object> patInvMap = Maps.newHashMapWithExpectedSize(1);
        List<String> patInvNames = Lists.newArrayListWithCapacity(patInvs.size());
        for(DynamicObject patInv : patInvs){
            patInvNames.add(patInv.getString("patentname"));
        }
        patInvMap.put("patents", patInvNames);
        return patInvMap;
    }

    private static Object buildProExpData(DynamicObjectCollection proExps) {
        List<Map<String, Object>> data = Lists.newArrayListWithCapacity(proExps.size());
        for(DynamicObject proExp : proExps){
            Map<String, Object> row = Maps.newHashMap();
            String startDate = proExp.getString("startdate");
            // A non-empty date string is cut to its first 7 characters, so a value starting
            // "2020-03-15" becomes "2020-03"; a non-empty string shorter than 7 characters would
            // throw StringIndexOutOfBoundsException, while null or empty values pass through
            // unchanged.
            if(HRStringUtils.isNotEmpty(startDate)){
                startDate = startDate.substring(0, 7);
            }
            row.put("start_date", startDate);

            String endDate = proExp.getString("endingdate");
            if(HRStringUtils.isNotEmpty(endDate)){
                endDate = endDate.substring(0, 7);
            }
            row.put("end_date", endDate);
            // These fields are read with get rather than getString, so their raw stored values go
            // into the map.
            row.put("project_name", proExp.get("projectname"));
            row.put("project_company_name", proExp.get("belongscompany"));
            row.put("project_role", proExp.get("projectjob"));
            row.put("project_description", proExp.get("projectdesc"));
            row.put("project_work", proExp.get("projectresp"));
            data.add(row);
        }
        return data;
    }

    private static Object buildWorkExpData(DynamicObjectCollection workExps) {
        List<Map<String, Object>> workExpDataList = Lists.newArrayListWithCapacity(workExps.size());
        for(DynamicObject workExp : workExps){
            Map<String, Object> workExpData = Maps.newHashMap();
            workExpData.put("company_name", workExp.getString("companyname"));
            String startDate = workExp.getString("startdate");
            if(HRStringUtils.isNotEmpty(startDate)){
                startDate = startDate.substring(0, 7);
            }
            workExpData.put("start_date", startDate);

            String endDate = workExp.getString("endingdate");
            if(HRStringUtils.isNotEmpty(endDate)){
                endDate = endDate.substring(0, 7);
            }
            workExpData.put("end_date", endDate);
            workExpData.put("title", workExp.getString("positionname"));
            // getInt reads the underling count as an int.
            workExpData.put("underling_number", workExp.getInt("underlingnumber"));
            workExpDataList.add(workExpData);
        }
        return workExpDataList;
    }

    /**
     * 构造教育经历消息
     *
     * @param edus
     * @return
     */
    private static Object buildEduData(DynamicObjectCollection edus) {
        // Dates are trimmed to "yyyy-MM" as in the work and project builders; major and degree are
        // wrapped in single-element lists.
        List<Map<String, Object>> eduDataList = Lists.newArrayListWithCapacity(edus.size());
        for(DynamicObject edu : edus){
            Map<String, Object> eduData = Maps.newHashMap();
            String startDate = edu.getString("startdate");
            if(HRStringUtils.isNotEmpty(startDate)){
                startDate = startDate.substring(0, 7);
            }
            eduData.put("start_date", startDate);

            String endDate = edu.getString("endingdate");
            if(HRStringUtils.isNotEmpty(endDate)){
                endDate = endDate.substring(0, 7);
            }
            eduData.put("end_date", endDate);

            String specialtyname = edu.getString("specialtyname");
            List<String> specialtynames = new ArrayList<>(1);
            // Only null is tested, so the "major_name" key is omitted for a null major, but an
            // empty string is still wrapped and sent.
            if(null != specialtyname) {
                specialtynames.add(specialtyname);
                eduData.put("major_name", specialtynames);
            }

            eduData.put("education", edu.getString("education.name"));

            String degree = edu.getString("degree.name");
            List<String> degrees = new ArrayList<>(1);
            // As with the major, "degree" is left out entirely when the value is null.
            if(null != degree){
                degrees.add(degree);
                eduData.put("degree", degrees);
            }

            eduData.put("school_name", edu.getString("schoolname.name"));
            eduData.put("education_form", edu.getString("educationform.name"));
            eduDataList.add(eduData);
        }
        return eduDataList;
    }

    /**
     * 构造基本信息
     *
     * @param rsm
     * @return
     */
    private static Map<String, Object> buildBasicData(DynamicObject rsm) {
        Map<String, Object> basicData = Maps.newHashMap();
        String birthday = rsm.getString("birthday");
        if(HRStringUtils.isNotEmpty(birthday)){
            birthday = birthday.substring(0, 10);
        }
        // Age is taken from the stored field, not computed from the birthday.
        basicData.put("age", rsm.getInt("age"));

        DynamicObject natreg = rsm.getDynamicObject("natreg");
        // Nationality, nation and political status are optional references; when one is null its
        // key is omitted from the map.
        if(null != natreg) {
            basicData.put("nationality", natreg.getString("name"));
        }

        DynamicObject nationObj = rsm.getDynamicObject("nation");
        if(null != nationObj) {
            basicData.put("nation", nationObj.getString("name"));
        }

        basicData.put("gender", GENDER_MAP.get(rsm.getString("gender")));
        String nativePlaceId = rsm.getString("nativeplace");
        // The native place id is turned into the full administrative-division name through
        // ORMUtil.
        basicData.put("native_place", ORMUtil.getAdminDivisionFullName(nativePlaceId));
        // 政治面貌尽量取值
        DynamicObject politicalObj = rsm.getDynamicObject("politicsstatus");
        if(null != politicalObj) {
            basicData.put("political_status", politicalObj.getString("name"));
        }
        String startWorkTime = rsm.getString("partwt");
        Float duration = null;
        // Work duration is computed only when a start date exists; otherwise "total_work_duration"
        // is null and "start_work_time" keeps the raw value.
        if(HRStringUtils.isNotEmpty(startWorkTime)){
            String partwt = startWorkTime.substring(0, 10);
            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            LocalDate partwtDate = LocalDate.parse(partwt, dateTimeFormatter);
            // ChronoUnit.MONTHS counts whole months up to today, and that count divided by 12 is
            // rounded half-up to one decimal; for example, 30 months gives 2.5 and 31 months gives
            // 2.58, which rounds to 2.6.
            long months = ChronoUnit.MONTHS.between(partwtDate, LocalDate.now());
            float years = months / 12.0F;
            BigDecimal bigDecimal = BigDecimal.valueOf(years);
            duration = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            // The date is trimmed to "yyyy-MM" only after its first 10 characters have been parsed
            // as yyyy-MM-dd for the duration.
            startWorkTime = startWorkTime.substring(0, 7);
        }
        basicData.put("total_work_duration", duration);
        basicData.put("start_work_time", startWorkTime);
        return basicData;
    }

    /**
     * 构造简历全文件简历
     *
     * @param rsm 简历
     * @param workExps 工作经历
     * @param prjExps 项目经历
     * @return String data
     */
    private static Object buildRawTextData(DynamicObject rsm, DynamicObjectCollection workExps, DynamicObjectCollection prjExps) {
        // The text starts with the self-evaluation followed by a Chinese full stop, then each work
        // row's responsibility and achievement, then each project's responsibility and
        // description, each followed by a full stop. A null self-evaluation makes the
        // StringBuilder constructor throw NullPointerException, and a null field appended later
        // appears as the text "null".
        StringBuilder rawTextDataStr = new StringBuilder(rsm.getString("selfevaluation"));
        rawTextDataStr.append('。');
        for(DynamicObject workExp : workExps) {
                rawTextDataStr.append(workExp.getString("workresponsibility"));
                rawTextDataStr.append('。');
                rawTextDataStr.append(workExp.getString("workachievement"));
            rawTextDataStr.append('。');
        }

        for(DynamicObject prjExp : prjExps) {
            rawTextDataStr.append(prjExp.getString("projectresp"));
            rawTextDataStr.append('。');
            rawTextDataStr.append(prjExp.getString("projectdesc"));
            rawTextDataStr.append('。');
        }
        // The StringBuilder itself, not a String, is placed under "raw_text".
        return rawTextDataStr;
    }



}
