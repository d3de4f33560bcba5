// Stand-in for the host platform's dynamic entity type: a named list of properties, with the table of given SQL.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private final Map<String, DynamicProperty> byName = new HashMap<>();
    private String tableName;

    public DynamicObjectType(String name) {
        this.name = name;
        addProperty(new DynamicProperty("id", DynamicProperty.Kind.LONG));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** Adds a property, or replaces the one of the same name. */
    public void addProperty(DynamicProperty property) {
        DynamicProperty old = byName.put(property.getName(), property);
        if (old != null) {
            properties.remove(old);
        }
        properties.add(property);
    }

    public DynamicProperty getProperty(String name) {
        return byName.get(name);
    }

    public IDataEntityProperty getPrimaryKey() {
        return byName.get("id");
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public DynamicObject createInstance() {
        return new DynamicObject(this);
    }

    @Override
    public String toString() {
        return name;
    }
}
