// Stand-in for the host platform's field property; shows base data by its name.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty {
    public FieldProp(String name, Kind kind) {
        super(name, kind);
    }

    /** The value of this field on the object as a user sees it: base data by its name. */
    public Object getBasePropDisplayValue(DynamicObject dataEntity) {
        if (dataEntity == null) {
            return null;
        }
        Object value = dataEntity.get(getName());
        if (value instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) value;
            return ref.containsProperty("name") ? ref.get("name") : ref.getPkValue();
        }
        return value;
    }
}
