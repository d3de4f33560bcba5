/*
 * Provides the shared steps for checking resumes for duplicates: it turns a map of entry
 * collections into a context built around one main record, builds a handler chain from
 * configuration rows by reflection, and implements merge, un-suspect and batch similarity lookup
 * against the tstpm_stdrsmsimilar entity. Subclasses choose the main record and supply the hooks
 * that mergeStdRsm calls before and after it rewrites the similarity rows. The handlers list is
 * instance state that every buildHandlerChain call clears and refills, so it always holds the
 * chain from the most recent build.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.duplicate;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tstpm.business.domain.stdrsm.handler.config.DuplicateConfig;
import kd.tsc.tstpm.business.domain.stdrsm.handler.duplicate.Handler;
import kd.tsc.tstpm.business.domain.stdrsm.handler.entity.CandidateContext;
import kd.tsc.tstpm.business.domain.stdrsm.handler.entity.Context;
import kd.tsc.tstpm.business.domain.stdrsm.helper.SimilarServiceHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.StdRsmOpRecordService;

import org.apache.commons.lang3.tuple.Pair;

public abstract class AbstractDuplicateService implements DuplicateService {

    protected StdRsmOpRecordService rsmOpRecordService = StdRsmOpRecordService.getInstance();

    /**
     * Filled in configuration order, and only with handlers whose configuration yields non-empty
     * check parameters.
     */
    protected final List<Handler> handlers = Lists.newArrayListWithCapacity(16);

    protected String mainEntryNumber;

    /**
     * Chunk size used to split large id lists, for example when counting duplicates.
     */
    protected final int HOLD = 10000;

    public AbstractDuplicateService(String mainEntryNumber) {
        this.mainEntryNumber = mainEntryNumber;
    }

    protected final Log logger = LogFactory.getLog(AbstractDuplicateService.class);

    /**
     * The main entry is found by the type name of the record the subclass returns, not by the
     * mainEntryNumber field. Every other key of the map is copied into the context's dyMap, so the
     * main collection itself is never put there.
     */
    protected Context getDuplicateContextFactory(Map<String, DynamicObjectCollection> map) {
        CandidateContext context = new CandidateContext();
        DynamicObject mainDynamicObject = getMainDynamicObject(map);
        // This local variable shadows the field of the same name.
        String mainEntryNumber = mainDynamicObject.getDataEntityType().getName();
        logger.info("AbstractDuplicateService.mainEntryNumber.mainEntryNumber【{}】", mainEntryNumber);
        context.setResumeMainDy(mainDynamicObject);
        for (Map.Entry<String, DynamicObjectCollection> entry : map.entrySet()) {
            DynamicObjectCollection collection = entry.getValue();
            String entryNumber = entry.getKey();
            if (!entryNumber.equals(mainEntryNumber)) {
                context.setDyMap(entryNumber, collection);
            }
        }
        return context;
    }

    /**
     * 初始化查重策略
     *
     * @param configs 配置信息
     * @param params  数据参数
     */
    protected void buildHandlerChain(DynamicObject[] configs, Map<String, DynamicObjectCollection> params) {
        // Clearing first keeps handlers from an earlier check out of this chain.
        handlers.clear();
        for (DynamicObject config : configs) {
            String handlerClass = config.getString("handlerclass");
            Handler instance = getInstance(handlerClass);
            Map<String, List<String>> checkParam = DuplicateConfig.getCheckParam(config);
            // The handler is created before this test, so a bad class name throws even when its
            // configuration would be skipped.
            if (!checkParam.isEmpty()) {
                instance.init(params, checkParam);
                handlers.add(instance);
            }
        }
    }

    /**
     * Creates the handler through its no-argument constructor. A missing class, a failed
     * constructor, or a class that is not a Handler raises an exception, which is wrapped in a
     * KDException carrying the cause's message.
     */
    protected Handler getInstance(String handlerClass) {
        try {
            Class<Handler> handle = (Class<Handler>) Class.forName(handlerClass);
            return handle.newInstance();
        } catch (Exception e) {
            ErrorCode errorCode = new ErrorCode("AbstractDuplicateService.getInstance", e.getMessage());
            throw new KDException(errorCode);
        }
    }

    @Override
    public void mergeStdRsm(final DynamicObject mergeFrom, final DynamicObject mergeTo) {
        logger.info("SimilarServiceHelper.mergeStdRsm.mergeFrom [{}] mergeTo:[{}]", mergeFrom.getLong("mid"), mergeTo.getLong("mid"));
        beforeMergeStdRsm(mergeFrom, mergeTo);
        QFilter simFilter = SimilarServiceHelper.getSimFilter(mergeFrom.getLong("id"));
        HRBaseServiceHelper serviceHelper = ServiceHelperCache.getHrBaseServiceHelper("tstpm_stdrsmsimilar");
        // The rows are read before they are deleted below so that the third-party resume ids they
        // reference can be linked again to mergeTo.
        DynamicObject[] simDys = serviceHelper.loadDynamicObjectArray(new QFilter[]{simFilter});
        //获取除去之间相互存在的疑似数据，更新回来
        Set<Long> updateSimIds = getSimDyIds(simDys, mergeFrom.getLong("id"), mergeTo.getLong("id"));
        // 处理相关修改相关entry
        SimilarServiceHelper.updateMergeDys(mergeFrom, mergeTo);
        //批量删除疑似数据
        serviceHelper.deleteByFilter(new QFilter[]{simFilter});
        //批量更新剩余的
        if (!updateSimIds.isEmpty()) {
            // Each remaining id gets links in both directions. If the loaded rows pair mergeFrom 1
            // with 3 and with mergeTo 2, updateSimIds is {3}, and the pairs (3,2) and (2,3) are
            // saved.
            List<Pair<Long, Long>> saveSimDys = Lists.newArrayListWithCapacity(16);
            for (final Long simId : updateSimIds) {
                saveSimDys.add(Pair.of(simId, mergeTo.getLong("id")));
                saveSimDys.add(Pair.of(mergeTo.getLong("id"), simId));
            }
            List<DynamicObject> saveList = SimilarServiceHelper.getDyArrayByList(saveSimDys);
            serviceHelper.save(saveList.toArray(new DynamicObject[]{}));
        }
        // Runs after the similarity rows have been rewritten, so the hook sees the merged
        // relations.
        afterMergeStdRsm(mergeFrom, mergeTo);
    }

    @Override
    public void unSuspectStdRsm(final Long stdRsmId, final Long similarId) {
        // After the relation is removed, both resumes are loaded from the main entity so that an
        // operation record can be written for each.
        SimilarServiceHelper.unSuspectStdRsm(stdRsmId, similarId);
        HRBaseServiceHelper serviceHelper = ServiceHelperCache.getHrBaseServiceHelper(this.mainEntryNumber);
        QFilter filter = new QFilter("id", "in", ImmutableList.of(stdRsmId, similarId));
        DynamicObject[] dys = serviceHelper.loadDynamicObjectArray(new QFilter[]{filter});
        StdRsmOpRecordService.getInstance().cancelSuspectedOR(dys);
    }

    @Override
    public Map<Long, Boolean> batchQuerySimilarList(final List<Long> stdRsmIds) {
        // Similarity rows are keyed by mid, so each standard resume id is reached through the mid
        // that maps to it.
        Map<Long, List<Long>> midStdRsmIdsRelation = StdRsmServiceHelper.getMidStdRsm(stdRsmIds);

        Set<Long> midList = midStdRsmIdsRelation.keySet();
        logger.info("SimilarServiceHelper.batchQuerySimilarList.midList:[{}]", midList);
        QFilter filter = new QFilter("stdrsm", "in", midList).and(new QFilter("duplicatetype", "=", "1"));
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tstpm_stdrsmsimilar");
        DynamicObject[] dys = helper.loadDynamicObjectArray(new QFilter[]{filter});
        Map<Long, Boolean> result = Maps.newHashMapWithExpectedSize(stdRsmIds.size());
        // With no rows the result is empty rather than FALSE for every id, so callers must treat a
        // missing key as no similar data.
        if (dys.length == 0) {
            return result;
        }
        for (Long stdRsmId : stdRsmIds) {
            // Scans every loaded row for each id. The lookup always succeeds because the filter
            // used only mids that are keys of the relation map.
            Optional<DynamicObject> optional = Arrays.stream(dys).filter(dy -> {
                long mid = dy.getLong("stdrsm");
                List<Long> list = midStdRsmIdsRelation.get(mid);
                return list.contains(stdRsmId);
            }).findFirst();
            //存在疑似数据
            if (optional.isPresent()) {
                result.put(stdRsmId, Boolean.TRUE);
                continue;
            }
            result.put(stdRsmId, Boolean.FALSE);
        }
        logger.info("SimilarServiceHelper.batchQuerySimilarList.result:[{}]", result);
        return result;
    }

    /**
     * Collects both sides of each similarity row except the two resumes being merged. The set
     * removes ids that appear in several rows.
     */
    private static Set<Long> getSimDyIds(DynamicObject[] dys, Long mergeFromId, Long mergeToId) {
        Set<Long> simDyIds = Sets.newHashSetWithExpectedSize(16);
        for (DynamicObject simDy : dys) {
            Long id = simDy.getLong("stdrsm");
            if (!mergeFromId.equals(id) && !mergeToId.equals(id)) {
                simDyIds.add(id);
            }
            Long simId = simDy.getLong("similarrsm");
            if (!mergeFromId.equals(simId) && !mergeToId.equals(simId)) {
                simDyIds.add(simId);
            }
        }
        return simDyIds;
    }

    protected abstract DynamicObject getMainDynamicObject(Map<String, DynamicObjectCollection> map);

    protected abstract void beforeMergeStdRsm(DynamicObject mergeFrom, DynamicObject mergeTo);

    protected abstract void afterMergeStdRsm(DynamicObject mergeFrom, DynamicObject mergeTo);
}
