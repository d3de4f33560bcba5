// Stand-in for the host platform's data set: rows read once, with grouping and counting.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {
    private final List<DynamicObject> rows;
    private int next;

    public DataSet(List<DynamicObject> rows) {
        this.rows = rows;
    }

    @Override
    public boolean hasNext() {
        return next < rows.size();
    }

    @Override
    public Row next() {
        return new Row(rows.get(next++));
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    /** Counts the rows left, or the distinct values of a field among them. */
    public int count(String field, boolean distinct) {
        if (!distinct) {
            return rows.size() - next;
        }
        Set<Object> values = new LinkedHashSet<>();
        for (int i = next; i < rows.size(); i++) {
            values.add(rows.get(i).get(field));
        }
        return values.size();
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(fields);
    }

    @Override
    public void close() {
        next = rows.size();
    }

    /** Groups the rows by fields; count() adds the column "count". */
    public class GroupbyDataSet {
        private final String[] fields;
        private boolean count;

        GroupbyDataSet(String[] fields) {
            this.fields = fields;
        }

        public GroupbyDataSet count() {
            count = true;
            return this;
        }

        public DataSet finish() {
            Map<List<Object>, Integer> groups = new LinkedHashMap<>();
            for (int i = next; i < rows.size(); i++) {
                List<Object> key = new ArrayList<>();
                for (String field : fields) {
                    key.add(rows.get(i).get(field));
                }
                groups.merge(key, 1, Integer::sum);
            }
            DynamicObjectType type = new DynamicObjectType("groupby");
            for (String field : fields) {
                type.addProperty(new DynamicProperty(field, DynamicProperty.Kind.ANY));
            }
            if (count) {
                type.addProperty(new DynamicProperty("count", DynamicProperty.Kind.ANY));
            }
            List<DynamicObject> result = new ArrayList<>();
            groups.forEach((key, size) -> {
                DynamicObject row = new DynamicObject(type);
                for (int f = 0; f < fields.length; f++) {
                    row.set(fields[f], key.get(f));
                }
                if (count) {
                    row.set("count", size);
                }
                result.add(row);
            });
            return new DataSet(result);
        }
    }
}
