/*
 * Static wrappers that forward position calls to the "positionServiceApi" business service of the
 * tsc/tspr module through DispatchServiceHelper.invokeBizService. Each method packs its arguments
 * into an Object array and casts the returned Object to the type it expects. Any failure is logged
 * with the remote method name and rethrown wrapped in TSCBizException, so callers only ever see
 * that one exception type. The logger and the service name constant are the only shared state.
 */
package kd.tsc.tstpm.business.domain.rsm.common.mservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.tsc.tsrbs.common.exception.TSCBizException;

/**
 * 招聘管理跨模块调用service
 *
 */
public class PositionMService {

    private static final Log LOG = LogFactory.getLog(PositionMService.class);
    private static final String POSITION_SERVICENAME = "positionServiceApi";

    /**
     * Throwing here blocks instantiation even through reflection, so the class is only used
     * through its static methods.
     */
    private PositionMService(){
        throw new IllegalStateException("Utility class");
    }

    /**
     * 修改岗位信息字段：候选人数
     *
     * @param positionId 岗位ID
     * @param candidateNum
     */
    public static void updateCandidateNumByPositionId(final Long positionId, final Long candidateNum) {
        try {
            // The call returns nothing to use, so any success is silent and the only signal is the
            // wrapped exception on failure.
            DispatchServiceHelper.invokeBizService("tsc",  "tspr", POSITION_SERVICENAME, "updateCandidateNumByPositionId",
                    new Object[]{positionId, candidateNum});
        } catch (Exception ex) {
            LOG.error("PositionMService=>tsc.tspr.positionServiceApi.updateCandidateNumByPositionId error", ex);
            throw new TSCBizException(ex);
        }
    }


    /**
     * 岗位权限控制：校验当前用户数据权限
     *
     * @param positionId 岗位ID
     * @return
     */
    public static boolean hasPositionPerm(final Long positionId) {
        try {
            // The reply is cast to Boolean and then auto-unboxed, so a null reply raises
            // NullPointerException inside the try; it is caught and rethrown as TSCBizException
            // like any remote error.
            return (Boolean) DispatchServiceHelper.invokeBizService("tsc",  "tspr", POSITION_SERVICENAME, "hasPositionPerm",
                    new Object[]{positionId});
        } catch (Exception ex) {
            LOG.error("PositionMService=>tsc.tspr.positionServiceApi.hasPositionPerm error", ex);
            throw new TSCBizException(ex);
        }
    }

    /**
     * 岗位权限控制：获取可操作简历数据权限的岗位ID
     *
     *
     * @return
     */
    public static List<Long> getHashPermPositionIds(){
        try {
            // The cast is unchecked, so the element type of the returned list is not verified
            // here; a wrong element type only fails later, where an element is read as Long.
            return (List<Long>) DispatchServiceHelper.invokeBizService("tsc",  "tspr",
                    POSITION_SERVICENAME, "getHashPermPositionIds", new Object[]{});
        } catch (Exception ex) {
            LOG.error("PositionMService=>tsc.tspr.positionServiceApi.getHashPermPositionIds error", ex);
            throw new TSCBizException(ex);
        }
    }

    /**
     * 根据岗位id查询岗位信息
     * @param positionId id
     * @return
     */
    public static DynamicObject queryOneByPositionId(Long positionId) {
        try {
            return (DynamicObject) DispatchServiceHelper.invokeBizService("tsc", "tspr",
                    POSITION_SERVICENAME, "queryOneByPositionId", new Object[]{positionId});
        } catch (Exception ex) {
            LOG.error("PositionMService=>tsc.tspr.positionServiceApi.queryOneByPositionId error", ex);
            throw new TSCBizException(ex);
        }
    }
}
