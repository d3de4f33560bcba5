// Part of the in-memory store stand-in: queries that return flat rows named by the selected fields
// ("a,b.c,d alias"), base data given by id, sorted ("a desc,b") and cut to a number of rows.
package kd.bos.orm.impl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty.Kind;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public final class FlatQuery {
    private static final Map<String, DynamicObjectType> ROW_TYPES = new ConcurrentHashMap<>();

    private FlatQuery() {
    }

    /** Each selected field as {path, name}. An empty selection selects every field of the entity. */
    public static List<String[]> fields(String entityName, String selectFields) {
        List<String[]> fields = new ArrayList<>();
        if (selectFields == null || selectFields.trim().isEmpty() || "*".equals(selectFields.trim())) {
            EntityMetadataCache.getDataEntityType(entityName).getProperties()
                    .forEach(p -> fields.add(new String[]{p.getName(), p.getName()}));
            return fields;
        }
        for (String field : selectFields.split(",")) {
            String[] words = field.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            String name = words.length == 3 && "as".equalsIgnoreCase(words[1]) ? words[2] : words[words.length - 1];
            fields.add(new String[]{words[0], name});
        }
        return fields;
    }

    public static List<DynamicObject> query(String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
        DataStore store = DataStore.get();
        List<DynamicObject> found = store.find(entityName, filters);
        sort(store, found, orderBy);
        List<String[]> fields = fields(entityName, selectFields);
        DynamicObjectType rowType = rowType(entityName, fields);
        DynamicObjectType entityType = EntityMetadataCache.getDataEntityType(entityName);
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject stored : found) {
            List<List<Object>> values = new ArrayList<>();
            int count = 1;
            for (String[] field : fields) {
                List<Object> fieldValues = store.values(stored, field[0]);
                values.add(fieldValues);
                count = Math.max(count, fieldValues.size());
            }
            for (int r = 0; r < count; r++) {
                DynamicObject row = new DynamicObject(rowType);
                for (int f = 0; f < fields.size(); f++) {
                    List<Object> fieldValues = values.get(f);
                    Object value = fieldValues.size() > r ? fieldValues.get(r) : (fieldValues.size() == 1 ? fieldValues.get(0) : null);
                    row.set(fields.get(f)[1], value == null ? emptyValue(entityType, fields.get(f)[0]) : value);
                }
                row.getDataEntityState().setFromDatabase(true);
                row.getDataEntityState().clearChanges();
                rows.add(row);
                if (top > 0 && rows.size() >= top) {
                    return rows;
                }
            }
        }
        return rows;
    }

    private static Object emptyValue(DynamicObjectType type, String path) {
        DynamicProperty leaf = DataStore.leaf(type, path);
        if (leaf == null) {
            return null;
        }
        Kind kind = leaf.getKind();
        return kind == Kind.BASEDATA || kind == Kind.MULBASEDATA ? Long.valueOf(0L) : leaf.getDefaultValue();
    }

    private static DynamicObjectType rowType(String entityName, List<String[]> fields) {
        StringBuilder key = new StringBuilder(entityName);
        fields.forEach(f -> key.append('|').append(f[1]));
        return ROW_TYPES.computeIfAbsent(key.toString(), k -> {
            DynamicObjectType type = new DynamicObjectType(entityName);
            fields.forEach(f -> type.addProperty(new DynamicProperty(f[1], Kind.ANY)));
            return type;
        });
    }

    /** Sorts stored objects by "field [asc|desc], ..."; empty values first when ascending. */
    public static void sort(DataStore store, List<DynamicObject> objects, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> order = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            Comparator<DynamicObject> next = Comparator.comparing(o -> first(store, o, words[0]), QFilter::compare);
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                next = next.reversed();
            }
            order = order == null ? next : order.thenComparing(next);
        }
        if (order != null) {
            objects.sort(order);
        }
    }

    private static Object first(DataStore store, DynamicObject object, String path) {
        List<Object> values = store.values(object, path);
        return values.isEmpty() ? null : values.get(0);
    }
}
