// Stand-in for the host platform's save service: runs save operations through the operation service.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public class SaveServiceHelper {
    /** Runs the operation through the operation service (registered handler, else the built-in on the store). */
    public static OperationResult saveOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        return OperationServiceHelper.executeOperate(operationKey, entityNumber, dataEntities, option);
    }
}
