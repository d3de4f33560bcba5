/*
 * Turns a resume file into unsaved records. The two parse methods send a URL or a local path to
 * the tsc/tsrbs resumeParseService through DispatchServiceHelper and return its ResumeInfo as
 * given, which may be null. generateResumeInfo builds the resume from the content's plain fields.
 * loadExpEntity builds each sub-page's rows from the content's lists and stores them in the
 * business object. The singleton holds no state.
 */
package kd.tsc.tsrbs.business.domain.rsm.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.tsc.tsrbd.common.constants.rsm.ResumeConstants;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.ResumeInfo;
import kd.tsc.tstpm.business.domain.rsm.sr.service.RsmService;

/**
 * 简历解析入口：通过简历解析服务解析简历文件，并由解析结果生成简历（tstpm_srrsm）和各经历的行。
 * The parsed content is described in {@link ResumeInfo}: an experience kind's key is its entity
 * name without the "tstpm_srrsm" prefix.
 */
public class AddResumeBizServiceHelper {

    private static final Log LOG = LogFactory.getLog(AddResumeBizServiceHelper.class);

    /** 本地简历文件路径的系统参数 */
    private static final String LOCAL_RESUME_PROPERTY = "tsc.tsrbs.resume.localfile";

    private static final String RSM = "tstpm_srrsm";

    /** 未配置本地简历文件时结果的状态 */
    private static final int STATUS_NOT_CONFIGURED = 400;

    private static final AddResumeBizServiceHelper INSTANCE = new AddResumeBizServiceHelper();

    private AddResumeBizServiceHelper() {
    }

    public static AddResumeBizServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 解析地址为 url 的简历文件
     */
    public ResumeInfo getInputStreamByResumeUrl(String url) {
        LOG.info("AddResumeBizServiceHelper.getInputStreamByResumeUrl.url:{}", url);
        return parse(url);
    }

    /**
     * 解析本地的简历文件，路径取自系统参数 tsc.tsrbs.resume.localfile；未配置时返回解析失败的结果。
     */
    public ResumeInfo getLocalJsonResume() {
        String path = System.getProperty(LOCAL_RESUME_PROPERTY);
        // A blank or whitespace-only value counts as unset and gives a status 400 result without
        // calling the service. A set path is trimmed before parsing.
        if (path == null || path.trim().isEmpty()) {
            ResumeInfo resumeInfo = new ResumeInfo();
            resumeInfo.setResultStatus(STATUS_NOT_CONFIGURED);
            resumeInfo.setResult(ResManager.loadKDString("未配置本地简历文件（系统参数 {0}）。",
                    "AddResumeBizServiceHelper_0", "tsc-tsrbs-business", LOCAL_RESUME_PROPERTY));
            return resumeInfo;
        }
        LOG.info("AddResumeBizServiceHelper.getLocalJsonResume.path:{}", path);
        return parse(path.trim());
    }

    /**
     * 由解析结果生成一份新简历（未保存）：有新的id，解析出的字段写到简历的同名字段上；
     * 有参加工作时间而没有工作年限时计算工作年限（月数），有出生日期而没有年龄时计算年龄；创建人和创建时间为当前。
     */
    public DynamicObject generateResumeInfo(ResumeInfo resumeInfo) {
        DynamicObject rsm = ResumeUtilsHelper.getServiceHelper(RSM).generateEmptyDynamicObject();
        // setFields skips the id key, and the id is assigned afterwards, so each call gives a
        // record with a fresh id.
        setFields(rsm, getContent(resumeInfo));
        rsm.set("id", ID.genLongId());
        Date partwt = rsm.getDate("partwt");
        // A parsed working-years value of 0 counts as missing. For example, a join date with no
        // working years gives calMonthByStartDate(partwt), a month count, while a nonzero parsed
        // value is kept.
        if (partwt != null && rsm.getInt("workingyears") == 0) {
            rsm.set("workingyears", ResumeAnalysisHelper.calMonthByStartDate(partwt));
        }
        Date birthday = rsm.getDate("birthday");
        // Age is derived from the birthday only when the parsed age is 0 or absent.
        if (birthday != null && rsm.getInt("age") == 0) {
            rsm.set("age", ResumeAnalysisHelper.calculateAge(birthday));
        }
        ResumeAnalysisHelper.setCreatorAndTime(rsm);
        return rsm;
    }

    /**
     * 由解析结果生成各子页面的经历行，放到业务对象中：每行有新的id并指向业务对象的简历。
     * 经历按时间排序；最高学历和最近工作写到简历上（见 RsmService.handlerRsmExpInfo）。
     */
    public void loadExpEntity(ResumeInfo resumeInfo, AppResumeBo resumeBo) {
        Map<String, Object> content = getContent(resumeInfo);
        for (String subPage : ResumeConstants.SUBPAGES) {
            // substring(RSM.length()) drops the prefix, so tstpm_srrsmworkexp reads the content
            // key workexp.
            Object rowDataList = content.get(subPage.substring(RSM.length()));
            // A key that is missing, not a list, or an empty list leaves that sub-page without an
            // entry, so a later loadAllListData may fill it with stored rows.
            if (!(rowDataList instanceof List) || ((List<?>) rowDataList).isEmpty()) {
                continue;
            }
            List<DynamicObject> rows = new ArrayList<>(((List<?>) rowDataList).size());
            for (Object rowData : (List<?>) rowDataList) {
                DynamicObject row = ResumeUtilsHelper.getServiceHelper(subPage).generateEmptyDynamicObject();
                // Each element is cast to a map, so a list holding anything else fails with
                // ClassCastException.
                setFields(row, (Map<?, ?>) rowData);
                rows.add(row);
            }
            resumeBo.setEntry(subPage, rows);
        }
        // This runs after every sub-page has been set, so it sees all of the parsed rows at once.
        RsmService.handlerRsmExpInfo(resumeBo);
    }

    /**
     * 写入解析出的字段；经历（列表）由 loadExpEntity 处理，主键和所属简历由调用方设置。
     */
    private static void setFields(DynamicObject dy, Map<?, ?> data) {
        for (Map.Entry<?, ?> entry : data.entrySet()) {
            String name = String.valueOf(entry.getKey());
            // List values are left for loadExpEntity, and the id and rsm keys are never copied, so
            // the caller alone sets a record's key and owning resume.
            if (!(entry.getValue() instanceof List) && !"id".equals(name) && !"rsm".equals(name)) {
                dy.set(name, entry.getValue());
            }
        }
    }

    private static Map<String, Object> getContent(ResumeInfo resumeInfo) {
        // Null content is read as an empty map, so both builders produce a bare record instead of
        // failing.
        return resumeInfo.getContent() == null ? Collections.emptyMap() : resumeInfo.getContent();
    }

    private static ResumeInfo parse(String urlOrPath) {
        ResumeInfo resumeInfo = (ResumeInfo) DispatchServiceHelper.invokeBizService("tsc", "tsrbs",
                "resumeParseService", "parse", urlOrPath);
        LOG.info("AddResumeBizServiceHelper.parse.resultStatus:{}", resumeInfo == null ? null : resumeInfo.getResultStatus());
        return resumeInfo;
    }
}
