// Stand-in for the host platform's metadata cache: entity types built from the module's schema,
// one JSON file per entity under metadata/ on the class path (format in README).
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.io.ByteStreams;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty.Kind;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.FieldProp;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entityName) {
        MainEntityType type = TYPES.get(entityName);
        if (type == null) {
            type = load(entityName);
            TYPES.putIfAbsent(entityName, type);
        }
        return TYPES.get(entityName);
    }

    /** Whether the schema has this entity. */
    public static boolean exists(String entityName) {
        return TYPES.containsKey(entityName) || EntityMetadataCache.class.getClassLoader().getResource(path(entityName)) != null;
    }

    private static String path(String entityName) {
        return "metadata/" + entityName + ".json";
    }

    private static MainEntityType load(String entityName) {
        JSONObject schema = read(entityName);
        MainEntityType type = new MainEntityType(entityName);
        String like = schema.getString("like");
        if (like != null) {
            getDataEntityType(like).getProperties().forEach(p -> type.addProperty((DynamicProperty) p));
        }
        type.setTableName(schema.getString("table"));
        addFields(type, schema);
        return type;
    }

    private static void addFields(DynamicObjectType type, JSONObject schema) {
        JSONObject fields = schema.getJSONObject("fields");
        if (fields != null) {
            for (Map.Entry<String, Object> field : fields.entrySet()) {
                type.addProperty(property(field.getKey(), field.getValue()));
            }
        }
        JSONObject columns = schema.getJSONObject("columns");
        if (columns != null) {
            columns.forEach((name, column) -> type.getProperty(name).setColumn((String) column));
        }
    }

    private static DynamicProperty property(String name, Object spec) {
        if (spec instanceof JSONObject) {
            DynamicProperty entry = new DynamicProperty(name, Kind.ENTRY);
            DynamicObjectType rowType = new DynamicObjectType(name);
            rowType.addProperty(new DynamicProperty("seq", Kind.INTEGER));
            addFields(rowType, (JSONObject) spec);
            entry.setItemType(rowType);
            return entry;
        }
        String text = spec.toString();
        String caption = null;
        int bar = text.indexOf('|');
        if (bar >= 0) {
            caption = text.substring(bar + 1);
            text = text.substring(0, bar);
        }
        int colon = text.indexOf(':');
        String kind = colon < 0 ? text : text.substring(0, colon);
        String arg = colon < 0 ? null : text.substring(colon + 1);
        DynamicProperty property;
        switch (kind) {
            case "text": property = new FieldProp(name, Kind.TEXT); break;
            case "int": property = new FieldProp(name, Kind.INTEGER); break;
            case "long": property = new FieldProp(name, Kind.LONG); break;
            case "bool": property = new FieldProp(name, Kind.BOOLEAN); break;
            case "date": property = new FieldProp(name, Kind.DATE); break;
            case "decimal": property = new FieldProp(name, Kind.DECIMAL); break;
            case "base":
                property = new FieldProp(name, Kind.BASEDATA);
                property.setRefEntity(arg);
                break;
            case "mulbase":
                property = new DynamicProperty(name, Kind.MULBASEDATA);
                property.setRefEntity(arg);
                DynamicObjectType rowType = new DynamicObjectType(name);
                DynamicProperty target = new FieldProp("fbasedataid", Kind.BASEDATA);
                target.setRefEntity(arg);
                rowType.addProperty(target);
                property.setItemType(rowType);
                break;
            case "combo":
                ComboProp combo = new ComboProp(name);
                for (String item : arg.split(";")) {
                    String[] pair = item.split("=", 2);
                    combo.addItem(pair[0], pair.length > 1 ? pair[1] : pair[0]);
                }
                property = combo;
                break;
            default:
                throw new IllegalArgumentException("unknown field type " + kind + " of " + name);
        }
        if (caption != null) {
            property.setDisplayName(new LocaleString(caption));
        }
        return property;
    }

    private static JSONObject read(String entityName) {
        try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream(path(entityName))) {
            if (in == null) {
                throw new IllegalArgumentException("no metadata for entity " + entityName);
            }
            return JSON.parseObject(new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read metadata of " + entityName, e);
        }
    }
}
