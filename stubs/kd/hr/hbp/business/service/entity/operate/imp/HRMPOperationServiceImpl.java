// Stand-in for the HR platform's operation service of one entity: runs operations through the operation service.
package kd.hr.hbp.business.service.entity.operate.imp;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class HRMPOperationServiceImpl {
    private final String entityNumber;

    public HRMPOperationServiceImpl(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public OperationResult invokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        return OperationServiceHelper.executeOperate(operationKey, entityNumber, dataEntities, option);
    }
}
