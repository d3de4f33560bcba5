// Stand-in for the host platform's data entity: a value per property of its type, with defaults,
// dotted reads through references, and base data loaded from the in-memory store when read as an object.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty.Kind;
import kd.bos.orm.impl.DataStore;

public class DynamicObject extends DataEntityBase {
    private static final String ID_SUFFIX = "_id";
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState state = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = Objects.requireNonNull(type, "type");
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    @Override
    public DataEntityState getDataEntityState() {
        return state;
    }

    @Override
    public Object getPkValue() {
        return get("id");
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    /** The value as held, without loading base data: an id, an object or null. */
    public Object getRawValue(String name) {
        return values.get(name);
    }

    public Object get(String name) {
        DynamicProperty property = type.getProperty(name);
        if (property != null) {
            return getValue(property);
        }
        DynamicProperty ref = refOfIdName(name);
        if (ref != null) {
            return refId(values.get(ref.getName()));
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(name.substring(dot + 1));
            }
            return null;
        }
        throw new IllegalArgumentException("entity " + type.getName() + " has no property " + name);
    }

    private Object getValue(DynamicProperty property) {
        String name = property.getName();
        if (property.isCollection()) {
            return values.computeIfAbsent(name, key -> new DynamicObjectCollection(property.getItemType(), this));
        }
        if (!values.containsKey(name)) {
            return property.getDefaultValue();
        }
        Object value = values.get(name);
        if (property.getKind() == Kind.BASEDATA && value != null && !(value instanceof DynamicObject)) {
            DynamicObject loaded = DataStore.get().load(property.getRefEntity(), value);
            if (loaded != null) {
                values.put(name, loaded);
            }
            return loaded;
        }
        return value;
    }

    public void set(String name, Object value) {
        DynamicProperty property = type.getProperty(name);
        if (property == null) {
            DynamicProperty ref = refOfIdName(name);
            if (ref != null) {
                set(ref.getName(), value);
                return;
            }
            int dot = name.indexOf('.');
            if (dot > 0 && get(name.substring(0, dot)) instanceof DynamicObject) {
                ((DynamicObject) get(name.substring(0, dot))).set(name.substring(dot + 1), value);
                return;
            }
            throw new IllegalArgumentException("entity " + type.getName() + " has no property " + name);
        }
        if (property.isCollection()) {
            setCollection(property, value);
            state.markChanged(property);
            return;
        }
        Object newValue = property.convert(value);
        Object old = values.get(property.getName());
        values.put(property.getName(), newValue);
        if (!sameValue(old, newValue)) {
            state.markChanged(property);
        }
    }

    private void setCollection(DynamicProperty property, Object value) {
        DynamicObjectCollection rows = (DynamicObjectCollection) getValue(property);
        if (value == rows) {
            return;
        }
        Collection<?> items;
        if (value == null) {
            items = java.util.Collections.emptyList();
        } else if (value instanceof Collection) {
            items = new java.util.ArrayList<>((Collection<?>) value);
        } else if (value instanceof Object[]) {
            items = java.util.Arrays.asList((Object[]) value);
        } else {
            items = java.util.Collections.singletonList(value);
        }
        rows.clear();
        DynamicObjectType itemType = property.getItemType();
        for (Object item : items) {
            if (item instanceof DynamicObject && ((DynamicObject) item).getDataEntityType().getName().equals(itemType.getName())) {
                rows.add((DynamicObject) item);
            } else if (property.getKind() == Kind.MULBASEDATA) {
                rows.addNew().set("fbasedataid", item);
            } else if (item instanceof DynamicObject) {
                DynamicObject row = rows.addNew();
                DynamicObject source = (DynamicObject) item;
                for (Object prop : itemType.getProperties()) {
                    String propName = ((DynamicProperty) prop).getName();
                    if (source.containsProperty(propName)) {
                        row.set(propName, source.get(propName));
                    }
                }
            } else {
                throw new IllegalArgumentException("entry " + property.getName() + " takes rows, not " + item);
            }
        }
    }

    private DynamicProperty refOfIdName(String name) {
        if (!name.endsWith(ID_SUFFIX)) {
            return null;
        }
        DynamicProperty ref = type.getProperty(name.substring(0, name.length() - ID_SUFFIX.length()));
        return ref != null && ref.getKind() == Kind.BASEDATA ? ref : null;
    }

    private static Object refId(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        return value == null ? 0L : value;
    }

    private static boolean sameValue(Object a, Object b) {
        if (a instanceof DynamicObject || b instanceof DynamicObject) {
            return Objects.equals(refId(a), refId(b));
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        return Objects.equals(a, b);
    }

    public String getString(String name) {
        Object value = get(name);
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value == null || "".equals(value)) {
            return 0L;
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        return new BigDecimal(value.toString().trim()).longValue();
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        String text = value.toString().trim();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    public Date getDate(String name) {
        return DynamicProperty.toDate(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return "".equals(value) ? null : new BigDecimal(value.toString().trim());
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(type.getName()).append('{');
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObject) {
                value = "#" + ((DynamicObject) value).getPkValue();
            }
            text.append(entry.getKey()).append('=').append(value).append(", ");
        }
        if (text.charAt(text.length() - 1) == ' ') {
            text.setLength(text.length() - 2);
        }
        return text.append('}').toString();
    }
}
