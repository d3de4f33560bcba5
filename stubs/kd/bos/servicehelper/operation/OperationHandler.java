// Stand-in for the host platform's operation plugins: the work of one operation key on one entity.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;

public interface OperationHandler {
    /** Runs the operation; the view is the form it runs on, or null outside a form. */
    OperationResult execute(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option, IFormView view);
}
