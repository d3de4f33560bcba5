/*
 * Saves standard resumes through the history model, using inherited state such as mainEntryNumber,
 * beforeSourceId, nextSourceId and isKeyWordChange. saveResume stores a new resume and editResume
 * stores a new version. Both remove duplicate entry rows, save the main entity and then each entry
 * under one history event, and finish in afterSave. afterSave restores the resume status and
 * reruns similar-resume detection when isKeyWordChange is set. rsmCheckDuplicate,
 * updateStdRsmWithNoHistory and getStdRsmList are standalone helpers over the same main entity.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.resume;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tstpm.business.domain.stdrsm.handler.config.ResumeMapping;
import kd.tsc.tstpm.business.domain.stdrsm.helper.EventHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tstpm.business.domain.stdrsm.service.duplicate.IDuplicateService;
import kd.tsc.tstpm.business.domain.stdrsm.service.history.HisModelService;
import kd.tsc.tstpm.business.domain.stdrsm.service.history.IHisModelService;

/**
 * 标准简历保存服务：新增和更新都按历史模型保存，主实体先保存，分录再挂到主实体的新版本上。
 * 调用 saveResume、editResume 之前需先调用 init。
 */
public class IResumeService extends AbstractResumeService {

    /**
     * 新增标准简历
     *
     * @param param    实体标识与数据，主实体的数据为 clone 生成的新标准简历；分录数据可为 null
     * @param stdRsmId 新标准简历id
     */
    @Override
    public void saveResume(Map<String, DynamicObjectCollection> param, Long stdRsmId) {
        logger.info("IResumeService.saveResume.stdRsmId:[{}]", stdRsmId);
        // The main collection is also passed to the dedup step, which reads its sourcevid.
        DynamicObjectCollection rsmCollection = param.get(mainEntryNumber);
        // 分录内重复的经历只保留一行
        redundancyResume(param, rsmCollection);
        // A new history service is built per call for the main entity.
        HisModelService hisModelService = new IHisModelService(mainEntryNumber);
        // A single event is shared by the main entity and all entries, so they are recorded as one
        // change.
        DynamicObject event = EventHelper.getHisEvent(stdRsmId);
        // The main entity is saved before the entry loop below.
        hisModelService.batchSaveHistory(rsmCollection, stdRsmId, event);
        for (Map.Entry<String, DynamicObjectCollection> entry : param.entrySet()) {
            // The main entity is skipped because it was saved above, and null entry collections
            // are skipped as well.
            if (!mainEntryNumber.equals(entry.getKey()) && entry.getValue() != null) {
                hisModelService.batchSaveHistory(entry.getValue(), stdRsmId, event);
            }
        }
        afterSave(param, stdRsmId);
    }

    /**
     * 更新标准简历，生成新版本。没有传入的分录沿用更新前版本的数据；传入的教育、工作、语言经历与原有经历合并去重
     *
     * @param param    实体标识与数据，主实体的数据为 clone 生成的新版本
     * @param stdRsmId 标准简历id
     */
    public void editResume(Map<String, DynamicObjectCollection> param, Long stdRsmId) {
        logger.info("IResumeService.editResume.stdRsmId:[{}],beforeSourceId:[{}]", stdRsmId, beforeSourceId);
        DynamicObjectCollection rsmCollection = param.get(mainEntryNumber);
        // Insertion order is kept, so entries are saved in the order ResumeMapping lists them,
        // followed by any extra entities from param.
        Map<String, DynamicObjectCollection> entryParam = Maps.newLinkedHashMapWithExpectedSize(16);
        for (String entryNumber : ResumeMapping.getRsmEntryNumbers(mainEntryNumber)) {
            DynamicObjectCollection collection = param.get(entryNumber);
            // A missing entry is filled from the version before the update; for example, if only
            // work rows are passed, education and language rows are carried over unchanged.
            entryParam.put(entryNumber, collection == null ? getHadStdRsmCollection(entryNumber, beforeSourceId) : collection);
        }
        for (Map.Entry<String, DynamicObjectCollection> entry : param.entrySet()) {
            if (!mainEntryNumber.equals(entry.getKey()) && entry.getValue() != null) {
                // Entities outside the mapping list are added without replacing any that are
                // already set.
                entryParam.putIfAbsent(entry.getKey(), entry.getValue());
            }
        }
        // The dedup step gets entryParam, so rows loaded from the old version are deduplicated
        // too; the main entity is not in entryParam.
        redundancyResume(entryParam, rsmCollection);
        HisModelService hisModelService = new IHisModelService(mainEntryNumber);
        DynamicObject event = EventHelper.getHisEvent(stdRsmId);
        // The main entity is edited first, then every entry in entryParam under the same event.
        hisModelService.batchEditHistory(rsmCollection, stdRsmId, event);
        for (DynamicObjectCollection collection : entryParam.values()) {
            hisModelService.batchEditHistory(collection, stdRsmId, event);
        }
        // 新版本的id以保存后主实体指向的版本为准，标签从更新前的版本带到新版本
        nextSourceId = ServiceHelperCache.getHrBaseServiceHelper(mainEntryNumber).loadSingle(stdRsmId).getLong("sourcevid");
        // Labels move from the old version id to the new one.
        printIndividualLabel(beforeSourceId, nextSourceId);
        // entryParam is passed, so similar-resume detection sees the full entry set, including
        // carried-over entries.
        afterSave(entryParam, stdRsmId);
    }

