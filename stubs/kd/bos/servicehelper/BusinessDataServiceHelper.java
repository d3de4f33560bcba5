// Stand-in for the host platform's business data service: whole objects from the store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.impl.DataStore;
import kd.bos.orm.impl.FlatQuery;
import kd.bos.orm.query.QFilter;

/**
 * Both loads here ignore selectFields and return whole stored objects, where the platform loads
 * only the selected fields.
 */
public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectFields) {
        return DataStore.get().load(entityName, pk);
    }

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        DataStore store = DataStore.get();
        List<DynamicObject> found = store.find(entityName, filters);
        FlatQuery.sort(store, found, orderBy);
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject stored : found) {
            result.add(store.load(entityName, stored.getPkValue()));
        }
        return result.toArray(new DynamicObject[0]);
    }
}
