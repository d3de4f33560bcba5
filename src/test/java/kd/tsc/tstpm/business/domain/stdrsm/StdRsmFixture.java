package kd.tsc.tstpm.business.domain.stdrsm;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.id.ID;
import kd.bos.mq.MQFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tstpm.business.domain.stdrsm.handler.duplicate.StdRsmCheckDuplicateHandler;
import kd.tsc.tstpm.business.domain.stdrsm.helper.EventHelper;
import kd.tsc.tstpm.business.domain.stdrsm.service.history.IHisModelService;

/** Standard resumes, pools and rules for the status, history and record tests. */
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
        DynamicObjectCollection collection = new DynamicObjectCollection(rsm.getDynamicObjectType(), null);
        collection.add(rsm);
        new IHisModelService(STD_RSM).batchSaveHistory(collection, id, EventHelper.getHisEvent(id));
        return id;
    }

    public static DynamicObject load(long stdRsmId) {
        return new HRBaseServiceHelper(STD_RSM).loadSingle(stdRsmId);
    }

    /** Puts the resume into the unallocated pool, which every user with the query item on resumes sees. */
    public static void reserve(long stdRsmId) {
        HRBaseServiceHelper pools = new HRBaseServiceHelper("tstpm_talentpoolmgt");
        if (!pools.isExists(1010L)) {
            DynamicObject pool = pools.generateEmptyDynamicObject();
            pool.set("id", 1010L);
            pool.set("number", "1010_S");
            pool.set("name", "未归属");
            pools.saveOne(pool);
        }
        HRBaseServiceHelper reserves = new HRBaseServiceHelper("tstpm_reservere");
        DynamicObject reserve = reserves.generateEmptyDynamicObject();
        reserve.set("talentpool", 1010L);
        reserve.set("stdrsm", stdRsmId);
        reserves.saveOne(reserve);
    }

    /** A similar-candidate rule: resumes with the same phone are similar. */
    public static void samePhoneIsSimilar() {
        HRBaseServiceHelper rules = new HRBaseServiceHelper("tstpm_chedupruler");
        DynamicObject rule = rules.generateEmptyDynamicObject();
        rule.set("type", "1");
        rule.set("biztype", STD_RSM);
        rule.set("handlerclass", StdRsmCheckDuplicateHandler.class.getName());
        DynamicObject field = rule.getDynamicObjectCollection("entryentity").addNew();
        field.set("blockmark", STD_RSM);
        field.set("fieldmark", "phone");
        rules.saveOne(rule);
    }

    /** The operation records published for the standard resume, oldest first. */
    public static List<OprecordMessageModel> opRecords(long stdRsmId) {
        List<OprecordMessageModel> records = new ArrayList<>();
        for (MQFactory.Message message : MQFactory.get().getMessages("tsc.tsrbs.oprecord_queue")) {
            for (OprecordMessageModel model : JSON.parseArray(message.getBody().toString(), OprecordMessageModel.class)) {
                if (model.getBizobj() == stdRsmId) {
                    records.add(model);
                }
            }
        }
        return records;
    }
}
