// Stand-in for the host platform's save service: writes objects to the store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.impl.DataStore;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] objects) {
        Object[] ids = new Object[objects.length];
        for (int i = 0; i < objects.length; i++) {
            DataStore.get().save(objects[i]);
            ids[i] = objects[i].getPkValue();
        }
        return ids;
    }

    public static void update(DynamicObject[] objects) {
        save(objects);
    }

    /** Runs the operation through the operation service (registered handler, else the built-in on the store). */
    public static OperationResult saveOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        return OperationServiceHelper.executeOperate(operationKey, entityNumber, dataEntities, option);
    }
}
