// Stand-in for the host platform's entity state: whether the object came from the store, and what changed since.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityState {
    private boolean fromDatabase;
    private final Set<IDataEntityProperty> changed = new LinkedHashSet<>();

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    /** The properties whose value was changed since the object was loaded (a save keeps them). */
    public List<IDataEntityProperty> getBizChangedProperties() {
        return new ArrayList<>(changed);
    }

    void markChanged(IDataEntityProperty property) {
        changed.add(property);
    }

    /** Called by the store once the object is loaded. */
    public void clearChanges() {
        changed.clear();
    }
}
