// Stand-in for the host platform's operation service: a handler registered for the entity and key, else the built-ins on the store.
package kd.bos.servicehelper.operation;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.orm.impl.DataStore;

public class OperationServiceHelper {
    private static final Map<String, OperationHandler> HANDLERS = new ConcurrentHashMap<>();

    /** Registers (or replaces) the handler of an operation key on an entity. */
    public static void register(String entityNumber, String operationKey, OperationHandler handler) {
        HANDLERS.put(entityNumber + "#" + operationKey, handler);
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        return executeOperate(operationKey, entityNumber, dataEntities, option, null);
    }

    /**
     * Runs the operation. Built-ins: "save", "customsave", "submit" and "edit" save the objects;
     * "delete" deletes them; "refresh" leaves the data as stored. Any other key without a handler fails.
     * A built-in reports each object it could not do, with the cause, and does the others.
     */
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
                                                 OperateOption option, IFormView view) {
        OperationHandler handler = HANDLERS.get(entityNumber + "#" + operationKey);
        if (handler != null) {
            return handler.execute(operationKey, entityNumber, dataEntities, option, view);
        }
        OperationResult result = new OperationResult();
        switch (operationKey) {
            case "save":
            case "customsave":
            case "submit":
            case "edit":
            case "delete":
                runOnStore(operationKey, entityNumber, dataEntities, result);
                break;
            case "refresh":
                break;
            default:
                result.setSuccess(false);
                result.setMessage(ResManager.loadKDString("实体{0}没有操作{1}。", "OperationServiceHelper_0",
                        "bos-servicehelper", entityNumber, operationKey));
        }
        return result;
    }

    /**
     * As the platform's saving operations do: the creator, modifier (the current user) and the creation and
     * modification times (now), where the entity has those fields and the object leaves them empty.
     */
    private static void stampAudit(DynamicObject dataEntity) {
        Date now = new Date();
        for (String field : new String[]{"createtime", "modifytime"}) {
            if (dataEntity.containsProperty(field) && dataEntity.get(field) == null) {
                dataEntity.set(field, now);
            }
        }
        for (String field : new String[]{"creator", "modifier"}) {
            if (dataEntity.containsProperty(field) && dataEntity.getLong(field) == 0L) {
                dataEntity.set(field, RequestContext.get().getCurrUserId());
            }
        }
    }

    /** Each object on its own: those that fail are reported with their cause, the others are done. */
    private static void runOnStore(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperationResult result) {
        DataStore store = DataStore.get();
        for (DynamicObject dataEntity : dataEntities) {
            Object pk = dataEntity == null ? null : dataEntity.getPkValue();
            try {
                if (dataEntity == null || "delete".equals(operationKey) && !store.delete(entityNumber, pk)) {
                    throw new IllegalArgumentException(ResManager.loadKDString("数据不存在。", "OperationServiceHelper_1",
                            "bos-servicehelper"));
                }
                if (!"delete".equals(operationKey)) {
                    stampAudit(dataEntity);
                    store.save(dataEntity);
                    pk = dataEntity.getPkValue();
                }
                result.getSuccessPkIds().add(pk);
            } catch (RuntimeException e) {
                result.getValidateResult().addError(pk, e.getMessage());
            }
        }
        if (result.getValidateResult().errorSize() > 0) {
            result.setSuccess(false);
            result.setMessage(String.join("\n", result.getValidateResult().getMessages()));
        }
    }
}
