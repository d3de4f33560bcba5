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
import kd.bos.orm.query.QFilter;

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
        return executeBuiltIn(operationKey, entityNumber, dataEntities);
    }

    /** The platform's own part of the operation, without the handler registered for it: a handler calls it to save. */
    public static OperationResult executeBuiltIn(String operationKey, String entityNumber, DynamicObject[] dataEntities) {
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

    /**
     * As the platform's save of a tree entity: the node's long number is its parent's and its own number, and those
     * of its descendants follow it when it moves; the node, its parent and the parent it left are leaves when no node
     * is under them.
     */
    private static void keepTree(DataStore store, DynamicObject node, DynamicObject old) {
        String entity = node.getDataEntityType().getName();
        DynamicObject parent = store.load(entity, node.getLong("parent_id"));
        String from = old == null ? null : old.getString("longnumber");
        String to = (parent == null ? "" : parent.getString("longnumber") + ".") + node.getString("number");
        for (DynamicObject row : store.load(entity, (QFilter[]) null)) {
            if (from != null && !from.equals(to) && row.getString("longnumber").startsWith(from + ".")) {
                row.set("longnumber", to + row.getString("longnumber").substring(from.length()));
                store.save(row);
            }
        }
        node.set("longnumber", to);
        for (DynamicObject treeNode : new DynamicObject[]{node, parent, old == null ? null : store.load(entity, old.getLong("parent_id"))}) {
            if (treeNode != null) {
                treeNode.set("isleaf", store.find(entity, new QFilter("parent", "=", treeNode.getPkValue()).toArray()).isEmpty());
                store.save(treeNode);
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
                    boolean tree = dataEntity.containsProperty("parent") && dataEntity.containsProperty("isleaf")
                            && dataEntity.containsProperty("longnumber");
                    DynamicObject old = tree ? store.load(entityNumber, pk) : null;
                    store.save(dataEntity);
                    pk = dataEntity.getPkValue();
                    if (tree) {
                        keepTree(store, dataEntity, old);
                    }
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
