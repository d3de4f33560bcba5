// Stand-in for the host platform's combo field control.
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class ComboEdit extends FieldEdit {
    public ComboEdit(String key, IDataEntityProperty property) {
        super(key, property);
    }
}