    /**
     * 保存后：恢复黑名单或删除状态；查重字段有变化时重新检测疑似简历
     */
    private void afterSave(Map<String, DynamicObjectCollection> param, Long stdRsmId) {
        // The status check runs on every save, before the optional similar-resume check.
        checkResumeStatus(stdRsmId);
        if (isKeyWordChange) {
            // The resume is reloaded after saving, so detection works on stored values.
            DynamicObject stdRsmDy = ServiceHelperCache.getHrBaseServiceHelper(mainEntryNumber).loadSingle(stdRsmId);
            doKeyWordChange(param, stdRsmDy);
        }
    }

    /**
     * 以标准简历及其分录做疑似检测，检测出的疑似关系记录在标准简历的 mid 上
     */
    @Override
    public void rsmCheckDuplicate(DynamicObject stdRsmDy, List<DynamicObjectCollection> entryList) {
        Map<String, DynamicObjectCollection> params = Maps.newHashMapWithExpectedSize(16);
        // The main resume is wrapped in a one-row collection because doCheckSimilar takes entity
        // name to collection.
        DynamicObjectCollection mainCollection = new DynamicObjectCollection(stdRsmDy.getDynamicObjectType(), null);
        mainCollection.add(stdRsmDy);
        params.put(mainEntryNumber, mainCollection);
        for (DynamicObjectCollection collection : entryList) {
            // Null or empty entry collections are left out; each one is keyed by its own entity
            // name.
            if (collection != null && !collection.isEmpty()) {
                params.put(collection.getDynamicObjectType().getName(), collection);
            }
        }
        new IDuplicateService(mainEntryNumber).doCheckSimilar(params);
    }

    /**
     * 直接更新标准简历（该id的这一行）的字段，不生成历史版本
     */
    @Override
    public void updateStdRsmWithNoHistory(Long stdRsmId, Map<String, Object> updateMap) {
        // The row is updated in place, so no new version or history event is created.
        StdRsmServiceHelper.singleUpdateCurrStdRsm(stdRsmId, updateMap);
    }

    /**
     * 查询标准简历当前版本的各分录数据
     *
     * @param stdRsmIds 标准简历id
     * @return 分录实体标识 -> 标准简历id -> 分录数据；每个分录实体都有一项，没有数据时为空Map
     */
    public Map<String, Map<Long, List<DynamicObject>>> getStdRsmList(List<Long> stdRsmIds) {
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper(mainEntryNumber);
        // Only id and sourcevid are loaded, which is all the mapping needs.
        DynamicObject[] stdRsmDys = helper.query("id,sourcevid", new QFilter[]{new QFilter("id", "in", stdRsmIds)});
        // 分录挂在版本id（sourcevid）上
        Map<Long, Long> mapping = Maps.newHashMapWithExpectedSize(stdRsmDys.length);
        for (DynamicObject stdRsmDy : stdRsmDys) {
            // The map goes from version id to resume id; for example, resume 10 with version 55
            // gives 55 → 10. This map is what getEntryDys receives.
            mapping.put(stdRsmDy.getLong("sourcevid"), stdRsmDy.getLong("id"));
        }
        List<String> entryNumbers = ResumeMapping.getRsmEntryNumbers(mainEntryNumber);
        Map<String, Map<Long, List<DynamicObject>>> result = Maps.newHashMapWithExpectedSize(entryNumbers.size());
        for (String entryNumber : entryNumbers) {
            // When no resume is found, every entry entity gets an empty map and no entry query
            // runs.
            result.put(entryNumber, mapping.isEmpty() ? Maps.newHashMapWithExpectedSize(0) : getEntryDys(entryNumber, mapping));
        }
        return result;
    }
}
