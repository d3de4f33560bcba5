/*
 * Turns a batch of external resume maps into new tstpm_rsm objects, each with a generated id and a
 * code-rule number, and collects their child rows. Education rows are grouped per resume under an
 * "edu" wrapper, while work, project and language rows are tagged with their resume id and
 * flattened into shared lists. saveResume inserts the resumes, hands the child lists to the
 * experience, sub-info and language services, and then runs updates, all inside one transaction
 * opened in modifyResume. On any exception the transaction is rolled back and a failure response
 * replaces the id list.
 */
package kd.tsc.tstpm.business.domain.rsm.api.service;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.dto.TSCBaseResponseDTO;
import kd.tsc.tsrbd.common.enums.TSCErrorCodeEnum;
import kd.tsc.tstpm.business.domain.rsm.api.helper.ResumeCommonHelper;
import kd.tsc.tstpm.business.domain.rsm.api.helper.RsmExpApiHelper;

import org.apache.curator.shaded.com.google.common.collect.Maps;

/**
 * 外部接口简历详情提交 service
 *
 */
public class ResumeService {

    private static final Log LOG = LogFactory.getLog(ResumeService.class);

    private static final String RSM = "rsm";

    private static final String EDU = "edu";

    private static final String WORK = "work";

    private static final String PRJ = "prj";

    private static final String LANG = "lang";

    private static final String EXPTMONSALCURC = "exptmonsalcurc";

    /**
     * Shared helper for the tstpm_rsm entity, used for insert, update and the detail query.
     */
    private static HRBaseServiceHelper rsmHelper = new HRBaseServiceHelper("tstpm_rsm");

    /**
     * 简历详情提交
     *
     * @param resumeList resumeList
     * @return 新增简历的id列表，失败时返回错误信息
     */

    public static TSCBaseResponseDTO modifyResume(List<Map<String, Object>> resumeList) {
        LOG.info("ResumeService_modifyResume begin...");
        List<DynamicObject> editResumeList = Lists.newArrayListWithCapacity(resumeList.size());
        List<DynamicObject> addResumeList = Lists.newArrayListWithCapacity(resumeList.size());

        List<Map<String, Object>> eduList = Lists.newArrayListWithCapacity(resumeList.size());
        List<Map<String, Object>> workList = Lists.newArrayListWithCapacity(resumeList.size());
        List<Map<String, Object>> prjList = Lists.newArrayListWithCapacity(resumeList.size());
        List<Map<String, Object>> langList = Lists.newArrayListWithCapacity(resumeList.size());
        List<Long> idList = Lists.newArrayListWithCapacity(resumeList.size());

        for (Map<String, Object> map : resumeList) {
            // Each input map becomes a new resume; the id is generated here so the child rows can
            // reference it before anything is saved.
            Long rsmId = ID.genLongId();

            DynamicObject rsmDy = rsmHelper.generateEmptyDynamicObject();
            resumeInfo(map, rsmId, null, addResumeList, true, rsmDy);
            // Requested after resumeInfo has filled rsmDy, so the object handed to the code rule
            // already carries the submitted fields and the new id.
            String number = CodeRuleServiceHelper.getNumber("tstpm_rsm", rsmDy, null);
            rsmDy.set("number", number);
            resumeChildrenModel(map, eduList, workList, prjList, langList, rsmId);

            // idList keeps input order, so the nth id in the success response belongs to the nth
            // submitted resume.
            idList.add(rsmId);
        }
        // The required transaction spans the resume insert and all child saves, so a failure in
        // any child service also rolls back the resumes.
        TXHandle tx = TX.required();
        // 保存简历
        try {
            saveResume(editResumeList, addResumeList, eduList, workList, prjList, langList);
        } catch (Exception ex) {
            tx.markRollback();
            // The caught exception is not included in the response; callers see only the business
            // error code and a fixed message.
            return TSCBaseResponseDTO.fail(TSCErrorCodeEnum.BUSINESS_ERROR, "internal error");
        } finally {
            tx.close();
        }
        return TSCBaseResponseDTO.success(idList);
    }

