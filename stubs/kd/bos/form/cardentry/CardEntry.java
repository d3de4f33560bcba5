// Stand-in for the host platform's card entry control: field controls of its entry's rows, the rows, and the focused row.
package kd.bos.form.cardentry;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;

public class CardEntry extends Control {
    private final IFormView view;
    private final EntryState entryState = new EntryState();

    public CardEntry(String key, IFormView view) {
        super(key);
        this.view = view;
    }

    /** One field control per field of the entry's rows (not id or seq), in the order of the schema. */
    public List<FieldEdit> getFieldEdits() {
        List<FieldEdit> edits = new ArrayList<>();
        for (IDataEntityProperty property : view.getModel().getEntryEntity(getKey()).getDynamicObjectType().getProperties()) {
            String name = property.getName();
            if (!"id".equals(name) && !"seq".equals(name)) {
                FieldEdit edit = view.getControl(name);
                edits.add(edit);
            }
        }
        return edits;
    }

    public EntryState getEntryState() {
        return entryState;
    }

    public EntryData getEntryData() {
        return new EntryData(view.getModel().getEntryEntity(getKey()).toArray(new DynamicObject[0]));
    }

    /** Which row has the focus; the first row unless the caller sets another. */
    public static class EntryState {
        private int focusRow;

        public int getFocusRow() {
            return focusRow;
        }

        public void setFocusRow(int focusRow) {
            this.focusRow = focusRow;
        }
    }

    /** The rows of the entry when they were asked for. */
    public static class EntryData {
        private final DynamicObject[] dataEntitys;

        public EntryData(DynamicObject[] dataEntitys) {
            this.dataEntitys = dataEntitys;
        }

        public DynamicObject[] getDataEntitys() {
            return dataEntitys;
        }
    }
}
