// Stand-in for the module's save operation of reserve records (its validator plugin is not in this repository): a candidate is reserved once per pool.
package kd.tsc.tstpm.opplugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.orm.impl.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationHandler;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Saves each record whose candidate is not yet in its pool; the others are reported by their ids. */
public class ReserveRecordSaveOp implements OperationHandler {

    @Override
    public OperationResult execute(String operationKey, String entityNumber, DynamicObject[] dataEntities,
                                   OperateOption option, IFormView view) {
        OperationResult result = new OperationResult();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        for (DynamicObject reserve : dataEntities) {
            QFilter filter = new QFilter("talentpool", "=", reserve.getLong("talentpool_id"));
            filter.and("stdrsm", "=", reserve.getLong("stdrsm_id"));
            filter.and("id", "!=", reserve.getLong("id"));
            if (helper.isExists(filter)) {
                result.getValidateResult().addError(reserve.getPkValue(), ResManager.loadKDString(
                        "候选人已储备在该人才库下，不允许重复储备。", "ReserveRecordSaveOp_0", "tsc-tstpm-opplugin"));
                continue;
            }
            DataStore.get().save(reserve);
            result.getSuccessPkIds().add(reserve.getPkValue());
        }
        if (result.getValidateResult().errorSize() > 0) {
            result.setSuccess(false);
            result.setMessage(String.join("\n", result.getValidateResult().getMessages()));
        }
        return result;
    }
}
