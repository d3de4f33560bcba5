// Stand-in for the HR platform's object helper: copies, and the field list of a type.
package kd.hr.hbp.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.org.utils.DynamicObjectUtils;

public final class HRDynamicObjectUtils {
    private HRDynamicObjectUtils() {
    }

    /** Copies the properties both types have (see DynamicObjectUtils.copy). */
    public static void copy(DynamicObject source, DynamicObject target) {
        DynamicObjectUtils.copy(source, target);
    }

    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreProperties) {
        DynamicObjectUtils.copy(source, target, ignoreProperties);
    }

    /** The names of the object's fields (entries and multi base data left out), joined by commas. */
    public static String getQueryFields(DynamicObject object) {
        List<String> names = new ArrayList<>();
        for (IDataEntityProperty property : object.getDataEntityType().getProperties()) {
            if (!((DynamicProperty) property).isCollection()) {
                names.add(property.getName());
            }
        }
        return String.join(",", names);
    }
}
