/*
 * Base resume service whose state describes a single incoming resume record and is filled by init.
 * init reads the entity name, the blacklist and deleted flags from datastatus, the source and new
 * version ids, and whether the duplicate-check key fields changed. Subclasses then use the
 * helpers: checkResumeStatus applies the delete or blacklist status change, and doKeyWordChange
 * clears similarity data before running rsmCheckDuplicate on the entity collections named in
 * duplicateEntry. Other helpers load entity rows for a standard resume, clone a record under a new
 * id, dispatch redundancy services per entity, and copy labels between versions. init has to run
 * before the helpers that read this state, and setDuplicateEntry has to run before
 * doKeyWordChange.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.resume;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.tsc.tsrbd.business.domain.label.service.LabelBO;
import kd.tsc.tsrbd.business.domain.label.service.LabelTagObjServiceHelper;
import kd.tsc.tsrbd.common.constants.label.LabelObjTypeMapperConstants;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tstpm.business.domain.stdrsm.enums.RsmBizEnum;
import kd.tsc.tstpm.business.domain.stdrsm.factory.RedundancyFactory;
import kd.tsc.tstpm.business.domain.stdrsm.helper.SimilarServiceHelper;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.ResumeService;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.ResumeStatusService;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.StdRsmRedundancyService;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.black.IBlackListService;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.black.IDeleteService;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.StdRsmOpRecordService;
import kd.tsc.tstpm.common.utils.ResumeDyUtil;

public abstract class AbstractResumeService implements ResumeService {

    protected final Log logger = LogFactory.getLog(AbstractResumeService.class);
    /**
     * 操作日志
     */
    protected StdRsmOpRecordService rsmOpRecordService = StdRsmOpRecordService.getInstance();
    /**
     * 主实体
     */
    protected String mainEntryNumber;
    /**
     * 是否黑名单
     */
    protected boolean isBlackList;
    /**
     * 是否删除简历
     */
    protected boolean isDelete;
    /**
     * 数据合并之前版本id
     */
    protected Long beforeSourceId;
    /**
     * 数据合并之后版本id
     */
    protected Long nextSourceId;
    /**
     * 重复实体列表(后期能重复的)
     */
    protected List<String> duplicateEntry;
    /**
     * 重复字段是否改变
     */
    protected boolean isKeyWordChange;

    @Override
    public void setDuplicateEntry(String... entryNumber) {
        // Stores a fixed-size list backed by the varargs array; contains() in doKeyWordChange is
        // the only read here.
        duplicateEntry = Arrays.asList(entryNumber);
    }

    public void setMainEntryNumber(String mainEntryNumber) {
        this.mainEntryNumber = mainEntryNumber;
    }

    /**
     * Expects dy to carry datastatus, sourcevid, id and mid. All six state fields are overwritten,
     * so one instance reflects only the last record passed in.
     */
    @Override
    public void init(DynamicObject dy) {
        setMainEntryNumber(dy.getDataEntityType().getName());
        // 黑名单逻辑
        String dataStatus = dy.getString("datastatus");
        isBlackList = ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(dataStatus);
        isDelete = EnumHisDataVersionStatus.DELETED.getStatus().equals(dataStatus);
        // 数据合并逻辑
        beforeSourceId = dy.getLong("sourcevid");
        nextSourceId = dy.getLong("id");
        long mid = dy.getLong("mid");
        // The cast needs the returned value to be a Boolean; any other type throws
        // ClassCastException, and a null throws NullPointerException when it is unboxed into the
        // boolean field.
        isKeyWordChange = (Boolean) RsmBizEnum.RESUME_DUPLICATE.getChangeFieldValues(dy, mid);
    }

    /**
     * Loads every row of the entity whose stdrsm equals stdRsmId and copies only the id into fresh
     * objects of the main entity type. With no matching rows the result is an empty collection
     * with no parent.
     */
    protected DynamicObjectCollection getHadStdRsmCollection(String entryNumber, Long stdRsmId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entryNumber);
        QFilter filter = new QFilter("stdrsm", "=", stdRsmId);
        DynamicObject[] entryDys = serviceHelper.loadDynamicObjectArray(new QFilter[]{filter});
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entryNumber);
        DynamicObjectCollection collection = new DynamicObjectCollection(entityType, null);
        Set<String> set = ImmutableSet.of("id");
        if (entryDys.length > 0) {
            for (DynamicObject entryDy : entryDys) {
                DynamicObject dy = new DynamicObject(entityType);
                HRDynamicObjectUtils.copy(entryDy, dy, set);
                collection.add(dy);
            }
        }
        return collection;
    }

    /**
     * Unlike the overload above, this one skips rows whose id is in ids and copies every property
     * of each row, not just the id.
     */
    protected DynamicObjectCollection getHadStdRsmCollection(String entryNumber, Long stdRsmId, List<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entryNumber);
        QFilter filter = new QFilter("stdrsm", "=", stdRsmId);
        filter.and("id", "not in", ids);
        DynamicObject[] entryDys = serviceHelper.loadDynamicObjectArray(new QFilter[]{filter});
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entryNumber);
        DynamicObjectCollection collection = new DynamicObjectCollection(entityType, null);
        if (entryDys.length > 0) {
            for (DynamicObject entryDy : entryDys) {
                DynamicObject dy = new DynamicObject(entityType);
                HRDynamicObjectUtils.copy(entryDy, dy);
                collection.add(dy);
            }
        }
        return collection;
    }

    /**
     * Deletion takes precedence: the return means a record that is both deleted and blacklisted
     * goes only through IDeleteService. If neither flag is set, nothing happens.
     */
    protected void checkResumeStatus(Long stdRsmId) {
        if (isDelete) {
            ResumeStatusService service = new IDeleteService();
            service.setEntryNumber(mainEntryNumber);
            service.changeResumeStatus(stdRsmId);
            return;
        }
        if (isBlackList) {
            ResumeStatusService service = new IBlackListService();
            service.setEntryNumber(mainEntryNumber);
            service.changeResumeStatus(stdRsmId);
        }
    }

    /**
     * The id comes from the "mid" field of stdRsmDy. Similarity data is deleted before the
     * duplicate check, so no earlier similarity data remains for the resume. Only the param
     * entries whose key is in duplicateEntry are passed on, and keys outside that list are
     * ignored.
     */
    public void doKeyWordChange(Map<String, DynamicObjectCollection> param, DynamicObject stdRsmDy) {
        long stdRsmId = stdRsmDy.getLong("mid");
        logger.info("ResumeService.saveResume.stdRsmId:[{}]", stdRsmId);
        // 清空相似度
        SimilarServiceHelper.batchDeleteStdRsmSimData(ImmutableList.of(stdRsmId));
        List<DynamicObjectCollection> list = Lists.newArrayListWithCapacity(16);
        param.forEach((key, value) -> {
            if (duplicateEntry.contains(key)) {
                list.add(value);
            }
        });
        logger.info("ResumeService.saveResume.entryList:[{}]", list);
        // 数据查重
        rsmCheckDuplicate(stdRsmDy, list);
    }

    /**
     * Builds a copy typed by the main entity metadata for the same name. Every property not in
     * ResumeDyUtil's ignore set is copied, then id and modifytime are set afterwards, so the copy
     * always gets a newly generated id and the current time, whatever the source held.
     */
    protected DynamicObject getNewDynamicObject(DynamicObject dy) {
        IDataEntityType entityType = dy.getDataEntityType();
        String entryNumber = entityType.getName();
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entryNumber);
        DynamicObject newDy = new DynamicObject(mainEntityType);
        DataEntityPropertyCollection properties = entityType.getProperties();
        Set<String> ignoreSet = ResumeDyUtil.getIgnoreSet();
        for (IDataEntityProperty property : properties) {
            String name = property.getName();
            if (!ignoreSet.contains(name)) {
                newDy.set(name, dy.get(name));
            }
        }
        newDy.set("id", ORM.create().genLongId(entryNumber));
        newDy.set("modifytime", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
        return newDy;
    }

    protected DynamicObjectCollection getDynamicObjectCollection(String entryNumber) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entryNumber);
        return new DynamicObjectCollection(entityType, null);
    }

    /**
     * Each key is an entity name, and RedundancyFactory returns its service. Keys with no service
     * (null) are skipped, and each service receives the same rsmCollection together with that
     * key's collection.
     */
    protected void redundancyResume(Map<String, DynamicObjectCollection> param, DynamicObjectCollection rsmCollection) {
        for (Map.Entry<String, DynamicObjectCollection> entry : param.entrySet()) {
            String key = entry.getKey();
            DynamicObjectCollection collection = entry.getValue();
            StdRsmRedundancyService redundancyService = RedundancyFactory.getInstance(key);
            if (null != redundancyService) {
                redundancyService.redundancy(rsmCollection, collection);
            }
        }
    }

    /**
     * Queries the labels of the earlier version in the current org, drops those whose category is
     * "C", and adds the rest to the latest version. When nothing remains, batchAdd is not called.
     */
    protected void printIndividualLabel(long lastSourceVId, long latestSourceVId) {
        logger.info("ResumeService.printIndividualLabel.lastSourceVId:[{}],latestSourceVId:[{}]", lastSourceVId, latestSourceVId);
        LabelTagObjServiceHelper labelTagObjServiceHelper = new LabelTagObjServiceHelper(LabelObjTypeMapperConstants.tagObjTypeMap.get(LabelTagObjTypeEnum.OUT_STDRSM.getId()));
        List<LabelBO> lastLabelList = labelTagObjServiceHelper.query(LabelTagObjTypeEnum.OUT_STDRSM.getId(), lastSourceVId, RequestContext.get().getOrgId());
        List<LabelBO> lastIndividualLabelList = lastLabelList.stream().filter(labelBO -> !Objects.equals(labelBO.getLabelCategory(), "C")).collect(Collectors.toList());
        if (lastIndividualLabelList.size() > 0) {
            labelTagObjServiceHelper.batchAdd(LabelTagObjTypeEnum.OUT_STDRSM.getId(), ImmutableList.of(latestSourceVId), lastIndividualLabelList);
        }
    }

    /**
     * mapping keys are stdrsm values to load, and each row is grouped under the mapped value. For
     * example, mapping {11→1, 12→1} puts rows whose stdrsm is 11 or 12 into one list under key 1.
     */
    protected Map<Long, List<DynamicObject>> getEntryDys(String entryNumber, Map<Long, Long> mapping) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entryNumber);
        QFilter filter = new QFilter("stdrsm", "in", mapping.keySet());
        DynamicObject[] dys = serviceHelper.loadDynamicObjectArray(new QFilter[]{filter});
        Map<Long, List<DynamicObject>> resultMap = Maps.newHashMapWithExpectedSize(dys.length);
        if (dys.length > 0) {
            for (DynamicObject dy : dys) {
                long vid = dy.getLong("stdrsm");
                Long fid = mapping.get(vid);
                // getOrDefault does not store the new list, so the put below is what registers a
                // list the first time a key appears.
                List<DynamicObject> list = resultMap.getOrDefault(fid, new ArrayList<>(16));
                list.add(dy);
                resultMap.put(fid, list);
            }
        }
        return resultMap;
    }

}
