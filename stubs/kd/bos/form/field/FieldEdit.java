// Stand-in for the host platform's field control: the field key and its property.
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    private final IDataEntityProperty property;

    public FieldEdit(String key, IDataEntityProperty property) {
        super(key);
        this.property = property;
    }

    public String getFieldKey() {
        return getKey();
    }

    public IDataEntityProperty getProperty() {
        return property;
    }
}
