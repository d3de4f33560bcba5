// Stand-in for the HR platform's history model: saves new versions of a business object in its entity's own table.
package kd.hr.hbp.business.application.impl.newhismodel;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.id.ID;
import kd.bos.orm.impl.DataStore;
import kd.bos.org.utils.DynamicObjectUtils;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;

/**
 * Versioned data lives in the entity's own table, as two kinds of rows:
 * <ul>
 * <li>the business-object row, the current data: {@code id = boid}, {@code iscurrentversion} true and
 * {@code sourcevid} = the id of the version row it was last made from (rows of other entities that
 * belong to that version point at this id);</li>
 * <li>one version row per saved version: a copy of the content with an id of its own,
 * {@code boid} = the business object's id, {@code sourcevid} 0, {@code iscurrentversion} false and
 * {@code createtime} = when the version was saved.</li>
 * </ul>
 * So {@code boid = X and sourcevid = 0}, ordered by id, lists X's versions oldest first.
 */
public class HisModelController {
    private static final HisModelController INSTANCE = new HisModelController();

    public static HisModelController getInstance() {
        return INSTANCE;
    }

    /**
     * Saves each given object as a new version of the business object {@code mainBoId}. When the
     * change takes effect at once, the business-object row is then written from the object, and the
     * object itself becomes that stored row (id = boid, sourcevid = the new version's id).
     */
    public void noLineTimeHisVersionChange(HisVersionParamBo param) {
        try (TXHandle tx = TX.required()) {
            try {
                for (DynamicObject content : param.getHisDyns()) {
                    saveVersion(param, content);
                }
            } catch (RuntimeException e) {
                tx.markRollback();
                throw e;
            }
        }
    }

    private void saveVersion(HisVersionParamBo param, DynamicObject content) {
        long boId = param.getMainBoId();

        DynamicObject version = new DynamicObject(EntityMetadataCache.getDataEntityType(param.getEntityNumber()));
        DynamicObjectUtils.copy(content, version);
        long versionId = ID.genLongId();
        version.set("id", versionId);
        version.set("boid", boId);
        version.set("sourcevid", 0L);
        version.set("iscurrentversion", false);
        version.set("createtime", new Date());
        DataStore.get().save(version);

        if (param.isEffImmediately()) {
            content.set("id", boId);
            content.set("boid", boId);
            content.set("sourcevid", versionId);
            content.set("iscurrentversion", true);
            DataStore.get().save(content);
        }
        recordEvent(param, boId);
    }

    /**
     * The event of a version change is recorded against the business object as new (status "1") in the
     * business-event relation entity of the entity's app ({@code <app>_busieventreltpl}).
     */
    private void recordEvent(HisVersionParamBo param, long boId) {
        String entityNumber = param.getEntityNumber();
        String relationEntity = entityNumber.substring(0, entityNumber.indexOf('_') + 1) + "busieventreltpl";
        DynamicObject relation = new DynamicObject(EntityMetadataCache.getDataEntityType(relationEntity));
        relation.set("boid", boId);
        relation.set("status", "1");
        relation.set("event", param.getEventId());
        DataStore.get().save(relation);
    }
}
