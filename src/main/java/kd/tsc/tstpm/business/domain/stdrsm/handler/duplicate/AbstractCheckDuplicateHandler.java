/*
 * Base class for duplicate-check handlers over resume data. init must run first, because the
 * checks read the stored params and checkParam fields. judgeParam gates every check. getStdRsmDys
 * finds exact matches on an entity, with extra conditions supplied by the subclass through
 * addCurrFilter. getHisStdRsm runs a two-pass query: it matches non-current versions, then loads
 * the records they point to. logger reports the first duplicate found and can record it through
 * SimilarServiceHelper.
 */
package kd.tsc.tstpm.business.domain.stdrsm.handler.duplicate;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tstpm.business.domain.stdrsm.handler.entity.Context;
import kd.tsc.tstpm.business.domain.stdrsm.helper.SimilarServiceHelper;
import kd.tsc.tstpm.common.utils.ResumeDyUtil;

public abstract class AbstractCheckDuplicateHandler implements Handler, Serializable {

    private static final Log logger = LogFactory.getLog(AbstractCheckDuplicateHandler.class);

    private static final long serialVersionUID = 36690749600828420L;

    /**
     * Keyed by entity name. Subclasses read it in addCurrFilter to find the current resume's rows.
     */
    protected Map<String, DynamicObjectCollection> params;

    /**
     * Maps an entity name to the field marks that must match, in the shape built by
     * DuplicateConfig.getCheckParam.
     */
    protected Map<String, List<String>> checkParam;

    @Override
    public void init(Map<String, DynamicObjectCollection> params, Map<String, List<String>> checkParam) {
        this.params = params;
        this.checkParam = checkParam;
    }

    @Override
    public boolean judgeParam(Context context) {
        boolean result = true;
        DynamicObject resumeMainDy = context.getResumeMainDy();
        if (null == resumeMainDy) {
            logger.info("AbstractCheckDuplicateHandler.judgeParam: resumeMainDy is null");
            result = false;
        }

        if (checkParam == null || checkParam.isEmpty()) {
            logger.info("AbstractCheckDuplicateHandler.judgeParam: checkParam is null");
            result = false;
        }

        return result;
    }

    protected DynamicObject[] getStdRsmDys(DynamicObject dy, List<String> fields) {
        // A null field list means no rule exists for this entity, so no query is made.
        if (null == fields) {
            return new DynamicObject[0];
        }

        // The entity name selects the cached service helper and is also the key handed to
        // addCurrFilter.
        String entryNumber = dy.getDataEntityType().getName();
        HRBaseServiceHelper serviceHelper = ServiceHelperCache.getHrBaseServiceHelper(entryNumber);

        List<QFilter> filters = ResumeDyUtil.getFilterByFields(dy, fields);

        // 没有可用的查重条件时，不查询
        if (filters.isEmpty()) {
            return new DynamicObject[0];
        }

        // The subclass appends to this same list, and every condition in it is applied together in
        // one query.
        addCurrFilter(filters, dy.getDataEntityType().getName());

        // Queries the same fields that dy carries, so the results have a comparable shape.
        String queryFields = HRDynamicObjectUtils.getQueryFields(dy);
        return serviceHelper.query(queryFields, filters.toArray(new QFilter[]{}));
    }

    protected DynamicObject[] getHisStdRsm(DynamicObject dy, List<String> fields) {

        if (null == fields) {
            return new DynamicObject[0];
        }

        String hisEntryNumber = dy.getDataEntityType().getName();
        HRBaseServiceHelper serviceHelper = ServiceHelperCache.getHrBaseServiceHelper(hisEntryNumber);

        List<QFilter> filters = ResumeDyUtil.getFilterByFields(dy, fields);

        if (filters.isEmpty()) {
            return new DynamicObject[0];
        }

        // Excluding rows with this mid drops the resume's own versions. The "0" condition limits
        // the first pass to non-current versions.
        long mid = dy.getLong("mid");
        filters.add(new QFilter("mid", "!=", mid));
        filters.add(new QFilter("iscurrentversion", "=", "0"));

        String queryFields = HRDynamicObjectUtils.getQueryFields(dy);

        // 精准相似
        DynamicObject[] dys = serviceHelper.query(queryFields, filters.toArray(new QFilter[]{}));
        // Collects the mids of the matched version rows, and repeated mids collapse.
        Set<Long> similarIds = Arrays.stream(dys)
                .map(simDy -> simDy.getLong("mid"))
                .collect(Collectors.toSet());

        if (similarIds.isEmpty()) {
            return new DynamicObject[0];
        }

        String dataStatus = ResumeHisDataStatusEnum.DELETED.getStatus();
        // The second pass loads records whose id is one of those mids, skipping deleted ones. For
        // example, matches with mid 10, 10 and 11 give ids {10, 11}; if record 11 is deleted, only
        // record 10 is returned.
        QFilter filter = new QFilter("datastatus", "!=", dataStatus);
        filter.and(new QFilter("id", "in", similarIds));

        return serviceHelper.query(queryFields, new QFilter[]{filter});
    }

    @Override
    public void logger(Context context, Boolean recordLogger) {
        DynamicObject resumeDy = context.getResumeMainDy();
        Set<Long> duplicateRsm = context.getDuplicateRsm();

        Long duplicateRsmId = duplicateRsm.iterator().next();
        // The placeholders are the resume's name, its id, the duplicate id and the whole
        // checkParam map.
        String logMessage = ResManager.loadKDString("%s { %s }与标准简历{ %s }通过精准查重规则{ %s }判定为重复简历.", "StdRsmDuplicateLog_0", "tsc-tstpm-business");
        logger.info(String.format(logMessage, resumeDy.getString("fullname"),
                resumeDy.getLong("id"),
                duplicateRsmId, checkParam));

        // recordLogger is unboxed here. Recording happens only when it is true.
        if (recordLogger) {
            logger.info("AbstractCheckDuplicateHandler.recordDuplicateSrdRsm.similarDy:{}", duplicateRsmId);
            SimilarServiceHelper.recordDuplicateSrdRsm(duplicateRsmId);
        }
    }

    /**
     * 添加查重的过滤条件
     */
    public abstract void addCurrFilter(List<QFilter> filters, String entryNumber);
}
