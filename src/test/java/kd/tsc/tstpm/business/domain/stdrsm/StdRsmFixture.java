package kd.tsc.tstpm.business.domain.stdrsm;

import static kd.tsc.tstpm.StoreTestBase.opRecordsSince;
import static kd.tsc.tstpm.StoreTestBase.save;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.id.ID;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tstpm.business.domain.stdrsm.helper.EventHelper;
import kd.tsc.tstpm.business.domain.stdrsm.service.history.IHisModelService;

/** Standard resumes and pools for the status, history and record tests. */
public final class StdRsmFixture {
    public static final String STD_RSM = "tstpm_stdrsm";

    private StdRsmFixture() {
    }

    /** A standard resume saved as the product saves a new one: a new id as boid and mid, one version. */
    public static long resume(String fullname, String phone, String dataStatus) {
        DynamicObject rsm = new DynamicObject(EntityMetadataCache.getDataEntityType(STD_RSM));
        long id = ID.genLongId();
        rsm.set("mid", id);
        rsm.set("number", "R" + fullname);
        rsm.set("fullname", fullname);
        rsm.set("phone", phone);
        rsm.set("datastatus", dataStatus);
        new IHisModelService(STD_RSM).batchSaveHistory(rows(STD_RSM, rsm), id, EventHelper.getHisEvent(id));
        return id;
    }

    /** The objects in a collection of the entity, as the services take rows. */
    public static DynamicObjectCollection rows(String entity, DynamicObject... objects) {
        DynamicObjectCollection collection = new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(entity), null);
        collection.addAll(Arrays.asList(objects));
        return collection;
    }

    public static DynamicObject load(long stdRsmId) {
        return new HRBaseServiceHelper(STD_RSM).loadSingle(stdRsmId);
    }

    /** Puts the resume into the unallocated pool, which every user with the query item on resumes sees. */
    public static void reserve(long stdRsmId) {
        if (!new HRBaseServiceHelper("tstpm_talentpoolmgt").isExists(1010L)) {
            save("tstpm_talentpoolmgt", "id", 1010L, "number", "1010_S", "name", "未归属");
        }
        save("tstpm_reservere", "talentpool", 1010L, "stdrsm", stdRsmId);
    }

    /** The operation records published for the standard resume, oldest first. */
    public static List<OprecordMessageModel> opRecords(long stdRsmId) {
        return opRecordsSince(0).stream().filter(model -> model.getBizobj() == stdRsmId)
            .collect(Collectors.toList());
    }
}
