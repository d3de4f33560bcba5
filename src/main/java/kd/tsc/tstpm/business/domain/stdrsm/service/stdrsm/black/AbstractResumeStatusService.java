/*
 * Moves standard resume records between data statuses in the entity that entryNumber names, and
 * leaves the choice of statuses and the side effects to subclasses. Callers must set entryNumber
 * first, because every query gets its HRBaseServiceHelper from it. The batch change and batch
 * recover methods follow one flow: a before hook, a load of current-version rows by mid limited to
 * the subclass's statuses, field updates, a save, then an after hook that receives the saved
 * array. The dataStatusEnum field, set by a subclass before hook, decides whether the deletion
 * time is stamped or cleared.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.black;

import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tstpm.business.domain.stdrsm.helper.BlacklistDataHelper;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.ResumeStatusService;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.StdRsmOpRecordService;

public abstract class AbstractResumeStatusService implements ResumeStatusService {

    protected final Log logger = LogFactory.getLog (ResumeStatusService.class);

    /**
     * Shared record service that subclass after hooks use to log an operation for the saved rows.
     */
    protected StdRsmOpRecordService rsmOpRecordService = StdRsmOpRecordService.getInstance ();

    protected String entryNumber;

    /**
     * Null until a subclass before hook sets it; only DELETED changes behaviour here, stamping
     * deltime on change and clearing it on recover.
     */
    protected ResumeHisDataStatusEnum dataStatusEnum;

    /**
     * Filled only by setDuplicates and never cleared in this class, so repeated calls on one
     * instance keep adding entries, repeated values included.
     */
    protected List<String> duplicates = Lists.newArrayListWithExpectedSize (16);

    @Override
    public void setDuplicates(String... entryNumber) {
        duplicates.addAll (Arrays.asList (entryNumber));
    }
    @Override
    public void setEntryNumber(String entryNumber) {
        this.entryNumber = entryNumber;
    }

    @Override
    public void changeResumeStatus(Long mid) {
        // Unlike the batch methods, this looks the row up by its own id rather than by mid, with
        // no version or status filter, and it reads every field so the update writes a full
        // object.
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper (entryNumber);
        QFilter filter = new QFilter ("id", "=", mid);
        DynamicObject dy = helper.generateEmptyDynamicObject ();
        String queryFields = HRDynamicObjectUtils.getQueryFields (dy);
        DynamicObject rsmDy = helper.queryOne (queryFields, new QFilter[]{filter});
        ResumeHisDataStatusEnum statusEnum = getRecoverStatusEnum ();
        rsmDy.set ("datastatus", statusEnum.getStatus ());
        // This reads back the value just set, so the branch depends only on getRecoverStatusEnum:
        // a subclass returning BLACK_LIST copies the blacklist details, and one returning DELETED
        // skips them.
        String dataStatus = rsmDy.getString ("datastatus");
        if(ResumeHisDataStatusEnum.BLACK_LIST.getStatus ().equals (dataStatus)){
            DynamicObject blackListDy = BlacklistDataHelper.loadSingle (mid);
            rsmDy.set ("addsource", blackListDy.get ("addsource"));
            rsmDy.set ("blareason", blackListDy.get ("blareason"));
            rsmDy.set ("blatime", blackListDy.get ("createtime"));
        }
        helper.update (new DynamicObject[]{rsmDy});
    }
    @Override
    public void batchChangeResumeStatus(List<Long> rsmList, Map<String, Object> effectField) {
        logger.info ("ResumeStatusService.batchChangeResumeStatus.effectField:[{}]", effectField);
        // The before hook runs ahead of the load so a subclass can set dataStatusEnum before the
        // loop reads it.
        beforeStatusChangeResume (rsmList, effectField);
        // Ids whose current version is in none of the change statuses are skipped without notice,
        // and this method writes no datastatus itself, so a new status is applied only if
        // effectField carries it.
        DynamicObject[] rsmDys = getCurrentVersionRsmDys (rsmList, getChangeStatus ());
        for (DynamicObject rsmDy : rsmDys) {
            if (!effectField.isEmpty ()) {
                effectField.forEach (rsmDy::set);
            }
            if (ResumeHisDataStatusEnum.DELETED.equals (dataStatusEnum)) {
                // 添加删除时间标记
                rsmDy.set ("deltime", HRDateTimeUtils.localDateTime2Date (LocalDateTime.now ()));
            }
            rsmDy.set ("modifier", RequestContext.get ().getCurrUserId ());
        }
        HRBaseServiceHelper serviceHelper = ServiceHelperCache.getHrBaseServiceHelper (entryNumber);
        serviceHelper.save (rsmDys);
        afterStatusChangeResume (rsmDys);
    }
    @Override
    public void batchRecoverResumeStatus(List<Long> rsmList, Map<String, Object> effectField) {
        logger.info ("ResumeStatusService.batchRecoverResumeStatus.effectField:[{}]", effectField);
        // 1. 恢复前的处理
        beforeRecoverResume (rsmList);
        // 2. 服务调用
        ResumeHisDataStatusEnum statusEnum = getRecoverStatusEnum ();
        DynamicObject[] rsmDys = getCurrentVersionRsmDys (rsmList, statusEnum);
        for (DynamicObject rsmDy : rsmDys) {
            // Set before effectField is applied, so an effectField entry for datastatus would
            // override EFFECTING.
            rsmDy.set ("datastatus", ResumeHisDataStatusEnum.EFFECTING.getStatus ());
            if (!effectField.isEmpty ()) {
                effectField.forEach (rsmDy::set);
            }
            // 删除恢复时清空删除时间
            if (ResumeHisDataStatusEnum.DELETED.equals (dataStatusEnum)) {
                rsmDy.set ("deltime", null);
            }
        }
        HRBaseServiceHelper serviceHelper = ServiceHelperCache.getHrBaseServiceHelper (entryNumber);
        serviceHelper.save (rsmDys);
        // 3. 服务调用之后的操作
        afterRecoverResume (rsmDys);
    }

    /**
     * 获取人才状态所有当前版本档案数据
     */
    protected DynamicObject[] getCurrentVersionRsmDys(List<Long> stdRsmIds, ResumeHisDataStatusEnum... statusEnums) {
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper (entryNumber);
        // For example, ids [5, 7] with EFFECTING and BLACK_LIST return only the current-version
        // rows of 5 and 7 that are in either status.
        QFilter filter = new QFilter ("mid", "in", stdRsmIds);
        // 条件：直接查询当前版本档案
        filter.and ("iscurrentversion", "=", "1");
        List<String> status = Arrays.stream (statusEnums).map (ResumeHisDataStatusEnum::getStatus).collect (Collectors.toList ());
        filter.and ("datastatus", "in", status);
        return helper.loadDynamicObjectArray (new QFilter[]{filter});
    }

    /**
     * Statuses a row must have to be picked up by batchChangeResumeStatus.
     */
    protected abstract ResumeHisDataStatusEnum[] getChangeStatus();

    /**
     * Status a row must have to be recovered; changeResumeStatus also writes it as the new status.
     */
    protected abstract ResumeHisDataStatusEnum getRecoverStatusEnum();


    ///////////////////////////////////////  回调函数  /////////////////////////////////////

    /**
     * 修改状态：回调函数：用于修改状态前的一些数据处理,例如：数据校验等等
     */
    void beforeStatusChangeResume(List<Long> stdRsmIds, Map<String, Object> effectField) {
    }

    /**
     * 修改状态：回调函数：用于修改状态后的一些业务处理,例如：系统日志，业务日志等等
     */
    void afterStatusChangeResume(DynamicObject[] rsmDys) {
    }

    /**
     * 恢复生效：回调函数：用于修改状态前的一些数据处理,例如：数据校验等等
     */
    void beforeRecoverResume(List<Long> stdRsmIds) {
    }

    /**
     * 恢复生效：回调函数：用于修改状态后的一些业务处理,例如：系统日志，业务日志等等
     */
    void afterRecoverResume(DynamicObject[] rsmDys) {
    }
}
