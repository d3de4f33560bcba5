/*
 * Static wrappers that forward resume-to-position rule calls to the "positionRuleServiceApi"
 * service of the tsc/tspr module via DispatchServiceHelper.invokeBizService. Each result is cast
 * to the expected type, and any failure is logged and rethrown as TSCBizException.
 */
package kd.tsc.tstpm.business.domain.rsm.common.mservice;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.sdk.tsc.common.vo.BizResult;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.common.enums.rsm.RsmAssignTypeEnum;
import kd.tsc.tsrbs.common.exception.TSCBizException;

/**
 * position resume rule service
 * 岗位简历策略 service
 */
public class PositionResumeRuleMService {

    private static final Log LOG = LogFactory.getLog(PositionResumeRuleMService.class);

    /**
     * Throwing blocks instantiation, including through reflection.
     */
    private PositionResumeRuleMService(){
        throw new IllegalStateException("Utility class");
    }

    /**
     * 岗位存在后增加一个简历
     *
     * @param positionId
     * @param distriMode
     * @param keyword
     * @return
     */
    public static BizResult addOneAfterPositionExist(final Long positionId, final RsmAssignTypeEnum distriMode,
                                                     final String keyword) {
        try {
            // The RsmAssignTypeEnum constant is placed in the argument array as-is, so the remote
            // side receives the enum value itself rather than an id or code derived from it.
            return (BizResult) DispatchServiceHelper.invokeBizService("tsc",  "tspr", "positionRuleServiceApi", "addOneAfterPositionExist",
                    new Object[]{positionId, distriMode, keyword});
        } catch (Exception ex) {
            LOG.error("PositionMService=>tsc.tspr.positionRuleServiceApi.addOneAfterPositionExist error", ex);
            throw new TSCBizException(ex);
        }
    }

    /**
     * 简历自动匹配岗位
     *
     * @param bo
     * @return
     */
    public static List<Long> rsmAssignPositionAuto(final AppResumeBo bo) {
        try {
            // The returned list is cast without checking its element type, so a mismatch only
            // surfaces when an element is used as Long.
            return (List<Long>) DispatchServiceHelper.invokeBizService("tsc", "tspr", "positionRuleServiceApi", "rsmAssignPositionAuto",
                    new Object[]{bo});
        } catch (Exception ex) {
            LOG.error("PositionMService=>tsc.tspr.positionRuleServiceApi.rsmAssignPositionAuto error", ex);
            throw new TSCBizException(ex);
        }
    }
}
