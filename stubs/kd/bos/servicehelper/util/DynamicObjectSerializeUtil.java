// Stand-in for the host platform's data-entity serializer: objects of a type to a JSON text and back.
package kd.bos.servicehelper.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public final class DynamicObjectSerializeUtil {
    private DynamicObjectSerializeUtil() {
    }

    /**
     * The objects as a JSON array of their values, property by property of the type: base data as
     * ids, dates as milliseconds, entries as arrays of their rows' values.
     */
    public static String serialize(Object[] objects, DynamicObjectType type) {
        List<Object> rows = new ArrayList<>();
        for (Object object : objects) {
            rows.add(values((DynamicObject) object, type));
        }
        return JSON.toJSONString(rows);
    }

    /** Objects of the type, read back from what serialize wrote. */
    public static Object[] deserialize(String text, DynamicObjectType type) {
        JSONArray rows = JSON.parseArray(text);
        Object[] objects = new Object[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject object = new DynamicObject(type);
            fill(object, rows.getJSONObject(i));
            objects[i] = object;
        }
        return objects;
    }

    private static Map<String, Object> values(DynamicObject object, DynamicObjectType type) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (IDataEntityProperty p : type.getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            String name = property.getName();
            if (property.isCollection()) {
                List<Object> rows = new ArrayList<>();
                for (DynamicObject row : object.getDynamicObjectCollection(name)) {
                    rows.add(values(row, property.getItemType()));
                }
                values.put(name, rows);
                continue;
            }
            Object value = object.getRawValue(name);
            // Base data is kept only as its primary key here, so a deserialized object holds that
            // id alone, where the platform's serializer keeps the referenced object's loaded
            // fields.
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            } else if (value instanceof Date) {
                value = ((Date) value).getTime();
            }
            values.put(name, value);
        }
        return values;
    }

    private static void fill(DynamicObject object, JSONObject values) {
        for (IDataEntityProperty p : object.getDataEntityType().getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            String name = property.getName();
            if (!values.containsKey(name)) {
                continue;
            }
            if (property.isCollection()) {
                DynamicObjectCollection rows = object.getDynamicObjectCollection(name);
                JSONArray items = values.getJSONArray(name);
                for (int i = 0; i < items.size(); i++) {
                    fill(rows.addNew(), items.getJSONObject(i));
                }
            } else {
                object.set(name, values.get(name));
            }
        }
        object.getDataEntityState().clearChanges();
    }
}
