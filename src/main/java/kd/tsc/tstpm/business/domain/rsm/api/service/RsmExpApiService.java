/*
 * Saves and deletes education-experience rows of a resume and keeps the resume's highest-education
 * data in step with them. Saving splits each incoming block into new rows and existing rows
 * through RsmExpApiHelper, fills the study length of every row, and persists both groups. It then
 * picks the highest education from the new rows, or re-sorts all rows of the resume when none is
 * flagged. Deleting loads the row first, so removing a highest-education row triggers the same
 * re-sort. Both paths end in updateHighestEduExp(long, DynamicObject), which copies the chosen row
 * onto the resume and writes the resume back.
 */
package kd.tsc.tstpm.business.domain.rsm.api.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.dto.TSCBaseResponseDTO;
import kd.tsc.tsrbd.common.enums.TSCErrorCodeEnum;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeExpSortHelper;
import kd.tsc.tsrbs.common.exception.TSCBizException;
import kd.tsc.tstpm.business.domain.rsm.api.helper.RsmExpApiHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmEduExpHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmHelper;

import org.apache.commons.lang3.tuple.Pair;

public class RsmExpApiService {

    private static final Log LOGGER = LogFactory.getLog(RsmExpApiService.class);
    /**
     * Helper for the education-experience entity, shared by every save, delete and update in this
     * class.
     */
    private static HRBaseServiceHelper eduExpServiceHelper = RsmEduExpHelper.EDUEXPSERVICEHELPER;

    private RsmExpApiService() {

    }

    private static RsmExpApiService rsmExpApiService = new RsmExpApiService();

    public static RsmExpApiService getInstance() {
        return rsmExpApiService;
    }

    /**
     * 简历教育经历数据保存
     *
     * @param dataList       数据信息
     * @param timeColumnList 时间字段名集
     * @param pageNumber     教育经历的实体编号
     */
    public TSCBaseResponseDTO saveRsmEduExp(List<Map<String, Object>> dataList, List<String> timeColumnList, String pageNumber) {
        LOGGER.info("saveRsmEduExp timeColumnList:{},pageNumber:{}", timeColumnList, pageNumber);
        // An empty list gets a failure response instead of an exception; a null list is not
        // checked and throws here.
        if (dataList.isEmpty()) {
            return TSCBaseResponseDTO.fail(TSCErrorCodeEnum.PARAM_MISS, "请求参数为空！");
        }
        try {
            for (Map<String, Object> data : dataList) {
                // The resume id may be absent, and a null id skips the highest-education update
                // below; a value that is not a Long throws ClassCastException, which the catch
                // wraps.
                Long rsm = (Long) data.get("rsm");
                List<Map<String, Object>> eduList = (List<Map<String, Object>>) data.get("edu");
                // Left holds rows to insert and right holds rows to update; the caller's time
                // column names are passed through for the split.
                Pair<DynamicObjectCollection, DynamicObject[]> saveModify = RsmExpApiHelper.saveAndModifyRsmExpSortHandle(eduList, timeColumnList, pageNumber);
                for (DynamicObject dynamicObject : saveModify.getLeft()) {
                    // Study length is computed from each row's own fields before saving, so both
                    // inserted and updated rows store it.
                    dynamicObject.set("lengthofstudy", ResumeAnalysisHelper.calculateDuration(dynamicObject));
                }
                for (DynamicObject dynamicObject : saveModify.getRight()) {
                    dynamicObject.set("lengthofstudy", ResumeAnalysisHelper.calculateDuration(dynamicObject));
                }
                // Only the insert is skipped when there are no new rows; update is still called
                // with the right array as it is.
                if(!saveModify.getLeft().isEmpty()){
                	eduExpServiceHelper.save(saveModify.getLeft());
                }
                eduExpServiceHelper.update(saveModify.getRight());
                
                // Only the newly inserted rows are searched for the highest-education flag.
                DynamicObject highestEdu = setHighestEdu(saveModify.getLeft());
                updateHighEdu(rsm, highestEdu);
            }
        } catch (Exception exception) {
            LOGGER.info("保存异常！", exception);
            throw new TSCBizException(exception);
        }
        return TSCBaseResponseDTO.success("数据保存成功");
    }

   
    /**
     * 判断哪条是最高学历
     * @param eduExps 教育经历
     * @return 最高学历
     */
    private DynamicObject setHighestEdu(DynamicObjectCollection eduExps) {
        // When several rows carry the flag, the last one in iteration order wins; when none do,
        // null is returned.
        DynamicObject highestEdu = null;
        for (DynamicObject dy : eduExps) {
            boolean isHighestEdu = dy.getBoolean("ishighestedu");
            if (isHighestEdu) {
                highestEdu = dy;
            }
        }
        return highestEdu;
    }

