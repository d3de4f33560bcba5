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

    /**
     * Sorts stored objects by "field [asc|desc], ..."; empty values first when ascending. A term may also be
     * the SQL expression {@code CHARINDEX(needle, haystack)}, each side '||'-joined 'literals', fields and
     * {@code CONVERT(type, field)}: the 1-based place of the needle in the haystack, 0 when absent.
     */
    public static void sort(DataStore store, List<DynamicObject> objects, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> order = null;
        for (String part : splitTopLevel(orderBy, ',')) {
            String[] words = part.trim().split("\\s+(?=(?i:asc|desc)$)");
            if (words[0].isEmpty()) {
                continue;
            }
            Comparator<DynamicObject> next = words[0].toUpperCase().startsWith("CHARINDEX(")
                    ? Comparator.comparing(o -> charIndex(store, o, words[0]))
                    : Comparator.comparing(o -> first(store, o, words[0]), QFilter::compare);
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                next = next.reversed();
            }
            order = order == null ? next : order.thenComparing(next);
        }
        if (order != null) {
            objects.sort(order);
        }
    }

    private static Integer charIndex(DataStore store, DynamicObject object, String expression) {
        String inner = expression.substring(expression.indexOf('(') + 1, expression.lastIndexOf(')'));
        List<String> args = splitTopLevel(inner, ',');
        return text(store, object, args.get(1)).indexOf(text(store, object, args.get(0))) + 1;
    }

    /** The value of a '||'-joined SQL text expression of 'literals', fields and CONVERT(type, field). */
    private static String text(DataStore store, DynamicObject object, String expression) {
        StringBuilder text = new StringBuilder();
        for (String term : expression.split("\\|\\|")) {
            term = term.trim();
            if (term.startsWith("'")) {
                text.append(term, 1, term.length() - 1);
            } else {
                if (term.toUpperCase().startsWith("CONVERT(")) {
                    List<String> args = splitTopLevel(term.substring(term.indexOf('(') + 1, term.lastIndexOf(')')), ',');
                    term = args.get(1).trim();
                }
                Object value = first(store, object, term);
                text.append(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
        }
        return text.toString();
    }

    /** Splits at the separators that stand outside parentheses and quotes. */
    private static List<String> splitTopLevel(String text, char separator) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')') {
                depth--;
            } else if (!quoted && depth == 0 && c == separator) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        return parts;
    }

    private static Object first(DataStore store, DynamicObject object, String path) {
        List<Object> values = store.values(object, path);
        return values.isEmpty() ? null : values.get(0);
    }
}
