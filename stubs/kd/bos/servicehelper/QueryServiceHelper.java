// Stand-in for the host platform's query service: flat rows named by the selected fields.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.impl.FlatQuery;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return query(entityName, selectFields, filters, orderBy, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = FlatQuery.query(entityName, selectFields, filters, orderBy, top);
        return new DynamicObjectCollection(rows.isEmpty() ? null : rows.get(0).getDynamicObjectType(), null, rows);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        // algoKey is ignored in this stub; the platform uses it only to label the query, and reads
        // the rows from the database.
        return new DataSet(FlatQuery.query(entityName, selectFields, filters, orderBy, -1));
    }
}
