// Stand-in for the host platform's serialization helper: JSON texts, and objects as Base64 of Java serialization.
package kd.bos.dataentity.serialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeFilter;
import com.alibaba.fastjson.serializer.ValueFilter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public final class SerializationUtils {
    /** Data entities inside beans are written as maps of their values, like data entities given directly. */
    private static final SerializeFilter DATA_ENTITIES = (ValueFilter) (owner, name, value) -> plain(value);

    private SerializationUtils() {
    }

    /**
     * The object as JSON. A data entity is written as a map of its values: base data as ids, entries
     * as lists of such maps.
     */
    public static String toJsonString(Object object) {
        return JSON.toJSONString(plain(object), DATA_ENTITIES);
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> type) {
        return JSON.parseArray(json, type);
    }

    /**
     * The object in Java serialization, as Base64. Data entities and their collections travel as their
     * entity name and values, and come back as objects of the same entity.
     */
    public static String serializeToBase64(Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new EntityOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot serialize " + object, e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public static Object deSerializeFromBase64(String base64) {
        try (ObjectInputStream in = new EntityInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(base64)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("cannot deserialize the given text", e);
        }
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject object = (DynamicObject) value;
            Map<String, Object> values = new LinkedHashMap<>();
            for (IDataEntityProperty p : object.getDataEntityType().getProperties()) {
                DynamicProperty property = (DynamicProperty) p;
                Object raw = object.getRawValue(property.getName());
                values.put(property.getName(), raw instanceof DynamicObject && !property.isCollection()
                        ? ((DynamicObject) raw).getPkValue() : plain(property.isCollection() ? object.get(property.getName()) : raw));
            }
            return values;
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(k, plain(v)));
            return map;
        }
        if (value instanceof Collection || value instanceof Object[]) {
            List<Object> list = new ArrayList<>();
            Iterable<?> items = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
            for (Object item : items) {
                list.add(plain(item));
            }
            return list;
        }
        return value;
    }

    /** A data entity in Java serialization: its entity, or the names of its fields when it has no entity of its own. */
    private static final class EntityForm implements Serializable {
        private static final long serialVersionUID = 1L;
        private String entity;
        private List<String> fields;
        private Map<String, Object> values;
        private boolean fromDatabase;
    }

    /** A collection of data entities in Java serialization. */
    private static final class CollectionForm implements Serializable {
        private static final long serialVersionUID = 1L;
        private ArrayList<Object> rows;
    }

    private static final class EntityOutputStream extends ObjectOutputStream {
        EntityOutputStream(OutputStream out) throws IOException {
            super(out);
            enableReplaceObject(true);
        }

        @Override
        protected Object replaceObject(Object object) {
            if (object instanceof DynamicObjectCollection) {
                CollectionForm form = new CollectionForm();
                form.rows = new ArrayList<>((DynamicObjectCollection) object);
                return form;
            }
            if (object instanceof DynamicObject) {
                DynamicObject entity = (DynamicObject) object;
                DynamicObjectType type = entity.getDataEntityType();
                EntityForm form = new EntityForm();
                if (type instanceof MainEntityType) {
                    form.entity = type.getName();
                } else {
                    form.fields = new ArrayList<>();
                    type.getProperties().forEach(p -> form.fields.add(p.getName()));
                }
                form.values = values(entity);
                form.fromDatabase = entity.getDataEntityState().getFromDatabase();
                return form;
            }
            return object;
        }

        /** Values as held; entry rows as value maps of their own (they have no entity of their own). */
        private static Map<String, Object> values(DynamicObject entity) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (IDataEntityProperty p : entity.getDataEntityType().getProperties()) {
                DynamicProperty property = (DynamicProperty) p;
                Object raw = entity.getRawValue(property.getName());
                if (raw != null && property.isCollection()) {
                    ArrayList<Object> rows = new ArrayList<>();
                    for (DynamicObject row : (DynamicObjectCollection) raw) {
                        rows.add(values(row));
                    }
                    raw = rows;
                }
                if (raw != null) {
                    values.put(property.getName(), raw);
                }
            }
            return values;
        }
    }

    private static final class EntityInputStream extends ObjectInputStream {
        EntityInputStream(InputStream in) throws IOException {
            super(in);
            enableResolveObject(true);
        }

        @Override
        protected Object resolveObject(Object object) {
            if (object instanceof CollectionForm) {
                List<Object> rows = ((CollectionForm) object).rows;
                DynamicObjectCollection collection = new DynamicObjectCollection(
                        rows.isEmpty() ? null : ((DynamicObject) rows.get(0)).getDataEntityType(), null);
                rows.forEach(row -> collection.add((DynamicObject) row));
                return collection;
            }
            if (object instanceof EntityForm) {
                EntityForm form = (EntityForm) object;
                DynamicObjectType type;
                if (form.entity != null) {
                    type = EntityMetadataCache.getDataEntityType(form.entity);
                } else {
                    type = new DynamicObjectType("row");
                    for (String field : form.fields) {
                        type.addProperty(new DynamicProperty(field, DynamicProperty.Kind.ANY));
                    }
                }
                DynamicObject entity = new DynamicObject(type);
                fill(entity, form.values);
                entity.getDataEntityState().setFromDatabase(form.fromDatabase);
                entity.getDataEntityState().clearChanges();
                return entity;
            }
            return object;
        }

        @SuppressWarnings("unchecked")
        private static void fill(DynamicObject entity, Map<String, Object> values) {
            values.forEach((name, value) -> {
                DynamicProperty property = entity.getDataEntityType().getProperty(name);
                if (property.isCollection()) {
                    DynamicObjectCollection rows = entity.getDynamicObjectCollection(name);
                    for (Object row : (List<Object>) value) {
                        fill(rows.addNew(), (Map<String, Object>) row);
                    }
                } else {
                    entity.set(name, value);
                }
            });
        }
    }
}
