// Stand-in for the HR platform's data service of one entity, over the in-memory store. query, queryOne,
// loadSingle and load* give whole objects; queryOriginal* and queryDataSet give flat rows.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.impl.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class HRBaseServiceHelper {
    private String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return generateEmptyDynamicObject(entityName);
    }

    public DynamicObject generateEmptyDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    // whole objects

    public DynamicObject[] query(QFilter[] filters) {
        return query(null, filters, null);
    }

    public DynamicObject[] query(QFilter[] filters, String orderBy) {
        return query(null, filters, orderBy);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return BusinessDataServiceHelper.load(entityName, selectFields, filters, orderBy);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy, int top) {
        DynamicObject[] all = query(selectFields, filters, orderBy);
        return top >= 0 && all.length > top ? Arrays.copyOf(all, top) : all;
    }

    public DynamicObject queryOne(Object pk) {
        return loadSingle(pk);
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        if (pk instanceof QFilter) {
            return queryOne(selectFields, new QFilter[]{(QFilter) pk});
        }
        if (pk instanceof QFilter[]) {
            return queryOne(selectFields, (QFilter[]) pk);
        }
        return loadSingle(pk);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        DynamicObject[] found = query(selectFields, filters);
        return found.length == 0 ? null : found[0];
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters, String orderBy) {
        DynamicObject[] found = query(selectFields, filters, orderBy);
        return found.length == 0 ? null : found[0];
    }

    public DynamicObject loadSingle(Object pk) {
        return pk == null ? null : DataStore.get().load(entityName, pk);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return loadDynamicObject(new QFilter[]{filter});
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        DynamicObject[] found = query(filters);
        return found.length == 0 ? null : found[0];
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters, String orderBy) {
        return query(filters, orderBy);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        List<DynamicObject> found = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject object = loadSingle(pk);
            if (object != null) {
                found.add(object);
            }
        }
        return found.toArray(new DynamicObject[0]);
    }

    public boolean isExists(Object pk) {
        if (pk instanceof QFilter) {
            return isExists((QFilter) pk);
        }
        return loadSingle(pk) != null;
    }

    public boolean isExists(QFilter filter) {
        return !DataStore.get().find(entityName, new QFilter[]{filter}).isEmpty();
    }

    public boolean isExists(QFilter[] filters) {
        return !DataStore.get().find(entityName, filters).isEmpty();
    }

    public int count(QFilter[] filters) {
        return DataStore.get().find(entityName, filters).size();
    }

    // flat rows

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return queryOriginalArray(selectFields, filters, null);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters, String orderBy) {
        return queryOriginalCollection(selectFields, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters, String orderBy, int top) {
        return QueryServiceHelper.query(entityName, selectFields, filters, orderBy, top).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return queryOriginalCollection(selectFields, filters, null);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters, String orderBy) {
        return QueryServiceHelper.query(entityName, selectFields, filters, orderBy);
    }

    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters) {
        return queryDataSet(algoKey, selectFields, filters, null);
    }

    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters, String orderBy) {
        return QueryServiceHelper.queryDataSet(algoKey, entityName, selectFields, filters, orderBy);
    }

    // writes

    public Object[] save(DynamicObject[] objects) {
        Object[] ids = new Object[objects.length];
        for (int i = 0; i < objects.length; i++) {
            ids[i] = saveOne(objects[i]);
        }
        return ids;
    }

    public Object[] save(DynamicObjectCollection objects) {
        return save(objects.toArray(new DynamicObject[0]));
    }

    public Object saveOne(DynamicObject object) {
        DataStore.get().save(object);
        return object.getPkValue();
    }

    public void update(DynamicObject[] objects) {
        save(objects);
    }

    public void updateOne(DynamicObject object) {
        saveOne(object);
    }

    public int delete(Object[] pks) {
        int count = 0;
        for (Object pk : pks) {
            count += deleteOne(pk) ? 1 : 0;
        }
        return count;
    }

    public boolean deleteOne(Object pk) {
        return DataStore.get().delete(entityName, pk);
    }

    public int deleteByFilter(QFilter[] filters) {
        int count = 0;
        for (DynamicObject stored : DataStore.get().find(entityName, filters)) {
            count += deleteOne(stored.getPkValue()) ? 1 : 0;
        }
        return count;
    }
}
