package kd.tsc.tstpm.business.domain.stdrsm.handler.duplicate;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tsc.tstpm.business.domain.stdrsm.handler.entity.Context;

/**
 * Contract for one duplicate-check strategy. init must run before the checks, and judgeParam
 * decides whether a check proceeds.
 */
public interface Handler {

    void init(Map<String, DynamicObjectCollection> params, Map<String, List<String>> checkParam);

    /**
     * 判断传参是否正确
     *
     * @param context
     * @return
     */
    boolean judgeParam(Context context);

    /**
     * 精准查重
     *
     * @param context
     */
    void doPreciseCheck(Context context);

    /**
     * 模糊查询
     *
     * @param context
     */
    void doFuzzyQuery(Context context);

    /**
     * 记录日志
     *
     * @param context
     * @param recordLogger
     */
    void logger(Context context, Boolean recordLogger);
}
