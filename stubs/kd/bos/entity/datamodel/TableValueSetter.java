// Stand-in for the host platform's batch of entry rows: named fields, each with a value per row.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {
    private final Map<String, List<Object>> columns = new LinkedHashMap<>();

    public TableValueSetter(String... fields) {
        for (String field : fields) {
            addField(field);
        }
    }

    /** Adds a field, with its values for the first rows. */
    public void addField(String field, Object... values) {
        columns.put(field, new ArrayList<>(Arrays.asList(values)));
    }

    /** Adds a row: one value per field, in the order the fields were added. */
    public void addRow(Object... values) {
        int i = 0;
        for (List<Object> column : columns.values()) {
            column.add(i < values.length ? values[i] : null);
            i++;
        }
    }

    public List<String> getFields() {
        return new ArrayList<>(columns.keySet());
    }

    public int getCount() {
        int count = 0;
        for (List<Object> column : columns.values()) {
            count = Math.max(count, column.size());
        }
        return count;
    }

    /** The value of the field in the row, or null where the field has fewer values. */
    public Object get(String field, int row) {
        List<Object> column = columns.get(field);
        return row < column.size() ? column.get(row) : null;
    }
}
