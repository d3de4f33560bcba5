/*
 * Serves generic query, save and delete calls for resume child entities, where the caller passes
 * the entity name as rsmSubInfoFlag. Each call builds an HRBaseServiceHelper for that entity.
 * Queries take their filters from the request map and their selected fields from a configuration
 * keyed by queryApiNum. Saves split the incoming maps into new and existing rows through
 * RsmExpApiHelper and write both groups inside one transaction.
 */
package kd.tsc.tstpm.business.domain.rsm.api.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.dto.TSCBaseResponseDTO;
import kd.tsc.tsrbd.common.enums.TSCErrorCodeEnum;
import kd.tsc.tstpm.business.domain.rsm.api.helper.RsmExpApiHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentListFunService;

import org.apache.commons.lang3.tuple.Pair;

public class RsmSubInfoApiService {

    private static final Log logger = LogFactory.getLog(TalentListFunService.class);

    private RsmSubInfoApiService() {

    }

    private static RsmSubInfoApiService rsmSubInfoApiService = new RsmSubInfoApiService();

    public static RsmSubInfoApiService getInstance() {
        return rsmSubInfoApiService;
    }

    /**
     * 根据简历ID查询简历子表数据（工作经历、证书、荣誉、简历状态、简历任职限制、附件、社交资料、语言能力、发表文章...）
     */
    public TSCBaseResponseDTO queryRsmSubInfo(Map<String, Object> params, String queryApiNum, String rsmSubInfoFlag) {
        logger.info("RsmWorkExpApiService.queryRsmWorkExp:{}", params);
        //获取查询字段和 查询条件
        List<QFilter> list = RsmExpApiHelper.getRsmSubInfoQFilter(params);
        // The field list comes from configuration, so the same method can serve any child entity.
        String selectProperties = RsmExpApiHelper.queryConfigSelectFields(queryApiNum);
        HRBaseServiceHelper rsmSubInfoHelper = new HRBaseServiceHelper(rsmSubInfoFlag);
        // The result array becomes the response payload as it is, even when it is empty.
        DynamicObject[] query = rsmSubInfoHelper.query(selectProperties, list.toArray(new QFilter[0]));
        return TSCBaseResponseDTO.success(query);
    }

    /**
     * 保存简历子表数据（工作经历、证书、荣誉、简历状态、简历任职限制、附件、社交资料、语言能力、发表文章...）
     */
    public TSCBaseResponseDTO saveRsmSubInfo(List<Map<String, Object>> paramsList, String rsmSubInfoFlag) {
        logger.info("RsmSubInfoApiService.saveRsmSubInfo:{}", rsmSubInfoFlag);
        //保存并且修改集合
        Pair<DynamicObjectCollection, DynamicObject[]> rsmSubInfo = RsmExpApiHelper.saveAndModifyRsmExpSortHandle(paramsList, RsmExpApiHelper.timeColumnList(), rsmSubInfoFlag);
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(rsmSubInfoFlag);
        // Joins a surrounding transaction or starts one, so the insert and the update commit or
        // roll back together.
        TXHandle tx = TX.required();
        try {
            hrBaseServiceHelper.save(rsmSubInfo.getLeft());
            hrBaseServiceHelper.update(rsmSubInfo.getRight());
        } catch (Exception ex) {
            // Marking rollback undoes the insert when the update fails, and the close in finally
            // runs on both the success and the failure path.
            tx.markRollback();
            logger.error("RsmSubInfoApiService.saveRsmSubInfo.error:", ex);
            return TSCBaseResponseDTO.fail(TSCErrorCodeEnum.BUSINESS_ERROR, "internal error");
        } finally {
            tx.close();
        }
        return TSCBaseResponseDTO.success();
    }

    /**
     * 删除简历子表数据（工作经历、证书、荣誉、简历状态、简历任职限制、附件、社交资料、语言能力、发表文章...）
     */
    public TSCBaseResponseDTO delRsmSubInfo(Map<String, Object> params, String rsmSubInfoFlag) {
        logger.info("RsmSubInfoApiService.delRsmWorkExp:{}", rsmSubInfoFlag);
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(rsmSubInfoFlag);
        // Deletes one row by the id in params; a params map without an id key throws
        // NullPointerException here.
        hrBaseServiceHelper.delete(new String[]{params.get("id").toString()});
        return TSCBaseResponseDTO.success();
    }
}
