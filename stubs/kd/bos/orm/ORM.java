// Stand-in for the host platform's ORM entry point: id generation.
package kd.bos.orm;

import kd.bos.id.ID;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return ID.genLongId();
    }

    public long[] genLongIds(String entityName, int count) {
        return ID.genLongIds(count);
    }
}