    private static void saveResume(List<DynamicObject> editResumeList, List<DynamicObject> addResumeList,
        List<Map<String, Object>> eduList, List<Map<String, Object>> workList, List<Map<String, Object>> prjList,
        List<Map<String, Object>> langList) {
        LOG.info("ResumeService_saveResume begin...");
        // 本次接口新增的简历
        DynamicObject[] addResumeArr = new DynamicObject[addResumeList.size()];
        addResumeList.toArray(addResumeArr);
        // Resumes are inserted before their children, whose rows refer to them through the rsm
        // field set in addRsmID.
        rsmHelper.save(addResumeArr);

        //批量 保存 子表
        RsmExpApiService.getInstance().saveRsmEduExp(eduList, RsmExpApiHelper.timeColumnList(), "tstpm_rsmeduexp");
        // Work and project rows go through the same sub-info service and are told apart only by
        // the target entity name.
        RsmSubInfoApiService.getInstance().saveRsmSubInfo(workList, "tstpm_rsmworkexp");
        RsmSubInfoApiService.getInstance().saveRsmSubInfo(prjList, "tstpm_rsmprjexp");
        ResumeLangAblService.modifyResumeLangAbl(langList);

        if (editResumeList.size() == 0) {
            return;
        }
        // 本次接口修改的简历
        DynamicObject[] editResumeArr = new DynamicObject[editResumeList.size()];
        editResumeList.toArray(editResumeArr);
        rsmHelper.update(editResumeArr);
    }

    /**
     * list -> model && children list -> children model
     *
     * @param map map
     * @param eduList eduList
     * @param workList workList
     * @param prjList prjList
     * @param langList langList
     */
    private static void resumeChildrenModel(Map<String, Object> map, List<Map<String, Object>> eduList,
        List<Map<String, Object>> workList, List<Map<String, Object>> prjList, List<Map<String, Object>> langList,
        Long rsmId) {
        // Example: a resume with two education rows adds one wrapper {rsm: id, edu: [row1, row2]}
        // to eduList, whereas two work rows add two separate maps to workList, each carrying rsm.
        List<Map<String, Object>> edu = (List<Map<String, Object>>) map.get(EDU);
        // An absent or empty edu list adds no wrapper, so eduList holds entries only for resumes
        // that have education rows.
        if (edu != null && edu.size() > 0) {
            Map<String, Object> rsmMap = Maps.newHashMapWithExpectedSize(2);
            rsmMap.put(RSM, rsmId);
            List<Map<String, Object>> eduInfoList = Lists.newArrayListWithCapacity(edu.size());
            addRsmID(edu, eduInfoList, rsmId);
            rsmMap.put(EDU, eduInfoList);
            eduList.add(rsmMap);
        }
        List<Map<String, Object>> work = (List<Map<String, Object>>) map.get(WORK);
        // The child maps themselves are added, not copies, so the rsm key also appears in the
        // caller's input maps.
        addRsmID(work, workList, rsmId);
        List<Map<String, Object>> prj = (List<Map<String, Object>>) map.get(PRJ);
        addRsmID(prj, prjList, rsmId);
        List<Map<String, Object>> lang = (List<Map<String, Object>>) map.get(LANG);
        addRsmID(lang, langList, rsmId);
    }

    private static void addRsmID(List<Map<String, Object>> list, List<Map<String, Object>> childrenModelList,
        Long rsmId) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (Map<String, Object> childMap : list) {

            // Null or empty rows are dropped here, so they never reach the child save services.
            if (childMap == null || childMap.size() == 0) {
                continue;
            }
            if (rsmId != null && rsmId != 0) {
                // Any rsm value already present in the row is overwritten with the id of the
                // resume being created.
                childMap.put("rsm", rsmId);
            }
            childrenModelList.add(childMap);
        }
    }

    /**
     * Map<String, Object> -> DynamicObject
     *
     * @param map map
     * @param rsmId rsmId
     * @param deliveryId deliveryId
     * @param resumeList resumeList
     */
    private static void resumeInfo(Map<String, Object> map, Long rsmId, Long deliveryId,
        List<DynamicObject> resumeList, boolean isCreate, DynamicObject rsmDy) {
        // Field values are copied first; the id and delivery set afterwards take precedence over
        // same-named keys in the map.
        ResumeCommonHelper.tranValue(map, rsmDy);
        if (rsmId != null && rsmId != 0) {
            rsmDy.set("id", rsmId);
        }
        // modifyResume passes null here, so resumes created through it get no delivery link.
        if (deliveryId != null && deliveryId != 0) {
            rsmDy.set("delivery", deliveryId);
        }
        ResumeCommonHelper.setCommonVal(rsmDy, isCreate);
        resumeList.add(rsmDy);
    }

    /**
     * 简历详情查询
     * @param id id
     * @return resume
     */

    public static DynamicObject queryResumeDetail(Long id) {
        String selectProperties =
            "id,number,stdrsm,fullname,gender,photo,workingyears,birthday,natreg,phone,email,highesteduschool,"
                + "highesteducation,recentcompany,recentposition,certificatetype,certificatenumber"
                + ",expccity"
                + ",resumestoadd,currentresidence,selfevaluation,exptmonsalcurc,exptmonsal";
        return rsmHelper.queryOne(selectProperties, id);
    }
}
