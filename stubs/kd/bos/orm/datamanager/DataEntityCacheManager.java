// Stand-in for the host platform's entity cache manager: the store is read on every load, so there is no cache to evict from.
package kd.bos.orm.datamanager;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DataEntityCacheManager {

    public DataEntityCacheManager(IDataEntityType type) {
        // one manager per entity type; the type names whose cached objects would be evicted
    }

    /** Evicts cached objects of these ids; none are cached, so later loads see the store as it is. */
    public void removeByPrimaryKey(Object[] pks) {
        // nothing is cached (see above)
    }
}
