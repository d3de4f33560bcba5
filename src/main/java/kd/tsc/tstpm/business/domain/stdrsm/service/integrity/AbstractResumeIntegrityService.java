/*
 * Scores how complete a resume is by summing per-module weights. The id-based entry point loads
 * the main record and each configured entry entity's rows for that resume. It hands a map of
 * entity number to records to the map-based method, which groups the weight config by resume
 * entity number and asks the strategy for each entity to score its records. Call
 * setMainEntryNumber, and optionally setEntryNumberList, before scoring by id.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.integrity;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.org.utils.DynamicObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tstpm.business.domain.stdrsm.service.integrity.factory.IntegrityFactory;

/**
 * 简历完整度计算抽象类
 */
public abstract class AbstractResumeIntegrityService implements ResumeIntegrityService {

    // 主实体编码
    protected String mainEntryNumber;

    // 分录实体编码列表
    protected List<String> entryNumberList;

    /**
     * The total is a plain sum over the entries of param, so an entity absent from the map adds
     * nothing; module weights 20, 30 and 0 give 50.
     */
    @Override
    public int calculateResumeIntegrity(Map<String, DynamicObjectCollection> param) {
        // 获取模块和权重配置信息
        Map<String, List<DynamicObject>> weightConfig = getWeightConfig();
        // 记录模块权重结果
        List<Integer> weightResult = Lists.newArrayListWithCapacity(weightConfig.size());
        // 计算各模块的权重
        for (Map.Entry<String, DynamicObjectCollection> entry : param.entrySet()) {
            String entryNumber = entry.getKey();
            DynamicObjectCollection collection = entry.getValue();
            // The mapped number serves both as the config key and to pick the weight strategy.
            String stdRsmEntryNumber = getEntryNumber(entryNumber);
            List<DynamicObject> list = weightConfig.get(stdRsmEntryNumber);
            int weight = IntegrityFactory.getResumeWeight(stdRsmEntryNumber).integrityResume(collection, list);
            weightResult.add(weight);
        }
        // 返回计算结果
        return weightResult.stream().mapToInt(Integer::intValue).sum();
    }

    @Override
    public void setMainEntryNumber(String entryNumber) {
        this.mainEntryNumber = entryNumber;
    }

    @Override
    public void setEntryNumberList(List<String> entryNumberList) {
        this.entryNumberList = entryNumberList;
    }

    /**
     * Returns 0 when mainEntryNumber is empty. When entryNumberList is null only the main record
     * is scored.
     */
    @Override
    public int calculateResumeIntegrity(Long resumeId) {
        // 构建数据
        Map<String, DynamicObjectCollection> param = Maps.newHashMapWithExpectedSize(16);
        if (HRStringUtils.isEmpty(mainEntryNumber)) {
            return 0;
        }
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper(mainEntryNumber);
        DynamicObject mainEntry = helper.queryOne(resumeId);

        DynamicObjectCollection mainDyCollection = new DynamicObjectCollection(mainEntry.getDynamicObjectType(), null);
        mainDyCollection.add(mainEntry);
        param.put(mainEntryNumber, mainDyCollection);

        if (entryNumberList == null) {
            return calculateResumeIntegrity(param);
        }
        for (String entryNumber : entryNumberList) {
            // Every entry entity uses the same resume filter; an entity with no rows is left out
            // of the map and contributes no weight.
            QFilter filter = getEntryNumberQFilter(resumeId);
            HRBaseServiceHelper entryNumberHelper = ServiceHelperCache.getHrBaseServiceHelper(entryNumber);
            DynamicObject[] dys = entryNumberHelper.loadDynamicObjectArray(new QFilter[]{filter});
            if (dys.length > 0) {
                DynamicObjectCollection collection = getStdRsmCollection(dys, entryNumber);
                param.put(entryNumber, collection);
            }
        }

        return calculateResumeIntegrity(param);
    }

    /**
     * Rebuilds each loaded row as a new object of the entry entity's main type, copied through
     * DynamicObjectUtils with a set naming id, and gathers them in one collection.
     */
    private static DynamicObjectCollection getStdRsmCollection(DynamicObject[] dys, String entryNumber) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entryNumber);
        DynamicObjectCollection result = new DynamicObjectCollection(entityType, null);

        Set<String> set = ImmutableSet.of("id");
        for (DynamicObject dy : dys) {
            DynamicObject stdEntryDy = new DynamicObject(entityType);
            DynamicObjectUtils.copy(dy, stdEntryDy, set);
            result.add(stdEntryDy);
        }
        return result;
    }

    /**
     * 根据简历实体获取权重配置信息，分类为Map bos_entitydesign resume.number
     */
    protected Map<String, List<DynamicObject>> getWeightConfig() {
        Map<String, List<DynamicObject>> result = Maps.newHashMapWithExpectedSize(16);
        // 获取权重数据
        DynamicObject[] dys = getResumeWeightConfig();
        for (DynamicObject dy : dys) {
            String entryNumber = dy.getString("resume.number");
            // put stores the fetched or new list either way, so rows sharing a resume number end
            // up in one list in query order.
            List<DynamicObject> list = result.getOrDefault(entryNumber, Lists.newArrayListWithCapacity(16));
            list.add(dy);
            result.put(entryNumber, list);
        }
        return result;
    }

    /**
     * The empty filter array applies no condition, so every config row is read, with only the
     * fields the grouping and strategies use.
     */
    protected DynamicObject[] getResumeWeightConfig() {
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tstpm_rsmintegrity");
        String selectFields = "resume.number,weight,properties,modular";
        return helper.queryOriginalArray(selectFields, new QFilter[0]);
    }

    /**
     * Maps a key of the scoring map to the resume entity number used for config lookup.
     */
    protected abstract String getEntryNumber(String entryNumber);

    /**
     * Builds the filter that selects an entry entity's rows belonging to the given resume.
     */
    protected abstract QFilter getEntryNumberQFilter(Long resumeId);
}
