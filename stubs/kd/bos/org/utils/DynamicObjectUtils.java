// Stand-in for the host platform's object copy helper: copies the properties both types have.
package kd.bos.org.utils;

import java.util.Collections;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty.Kind;

public final class DynamicObjectUtils {
    private DynamicObjectUtils() {
    }

    public static void copy(DynamicObject source, DynamicObject target) {
        copy(source, target, Collections.<String>emptySet());
    }

    /**
     * Copies every property of the source that the target's type also has, except the ignored names
     * (including the id). Base data are copied as held (id or object); entry rows are copied into
     * new rows of the target's entry, property by property.
     */
    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreProperties) {
        for (IDataEntityProperty p : source.getDataEntityType().getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            String name = property.getName();
            DynamicProperty targetProperty = target.getDataEntityType().getProperty(name);
            if (targetProperty == null || ignoreProperties.contains(name)) {
                continue;
            }
            if (property.isCollection() && targetProperty.isCollection()) {
                DynamicObjectCollection targetRows = target.getDynamicObjectCollection(name);
                targetRows.clear();
                for (DynamicObject row : source.getDynamicObjectCollection(name)) {
                    copy(row, targetRows.addNew());
                }
            } else if (property.getKind() == Kind.BASEDATA) {
                target.set(name, source.getRawValue(name));
            } else if (!property.isCollection() && !targetProperty.isCollection()) {
                target.set(name, source.get(name));
            }
        }
    }
}
