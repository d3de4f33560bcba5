// Stand-in for the host platform's database: one in-memory table per entity, id to a stored copy.
// Stored copies are never handed out: saves copy in (base data as ids), loads copy out.
// Entities whose schema names the same table share its rows, each reading them with its own fields.
package kd.bos.orm.impl;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty.Kind;
import kd.bos.db.tx.TX;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public final class DataStore {
    private static final DataStore INSTANCE = new DataStore();
    private static final Pattern SELECT = Pattern.compile(
            "^\\(?\\s*select\\s+(\\w+)\\s+from\\s+(\\w+)(?:\\s+where\\s+(.*?))?\\s*\\)?\\s*$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern CONDITION = Pattern.compile(
            "^(\\w+)\\s*(=|<>|!=|>=|<=|>|<|not\\s+in|in)\\s*(.+)$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** Rows are kept in the order of their keys, as a table's primary key orders them: numbers, then texts. */
    private static final Comparator<Object> KEY_ORDER = (a, b) -> a instanceof Long && b instanceof Long ? Long.compare((Long) a, (Long) b)
            : a instanceof Long ? -1 : b instanceof Long ? 1 : a.toString().compareTo(b.toString());

    private Map<String, Map<Object, DynamicObject>> tables = new LinkedHashMap<>();
    private final Map<String, String> tableEntities = new HashMap<>();

    private DataStore() {
    }

    public static DataStore get() {
        return INSTANCE;
    }

    private Map<Object, DynamicObject> table(String entityName) {
        return tables.computeIfAbsent(tableName(entityName), key -> new TreeMap<>(KEY_ORDER));
    }

    private String tableName(String entityName) {
        String tableName = EntityMetadataCache.exists(entityName) ? EntityMetadataCache.getDataEntityType(entityName).getTableName() : null;
        String name = tableName == null ? entityName : tableName.toLowerCase(Locale.ROOT);
        if (tableName != null) {
            tableEntities.putIfAbsent(name, entityName);
        }
        return name;
    }

    /** The stored row as the entity sees it: itself, or (from a shared table) the entity's fields of it. */
    private static DynamicObject as(DynamicObject stored, String entityName) {
        if (stored == null || stored.getDataEntityType().getName().equals(entityName)) {
            return stored;
        }
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        DynamicObject row = new DynamicObject(type);
        for (IDataEntityProperty p : type.getProperties()) {
            if (stored.getDataEntityType().getProperty(p.getName()) != null && stored.getRawValue(p.getName()) != null) {
                row.set(p.getName(), stored.getRawValue(p.getName()));
            }
        }
        row.getDataEntityState().setFromDatabase(true);
        row.getDataEntityState().clearChanges();
        return row;
    }

    private static Object key(Object pk) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        if (pk instanceof String && ((String) pk).trim().matches("-?\\d+")) {
            return Long.valueOf(((String) pk).trim());
        }
        return pk;
    }

    /** Saves the object, giving it and its entry rows an id where they have none. */
    public synchronized void save(DynamicObject object) {
        String entityName = object.getDataEntityType().getName();
        EntityMetadataCache.getDataEntityType(entityName);
        assignIds(object);
        Map<Object, DynamicObject> table = table(entityName);
        DynamicObject row = copy(object, true);
        DynamicObject old = table.get(key(object.getPkValue()));
        if (old != null && !old.getDataEntityType().getName().equals(entityName)
                && !covers(row.getDataEntityType(), old.getDataEntityType())) {
            // an entity of a shared table writes its fields and keeps the others of the row: the row
            // then has the fields of both (a table has the columns of all its entities)
            DynamicObjectType type = old.getDataEntityType();
            if (!covers(type, row.getDataEntityType())) {
                type = new DynamicObjectType(tableName(entityName));
                for (IDataEntityProperty p : row.getDataEntityType().getProperties()) {
                    type.addProperty((DynamicProperty) p);
                }
                for (IDataEntityProperty p : old.getDataEntityType().getProperties()) {
                    type.addProperty((DynamicProperty) p);
                }
            }
            DynamicObject merged = new DynamicObject(type);
            for (IDataEntityProperty p : type.getProperties()) {
                DynamicObject from = row.getDataEntityType().getProperty(p.getName()) != null ? row : old;
                if (from.getRawValue(p.getName()) != null) {
                    merged.set(p.getName(), from.getRawValue(p.getName()));
                }
            }
            row = merged;
        }
        TX.recordChange(tableName(entityName), key(object.getPkValue()), old);
        table.put(key(object.getPkValue()), row);
        // saving keeps the object's business changes: callers read them after a save (an update's key-field record)
        object.getDataEntityState().setFromDatabase(true);
    }

    /** Whether the type has a property of each name the other has. */
    private static boolean covers(DynamicObjectType type, DynamicObjectType other) {
        return other.getProperties().stream().allMatch(p -> type.getProperty(p.getName()) != null);
    }

    private static void assignIds(DynamicObject object) {
        if (object.getLong("id") == 0L) {
            object.set("id", ID.genLongId());
        }
        for (IDataEntityProperty p : object.getDataEntityType().getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            if (property.getKind() == Kind.ENTRY && object.getRawValue(property.getName()) != null) {
                for (DynamicObject row : object.getDynamicObjectCollection(property.getName())) {
                    assignIds(row);
                }
            }
        }
    }

    /** A copy of the object; for the store, base data are kept as ids. */
    private static DynamicObject copy(DynamicObject source, boolean forStore) {
        DynamicObjectType type = source.getDataEntityType();
        DynamicObject target = new DynamicObject(type);
        for (IDataEntityProperty p : type.getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            String name = property.getName();
            Object raw = source.getRawValue(name);
            if (raw == null) {
                continue;
            }
            if (property.isCollection()) {
                List<DynamicObject> rows = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) raw) {
                    rows.add(copy(row, forStore));
                }
                target.set(name, rows);
            } else if (forStore && raw instanceof DynamicObject) {
                target.set(name, ((DynamicObject) raw).getPkValue());
            } else if (!forStore && raw instanceof Date) {
                // dates read back from the database are timestamps
                target.set(name, new Timestamp(((Date) raw).getTime()));
            } else {
                target.set(name, raw);
            }
        }
        target.getDataEntityState().setFromDatabase(true);
        target.getDataEntityState().clearChanges();
        return target;
    }

    public synchronized DynamicObject load(String entityName, Object pk) {
        DynamicObject stored = as(table(entityName).get(key(pk)), entityName);
        return stored == null ? null : copy(stored, false);
    }

    /** Loads every stored object of the entity that meets the filters, in storage order. */
    public synchronized List<DynamicObject> load(String entityName, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject stored : find(entityName, filters)) {
            result.add(copy(stored, false));
        }
        return result;
    }

    /** The stored objects themselves that meet the filters; callers must not change them. */
    public synchronized List<DynamicObject> find(String entityName, QFilter[] filters) {
        EntityMetadataCache.getDataEntityType(entityName);
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : new ArrayList<>(table(entityName).values())) {
            DynamicObject stored = as(row, entityName);
            if (QFilter.testAll(filters, stored)) {
                result.add(stored);
            }
        }
        return result;
    }

    public synchronized boolean delete(String entityName, Object pk) {
        DynamicObject old = table(entityName).remove(key(pk));
        if (old != null) {
            TX.recordChange(tableName(entityName), key(pk), old);
        }
        return old != null;
    }

    /** Puts back the rows a rolled-back transaction changed: each table's rows by key, null for a row it added. */
    public synchronized void undo(Map<String, Map<Object, DynamicObject>> before) {
        before.forEach((name, rows) -> rows.forEach((key, row) -> {
            Map<Object, DynamicObject> table = tables.computeIfAbsent(name, k -> new TreeMap<>(KEY_ORDER));
            if (row == null) {
                table.remove(key);
            } else {
                table.put(key, row);
            }
        }));
    }

    /** Empties the store. */
    public synchronized void clear() {
        tables = new LinkedHashMap<>();
    }

    /**
     * The values a dotted path reaches from a stored object: base data by id, through references
     * and rows of entries and multi base data (one value per row; null where a reference is empty).
     */
    public synchronized List<Object> values(DynamicObject stored, String path) {
        List<Object> out = new ArrayList<>();
        walk(stored, path.split("\\."), 0, out);
        return out;
    }

    private void walk(DynamicObject object, String[] segments, int index, List<Object> out) {
        String name = segments[index];
        boolean last = index == segments.length - 1;
        DynamicProperty property = object.getDataEntityType().getProperty(name);
        if (property == null && name.endsWith("_id")) {
            DynamicProperty ref = object.getDataEntityType().getProperty(name.substring(0, name.length() - 3));
            if (ref != null && ref.getKind() == Kind.BASEDATA && last) {
                Object id = id(object.getRawValue(ref.getName()));
                out.add(id == null ? Long.valueOf(0L) : id);
                return;
            }
        }
        if (property == null) {
            throw new IllegalArgumentException("entity " + object.getDataEntityType().getName() + " has no property " + name);
        }
        Object raw = object.getRawValue(name);
        switch (property.getKind()) {
            case BASEDATA:
                Object id = id(raw);
                if (last) {
                    // an empty reference is stored as 0, as in a table
                    out.add(id == null ? Long.valueOf(0L) : id);
                } else if (id == null) {
                    out.add(null);
                } else {
                    DynamicObject ref = as(table(property.getRefEntity()).get(key(id)), property.getRefEntity());
                    if (ref == null) {
                        out.add(null);
                    } else {
                        walk(ref, segments, index + 1, out);
                    }
                }
                return;
            case MULBASEDATA:
            case ENTRY:
                Collection<DynamicObject> rows = raw == null ? Collections.emptyList() : (DynamicObjectCollection) raw;
                if (rows.isEmpty()) {
                    out.add(null);
                    return;
                }
                for (DynamicObject row : rows) {
                    if (property.getKind() == Kind.ENTRY && last) {
                        out.add(row);
                    } else if (property.getKind() == Kind.ENTRY || (!last && segments[index + 1].startsWith("fbasedataid"))) {
                        walk(row, segments, index + 1, out);
                    } else {
                        String[] rest = segments.clone();
                        rest[index] = "fbasedataid";
                        walk(row, rest, index, out);
                    }
                }
                return;
            default:
                if (!last) {
                    throw new IllegalArgumentException("property " + name + " of " + object.getDataEntityType().getName() + " has no fields");
                }
                out.add(object.get(name));
        }
    }

    private static Object id(Object raw) {
        if (raw instanceof DynamicObject) {
            raw = ((DynamicObject) raw).getPkValue();
        }
        return raw == null || Long.valueOf(0L).equals(raw) ? null : raw;
    }

    /** The property a dotted path ends at, found through the schema. */
    public static DynamicProperty leaf(DynamicObjectType type, String path) {
        String[] segments = path.split("\\.");
        DynamicProperty property = null;
        for (int i = 0; i < segments.length; i++) {
            property = type.getProperty(segments[i]);
            if (property == null) {
                return null;
            }
            if (i < segments.length - 1) {
                if (property.getKind() == Kind.ENTRY) {
                    type = property.getItemType();
                } else if (property.getRefEntity() != null) {
                    type = EntityMetadataCache.getDataEntityType(property.getRefEntity());
                } else {
                    return null;
                }
            }
        }
        return property;
    }

    /**
     * Runs given SQL of the form "(select col from table where col in (...) and col = 'x')" and
     * returns the selected column's values. Tables and columns are those the schema names.
     */
    public synchronized Set<Object> select(String sql) {
        Matcher m = SELECT.matcher(sql.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("unsupported SQL: " + sql);
        }
        String entityName = entityOfTable(m.group(2));
        Set<Object> result = new LinkedHashSet<>();
        if (entityName == null) {
            return result;
        }
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        List<QFilter> filters = new ArrayList<>();
        if (m.group(3) != null) {
            for (String condition : m.group(3).split("(?i)\\s+and\\s+")) {
                Matcher c = CONDITION.matcher(condition.trim());
                if (!c.matches()) {
                    throw new IllegalArgumentException("unsupported condition: " + condition);
                }
                filters.add(new QFilter(column(type, c.group(1)).getName(), c.group(2).replaceAll("\\s+", " "), literal(c.group(3).trim())));
            }
        }
        String selected = column(type, m.group(1)).getName();
        for (DynamicObject stored : find(entityName, filters.toArray(new QFilter[0]))) {
            result.addAll(values(stored, selected));
        }
        result.remove(null);
        return result;
    }

    private String entityOfTable(String table) {
        String name = table.toLowerCase(Locale.ROOT);
        return tables.containsKey(name) ? tableEntities.get(name) : null;
    }

    private static DynamicProperty column(DynamicObjectType type, String column) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (((DynamicProperty) p).getColumn().equalsIgnoreCase(column)) {
                return (DynamicProperty) p;
            }
        }
        throw new IllegalArgumentException("table of " + type.getName() + " has no column " + column);
    }

    private static Object literal(String text) {
        if (text.startsWith("(") && text.endsWith(")")) {
            List<Object> list = new ArrayList<>();
            for (String item : text.substring(1, text.length() - 1).split(",")) {
                if (!item.trim().isEmpty()) {
                    list.add(literal(item.trim()));
                }
            }
            return list;
        }
        if (text.startsWith("'") && text.endsWith("'")) {
            return text.substring(1, text.length() - 1);
        }
        return text.toLowerCase(Locale.ROOT).equals("null") ? null : text;
    }
}
