/*
 * Shared helpers for the history services. One packs a collection into a version-change parameter
 * that takes effect at once, after stamping each record's modify time. The other loads a main
 * record by id and reads its source version id. Subclasses must set mainEntryNumber before
 * getSourceId runs, because it picks the service helper.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.history;

import java.time.LocalDateTime;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * 有效历史模型抽象类
 */
public abstract class AbstractIHisModelService implements HisModelService {

    /**
     * Entity number of the main record, set by the subclass constructor; a batch's entity name is
     * compared with it to choose the history path.
     */
    protected String mainEntryNumber;

    /**
     * 获取历史模型要保存或更新的数据
     */
    protected HisVersionParamBo getHisVersionParamBo(DynamicObjectCollection collection, Long boId, DynamicObject event) {
        HisVersionParamBo paramBo = new HisVersionParamBo();
        paramBo.setEntityNumber(collection.getDynamicObjectType().getName());
        paramBo.setEventId(event.getLong("id"));
        paramBo.setEffImmediately(true);
        paramBo.setOperateType(EnumHisOperateType.NO_TIME_SAVE_VERSION.getType());
        paramBo.setMainBoId(boId);
        // 更新最后修改日期
        Date updateDate = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        // One timestamp is taken before the loop, so every record in a batch gets the same modify
        // time.
        collection.forEach(dy -> dy.set("modifytime", updateDate));
        paramBo.setHisDyns(collection.toArray(new DynamicObject[0]));
        return paramBo;
    }

    protected Long getSourceId(Long mainBoId) {
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper(mainEntryNumber);
        DynamicObject stdRsmDy = helper.loadSingle(mainBoId);
        return stdRsmDy.getLong("sourcevid");
    }
}
