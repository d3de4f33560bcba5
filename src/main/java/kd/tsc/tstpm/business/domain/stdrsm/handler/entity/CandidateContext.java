/*
 * Holds the data gathered while storing one resume: the main-table record, entry collections keyed
 * by entry number, and two id sets for duplicate and similar resumes. Readers go through the
 * Context getters and writers use the setters. For the entry map and both id sets, the setters add
 * to what is already there instead of replacing it. The getters hand out the live map and sets, so
 * changes a caller makes through them show up in this context.
 */
package kd.tsc.tstpm.business.domain.stdrsm.handler.entity;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;

/**
 * @desc 简历入库的上下文
 */
public class CandidateContext implements Context {

    private static final long serialVersionUID = -3452596428893594645L;
    /**
     * 待入库rsm的数据
     */
    private Map<String, DynamicObjectCollection> entryMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * 待入库rsm主表的数据
     */
    private DynamicObject resumeMainDy;

    /**
     * 待重复RSM
     */
    private Set<Long> duplicateRsm = Sets.newHashSetWithExpectedSize(16);

    /**
     * 相似简历
     */
    private Set<Long> similarIds = Sets.newHashSetWithExpectedSize(16);

    @Override
    public DynamicObject getResumeMainDy() {
        return resumeMainDy;
    }

    @Override
    public Map<String, DynamicObjectCollection> getRsmEntryMap() {
        return entryMap;
    }

    @Override
    public DynamicObjectCollection getDynamicObjectMap(String entryNumber) {
        // Returns null when nothing was stored under this entry number.
        return entryMap.get(entryNumber);
    }

    @Override
    public Set<Long> getSimilarIds() {
        return similarIds;
    }

    @Override
    public Set<Long> getDuplicateRsm() {
        return duplicateRsm;
    }

    /**
     * Adds a single id to the set instead of replacing it; adding the same id again has no effect.
     */
    public void setDuplicateRsm(Long stdRsmId) {
        this.duplicateRsm.add(stdRsmId);
    }

    public void setResumeMainDy(DynamicObject resumeMainDy) {
        this.resumeMainDy = resumeMainDy;
    }

    /**
     * 存储RSM分录的
     *
     * @param entryNumber
     * @param collection
     */
    public void setDyMap(String entryNumber, DynamicObjectCollection collection) {
        // Merges instead of overwriting: rows already stored for the key are appended to the
        // incoming collection, and that collection then becomes the entry. For example, 2 stored
        // rows plus 3 new rows give 5 rows, with the new ones first. The default empty collection
        // is built from entity metadata on every call, even when the key exists.
        DynamicObjectCollection oldCollection = this.entryMap.getOrDefault(entryNumber, new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(entryNumber), null));
        collection.addAll(oldCollection);
        this.entryMap.put(entryNumber, collection);
    }

    /**
     * Accumulates: the given ids are added to the existing set.
     */
    public void setSimilarIds(Set<Long> similarIds) {
        this.similarIds.addAll(similarIds);
    }

}