    /**
	 * 更新简历的最高学历
     * @param rsm 简历
     * @param highestEdu 最高学历
     */
    private void updateHighEdu(Long rsm, DynamicObject highestEdu) {
        // A null resume id leaves the resume untouched; a flagged row is written straight to the
        // resume, otherwise all its rows are re-sorted to find one.
        if (rsm != null) {
            if (highestEdu != null) {
                updateHighestEduExp(rsm, highestEdu);
            } else {
                updateHighestEduExp(rsm);
            }
        }
    }

    /**
     * 删除单条简历教育经历数据
     */
    public TSCBaseResponseDTO delRsmEduExp(long eduId) {
        LOGGER.info("delRsmEduExp  eduId:{}", eduId);
        try {
            QFilter qFilter = new QFilter("id", "=", eduId);
            // The row is loaded before deletion because its highest-education flag and resume id
            // are still needed after it is gone.
            DynamicObject dynamicObject = eduExpServiceHelper.loadDynamicObject(qFilter.toArray());
            if (dynamicObject == null) {
                return TSCBaseResponseDTO.fail(TSCErrorCodeEnum.DATA_NOT_FOUND, "删除ID不存在！");
            } else {
                eduExpServiceHelper.deleteByFilter(qFilter.toArray());
                //删除的是最高学历时重新计算最高学历
                if (dynamicObject.getBoolean("ishighestedu")) {
                    updateHighestEduExp(dynamicObject.getLong("rsm"));
                }
            }
        } catch (Exception exception) {
            // Unlike saving, failures here become a failure response and are not rethrown.
            LOGGER.info("删除异常！", exception);
            return TSCBaseResponseDTO.fail(TSCErrorCodeEnum.BUSINESS_ERROR, "接口异常！");
        }
        return TSCBaseResponseDTO.success("删除成功！");
    }

    /**
     * 根据简历ID重新排序教育经历，并更新最高学历信息
     *
     * @param rsmID 简历ID
     */
    public void updateHighestEduExp(long rsmID) {
        LOGGER.info("updateHighestEduExp  rsmID:{}", rsmID);
        //根据简历ID获取教育经历
        List<DynamicObject> eduExpList = RsmEduExpHelper.findEduExps(rsmID, null);
        //对简历教育经历进行排序
        List<DynamicObject> sortRsmEduExpList = ResumeExpSortHelper.sortRsmEduExp(eduExpList);
        // Stays null when the resume has no education rows, and null is then passed on to the
        // resume update.
        DynamicObject highestEdu = null;
        if (!sortRsmEduExpList.isEmpty()) {
            // The first row of the sorted list is taken as the highest education.
            highestEdu = sortRsmEduExpList.get(0);
            //更新简历教育经历信息
            eduExpServiceHelper.update(sortRsmEduExpList.toArray(new DynamicObject[0]));
        }
        //更新简历最高学历信息
        updateHighestEduExp(rsmID, highestEdu);
    }

    /**
     * 根据传入的最高学历更新简历最高学历数据
     *
     * @param rsmID   简历ID
     * @param highestEdu       最高学历DynamicObject
     */
    public void updateHighestEduExp(long rsmID, DynamicObject highestEdu) {
        //获取简历信息
        DynamicObject rsm = RsmHelper.findOne(rsmID);

        // Copies the highest-education data onto the loaded resume; highestEdu can be null here
        // when reached from the re-sort path.
        ResumeExpSortHelper.setHighestEduInfo(highestEdu, rsm);

        //更新简历信息
        RsmHelper.rsmServiceHelper.updateOne(rsm);
    }

}
