/*
 * Checks standard resumes for similar resumes on a background thread. For each resume it builds a
 * map from entity key to data: the resume itself under the main entity key, and each listed entry
 * entity's rows that exist for that resume. It then hands the map to a new IDuplicateService for
 * that entity. Resumes are checked one after another in array order.
 */
package kd.tsc.tstpm.business.domain.stdrsm.runnable;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tstpm.business.domain.stdrsm.service.duplicate.IDuplicateService;

/**
 * 异步检测标准简历的疑似（相似）简历
 */
public class CheckSimilarRunnable implements Runnable {

    private static final Log logger = LogFactory.getLog(CheckSimilarRunnable.class);

    /**
     * 待检测的标准简历
     */
    private final DynamicObject[] stdRsmDys;

    /**
     * 标准简历主实体
     */
    private final String entryNumber;

    /**
     * 参与检测的分录实体
     */
    private final List<String> duplicates;

    public CheckSimilarRunnable(DynamicObject[] stdRsmDys, String entryNumber, List<String> duplicates) {
        this.stdRsmDys = stdRsmDys;
        this.entryNumber = entryNumber;
        this.duplicates = duplicates;
    }

    /**
     * 每份标准简历带上其当前版本的分录数据，逐份做疑似检测
     */
    @Override
    public void run() {
        for (DynamicObject stdRsmDy : stdRsmDys) {
            // A new map per resume so entry data from one resume never leaks into the next check.
            Map<String, DynamicObjectCollection> params = Maps.newHashMapWithExpectedSize(16);
            // The resume is wrapped in a one-row collection of its own type so the main entity has
            // the same shape as the entry entities.
            DynamicObjectCollection mainCollection = new DynamicObjectCollection(stdRsmDy.getDynamicObjectType(), null);
            mainCollection.add(stdRsmDy);
            params.put(entryNumber, mainCollection);
            for (String duplicate : duplicates) {
                // Entry rows are loaded by the resume's id for each entity to check.
                DynamicObject[] entryDys = StdRsmServiceHelper.getEntryDys(duplicate, stdRsmDy.getLong("id"));
                // Entities with no rows for this resume are left out of the map, so the check sees
                // only entities that have data.
                if (entryDys.length > 0) {
                    DynamicObjectCollection collection = new DynamicObjectCollection(
                            EntityMetadataCache.getDataEntityType(duplicate), null);
                    collection.addAll(Arrays.asList(entryDys));
                    params.put(duplicate, collection);
                }
            }
            logger.info("CheckSimilarRunnable.run.stdRsmId:[{}]", stdRsmDy.getLong("id"));
            // No catch here, so an exception from one resume's check ends run and the remaining
            // resumes are not checked.
            new IDuplicateService(entryNumber).doCheckSimilar(params);
        }
    }
}
