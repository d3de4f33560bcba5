/*
 * Checks a resume's main record against standard resume data. doPreciseCheck stores the mid of the
 * first exact match as the duplicate, and doFuzzyQuery stores the mids returned by getHisStdRsm as
 * similar ids. Both run only when judgeParam passes, and both cast the context to
 * CandidateContext. addCurrFilter limits exact matches to current versions with blacklist or
 * effecting status, excluding the resume's own boid.
 */
package kd.tsc.tstpm.business.domain.stdrsm.handler.duplicate;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tstpm.business.domain.stdrsm.handler.entity.CandidateContext;
import kd.tsc.tstpm.business.domain.stdrsm.handler.entity.Context;

/**
 * 精准重复简历：在标准简历表中通过查重规则判定为重复
 */
public class StdRsmCheckDuplicateHandler extends AbstractCheckDuplicateHandler {

    private static final Log logger = LogFactory.getLog(StdRsmCheckDuplicateHandler.class);

    private static final long serialVersionUID = -6840541487412197430L;

    @Override
    public void doPreciseCheck(Context context) {
        if (judgeParam(context)) {
            DynamicObject resumeMainDy = context.getResumeMainDy();
            String entryNumber = resumeMainDy.getDataEntityType().getName();
            // checkParam has no key for an entity without a rule. In that case getStdRsmDys
            // receives null and returns an empty array.
            DynamicObject[] stdRsmDys = getStdRsmDys(resumeMainDy, checkParam.get(entryNumber));

            if (stdRsmDys.length > 0) {
                // Only the first result is used, and no sort order is given to the query. The cast
                // below requires a CandidateContext.
                Long duplicateId = stdRsmDys[0].getLong("mid");

                logger.info("StdRsmCheckDuplicateHandler.doPreciseCheck.checkParam:[{}]", checkParam);
                logger.info("StdRsmCheckDuplicateHandler.doPreciseCheck.duplicateId:[{}]", duplicateId);
                ((CandidateContext) context).setDuplicateRsm(duplicateId);
            }
        }
    }

    /**
     * 模糊查询时
     */
    @Override
    public void doFuzzyQuery(Context context) {
        if (judgeParam(context)) {
            DynamicObject resumeMainDy = context.getResumeMainDy();
            String entryNumber = resumeMainDy.getDataEntityType().getName();

            // This mid is read only for the log line.
            Long stdRsmId = context.getResumeMainDy().getLong("mid");
            List<String> fields = checkParam.get(entryNumber);
            DynamicObject[] stdRsmDys = getHisStdRsm(resumeMainDy, fields);
            if (stdRsmDys.length == 0) {
                return;
            }

            // Repeated mids collapse, so each similar resume appears once.
            Set<Long> similarIds = Arrays.stream(stdRsmDys)
                    .map(dy -> dy.getLong("mid"))
                    .collect(Collectors.toSet());

            ((CandidateContext) context).setSimilarIds(similarIds);
            String logMessage = ResManager.loadKDString("[{}]标准简历 [{}]与标准简历{}通过精准查重规则[{}]判定为精准疑似简历.", "StdRsmDuplicateLog_1", "tsc-tsrbs-business");
            logger.info(logMessage, resumeMainDy.get("fullname"), stdRsmId, similarIds, checkParam);
        }
    }

    /**
     * 添加查重的过滤条件，
     * 1.排除当前简历本身
     * 2.当前版本
     * 3.数据状态：黑名单，生效中
     */
    @Override
    public void addCurrFilter(List<QFilter> filters, String entryNumber) {
        // When params has no rows for this entity, no condition is added, and the query relies on
        // the field filters alone.
        DynamicObjectCollection collection = params.get(entryNumber);
        Optional.ofNullable(collection).ifPresent(coll -> {
            // The first row's mid identifies the current resume, and standard records with that
            // boid are excluded.
            long mid = coll.get(0).getLong("mid");
            filters.add(new QFilter("boid", "!=", mid));

            // Only records in blacklist or effecting status qualify as exact duplicates.
            List<String> dataStatus = ImmutableList.of(ResumeHisDataStatusEnum.BLACK_LIST.getStatus(), ResumeHisDataStatusEnum.EFFECTING.getStatus());
            filters.add(new QFilter("iscurrentversion", "=", "1"));
            filters.add(new QFilter("datastatus", "in", dataStatus));
        });
    }
}
