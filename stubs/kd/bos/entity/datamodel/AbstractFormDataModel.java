// Stand-in for the host platform's form data model: values and entry rows of one data entity, with a change flag and an init mode.
package kd.bos.entity.datamodel;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty.Kind;
import kd.bos.entity.MainEntityType;

public abstract class AbstractFormDataModel implements IDataModel {
    private DynamicObject dataEntity;
    private boolean initializing;
    private boolean dataChanged;
    private final Set<String> changedKeys = new LinkedHashSet<>();

    protected AbstractFormDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    /** Puts another data entity under the form, as the host does when it (re)loads the data; nothing is changed then. */
    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
        setDataChanged(false);
    }

    @Override
    public MainEntityType getDataEntityType() {
        return (MainEntityType) dataEntity.getDataEntityType();
    }

    /** The property of the entity, or else of one of its entries' rows; null when there is none. */
    @Override
    public IDataEntityProperty getProperty(String key) {
        DynamicProperty property = getDataEntityType().getProperty(key);
        if (property != null) {
            return property;
        }
        DynamicProperty entry = entryOf(key);
        return entry == null ? null : entry.getItemType().getProperty(key);
    }

    private DynamicProperty entryOf(String fieldKey) {
        for (IDataEntityProperty p : getDataEntityType().getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            if (property.getKind() == Kind.ENTRY && property.getItemType().getProperty(fieldKey) != null) {
                return property;
            }
        }
        return null;
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    /**
     * Unlike the platform's model, which also raises a property-changed event to the form's
     * plugins, this stub only sets the value and records the change.
     */
    @Override
    public void setValue(String key, Object value) {
        Object old = dataEntity.get(key);
        dataEntity.set(key, value);
        changed(key, old, dataEntity.get(key));
    }

    /** Sets a field of the given row of the entry that has the field. */
    @Override
    public void setValue(String key, Object value, int rowIndex) {
        DynamicProperty entry = entryOf(key);
        if (entry == null) {
            throw new IllegalArgumentException("entity " + getDataEntityType().getName() + " has no entry field " + key);
        }
        DynamicObject row = getEntryEntity(entry.getName()).get(rowIndex);
        Object old = row.get(key);
        row.set(key, value);
        changed(key, old, row.get(key));
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public void deleteEntryRow(String entryKey, int rowIndex) {
        getEntryEntity(entryKey).remove(rowIndex);
        changed(entryKey);
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rowIndexes) {
        int[] rows = rowIndexes.clone();
        Arrays.sort(rows);
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        for (int i = rows.length - 1; i >= 0; i--) {
            entry.remove(rows[i]);
        }
        changed(entryKey);
    }

    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        changed(entryKey);
    }

    /** Appends one row per row of the setter, with the setter's fields filled in. */
    public void batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        for (int r = 0; r < setter.getCount(); r++) {
            DynamicObject row = entry.addNew();
            for (String field : setter.getFields()) {
                row.set(field, setter.get(field, r));
            }
        }
        changed(entryKey);
    }

    @Override
    public void beginInit() {
        initializing = true;
    }

    @Override
    public void endInit() {
        initializing = false;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
        if (!dataChanged) {
            changedKeys.clear();
        }
    }

    /** The captions of the fields changed since the flag was last cleared, joined by "、". */
    @Override
    public String getChangeDesc() {
        return changedKeys.stream().map(key -> {
            IDataEntityProperty property = getProperty(key);
            return property == null ? key : property.getDisplayName().getLocaleValue();
        }).collect(Collectors.joining("、"));
    }

    private void changed(String key, Object oldValue, Object newValue) {
        if (!Objects.equals(plain(oldValue), plain(newValue))) {
            changed(key);
        }
    }

    private void changed(String key) {
        if (!initializing) {
            dataChanged = true;
            changedKeys.add(key);
        }
    }

    private static Object plain(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}
