// Stand-in for the host platform's drop-down field property: stored values with their captions.
package kd.bos.entity.property;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class ComboProp extends FieldProp {
    private final Map<String, String> items = new LinkedHashMap<>();

    public ComboProp(String name) {
        super(name, Kind.TEXT);
    }

    public void addItem(String value, String caption) {
        items.put(value, caption);
    }

    public Map<String, String> getItems() {
        return items;
    }

    /** The caption of the item with this value, or null. */
    public String getItemByName(String value) {
        return items.get(value);
    }

    @Override
    public Object getBasePropDisplayValue(DynamicObject dataEntity) {
        Object value = super.getBasePropDisplayValue(dataEntity);
        return value == null ? null : items.getOrDefault(value.toString(), value.toString());
    }
}
