/*
 * Persists a batch of resume records in one of two ways, chosen by whether the batch's entity is
 * the main entity given to the constructor. For the main entity, the records go to the
 * history-version controller as a version change of mainBoId. Any other entity has each record
 * pointed at the main record's source version id and is then saved directly. Both methods log and
 * skip an empty collection.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.history;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * 有效历史模型Service
 */
public class IHisModelService extends AbstractIHisModelService {

    private static final Log logger = LogFactory.getLog(IHisModelService.class);

    /**
     * The entry number fixes which entity goes through the version controller; every other entity
     * is saved as an ordinary record.
     */
    public IHisModelService(String entryNumber) {
        this.mainEntryNumber = entryNumber;
    }

    @Override
    public void batchSaveHistory(DynamicObjectCollection collection, Long mainBoId, DynamicObject event) {
        if (collection.isEmpty()) {
            logger.info("IHisModelService.batchSaveHistory.collection is empty");
            return;
        }
        String entryNumber = collection.getDynamicObjectType().getName();
        logger.info("IHisModelService.batchSaveHistory.entryNumber:[{}]", entryNumber);
        // 主实体使用历史模型
        if (entryNumber.equals(mainEntryNumber)) {
            logger.info("HisModelController.noLineTimeHisVersionChange.start.mainBoId:[{}]", mainBoId);
            HisVersionParamBo hisVersionParamBo = getHisVersionParamBo(collection, mainBoId, event);
            HisModelController.getInstance().noLineTimeHisVersionChange(hisVersionParamBo);
            logger.info("HisModelController.noLineTimeHisVersionChange.end.mainBoId:[{}]", mainBoId);
        } else {
            HRBaseServiceHelper serviceHelper = ServiceHelperCache.getHrBaseServiceHelper(entryNumber);
            // Each record is linked to the source version id of the main record, not to mainBoId
            // itself; getSourceId runs once per record.
            collection.forEach(dy -> dy.set("stdrsm", getSourceId(mainBoId)));
            serviceHelper.save(collection.toArray(new DynamicObject[0]));
        }
    }

    @Override
    public void batchEditHistory(DynamicObjectCollection collection, Long mainBoId, DynamicObject event) {
        if (collection.isEmpty()) {
            logger.info("IHisModelService.batchEditHistory.collection is empty");
            return;
        }
        String entryNumber = collection.getDynamicObjectType().getName();
        logger.info("IHisModelService.batchEditHistory.entryNumber:[{}]", entryNumber);
        // 主实体使用历史模型进行编辑
        if (mainEntryNumber.equals(entryNumber)) {
            // Resetting id and sourcevid to 0 and setting boid to mainBoId detaches each record
            // from its stored identity and ties it to the main business object before the version
            // change.
            collection.forEach(dy -> {
                dy.set("id", 0L);
                dy.set("sourcevid", 0L);
                dy.set("boid", mainBoId);
            });
            HisVersionParamBo hisVersionParamBo = getHisVersionParamBo(collection, mainBoId, event);
            HisModelController.getInstance().noLineTimeHisVersionChange(hisVersionParamBo);
        } else {
            collection.forEach(dy -> dy.set("stdrsm", getSourceId(mainBoId)));
            HRBaseServiceHelper serviceHelper = ServiceHelperCache.getHrBaseServiceHelper(entryNumber);
            serviceHelper.save(collection.toArray(new DynamicObject[0]));
        }
    }
}
