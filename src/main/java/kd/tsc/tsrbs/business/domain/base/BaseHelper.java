/*
 * Wraps create, load, save and update of one object of the entity named by each call. Every call
 * builds a fresh HRBaseServiceHelper for that entity, so nothing is kept between calls.
 */
package kd.tsc.tsrbs.business.domain.base;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Plain data access of one object of a named entity.
 */
public class BaseHelper {

    private BaseHelper() {
    }

    public static DynamicObject createDynamicObject(String entityName) {
        // The returned object is empty and unsaved, so pass it to insert with the same entity name
        // to store it.
        return new HRBaseServiceHelper(entityName).generateEmptyDynamicObject();
    }

    public static void insert(DynamicObject dynamicObject, String entityName) {
        new HRBaseServiceHelper(entityName).saveOne(dynamicObject);
    }

    public static DynamicObject selectById(Long id, String entityName) {
        return new HRBaseServiceHelper(entityName).loadSingle(id);
    }

    public static void update(DynamicObject dynamicObject, String entityName) {
        new HRBaseServiceHelper(entityName).updateOne(dynamicObject);
    }
}
