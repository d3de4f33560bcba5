/*
 * Gives static access to education-experience rows of standard talent records: it can load a row
 * by id, read full rows for a set of records, select chosen fields such as the highest education,
 * and update or check a single row. Every call goes through one HRBaseServiceHelper bound to
 * "tstpm_stdeduexp".
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * <p>TsrStdEduExp DataHelper</p>
 */
public class StandardEducationExpDataHelper {

    /**
     * Single shared helper for the education entity, used by every method here.
     */
    private static HRBaseServiceHelper EDU_HELPER = new HRBaseServiceHelper("tstpm_stdeduexp");

    private StandardEducationExpDataHelper() {
    }

    /**
     * 获取标准人才 学历信息
     * 
     * @param id id
     * @return updateStdEduExp
     */
    public static DynamicObject loadSingleById(long id){

        return EDU_HELPER.loadSingle(id);
    }

    /**
     * 获取最高学历
     * 
     * @param stdRsmId 标准人才ID
     * @return updateStdEduExp
     */
    public static DynamicObject queryHighestEducationExp(Long stdRsmId){

        QFilter qFilter = new QFilter("stdrsm", QCP.equals, stdRsmId);
        // Matches only rows with the highest-education flag set to "1"; queryOne returns one
        // object for the record.
        qFilter.and("ishighestedu", QCP.equals, "1");
        // 获取 学校名称、学历、所学专业、教育经历中的学校名称、是否最高学历
        String selectProperties = "schoolname, education, specialtyname, othschname, ishighestedu";
        return EDU_HELPER.queryOne(selectProperties, qFilter);
    }

    /**
     * 查询有学历信息的教育经历
     * 
     * @param stdRsmId 标准人才ID
     * @return stdEduExps
     */
    public static DynamicObject[] queryHaveEducaiton(Long stdRsmId){
        // Selected fields only; the objects returned hold just these properties.
        String selectProperties =
            "id, ishighestedu, education, degree, schoolname, specialtycategory, specialtyname, startdate, endingdate, createtime, stdrsm, educationform";
        QFilter qFilter = new QFilter("stdrsm", QCP.equals, stdRsmId);
        // Excludes rows whose education value is 0, so only rows with an education set are
        // returned.
        qFilter.and("education", "!=", 0L);
        return EDU_HELPER.query(selectProperties, new QFilter[] {qFilter});
    }

    /**
     * 更新单条教育信息
     * 
     * @param stdEduexp 教育信息工作经历
     */
    public static void updateOne(DynamicObject stdEduexp){
        EDU_HELPER.updateOne(stdEduexp);
    }

    /**
     * 根据标准人才查询教育信息
     * 
     * @param stdRsmIds
     * @return
     */
    public static DynamicObject[] findStdEduExps(List<Long> stdRsmIds){
        QFilter qFilter = new QFilter("stdrsm", QCP.in, stdRsmIds);
        // Loads complete objects for every row of the listed records, unlike the field-limited
        // queries above.
        return EDU_HELPER.loadDynamicObjectArray(qFilter.toArray());
    }

    /**
     * 根据id查询教育信息
     * 
     * @param eduId
     * @return
     */
    public static DynamicObject findStdEduExp(Long eduId){
        QFilter qFilter = new QFilter("id", QCP.equals, eduId);
        // Loads one complete education row by primary key, in contrast to loadSingleById, which
        // passes the raw id to loadSingle.
        return EDU_HELPER.loadDynamicObject(qFilter);
    }

    /**
     * Checks by primary key whether the education row is present.
     */
    public static boolean isExists(Long eduId){
        return EDU_HELPER.isExists(eduId);
    }

}
