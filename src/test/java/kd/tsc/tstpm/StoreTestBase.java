package kd.tsc.tstpm;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.orm.impl.DataStore;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.example.Host;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;

/**
 * Starts the host, empties the store and signs in a user (id {@link #USER_ID} of org {@link #ORG_ID})
 * before each test.
 */
public abstract class StoreTestBase {
    protected static final long USER_ID = 1001L;
    protected static final long ORG_ID = 2001L;

    static {
        System.setProperty("tsc.tsrbs.encrypt.key", "test-only-key-0123456789");
    }

    @BeforeEach
    void resetPlatform() {
        Host.start();
        DataStore.get().clear();
        PermissionServiceHelper.clear();
        RequestContext context = new RequestContext();
        context.setCurrUserId(USER_ID);
        context.setUserName("Tester");
        context.setOrgId(ORG_ID);
        RequestContext.set(context);
        save("bos_org", "id", ORG_ID, "name", "Head Office");
        save("bos_user", "id", USER_ID, "name", "Tester", "number", "U1001", "mainorg", ORG_ID);
    }

    /** Saves a new object of the entity with the given field/value pairs and returns it. */
    public static DynamicObject save(String entity, Object... fieldValues) {
        return update(new HRBaseServiceHelper(entity).generateEmptyDynamicObject(), fieldValues);
    }

    /** Sets the given field/value pairs on the object, saves it and returns it. */
    public static DynamicObject update(DynamicObject object, Object... fieldValues) {
        for (int i = 0; i < fieldValues.length; i += 2) {
            object.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        new HRBaseServiceHelper(object.getDataEntityType().getName()).saveOne(object);
        return object;
    }

    /** The number of operation records published so far, a mark for {@link #opRecordsSince(int)}. */
    public static int opRecordMark() {
        return opRecordsSince(0).size();
    }

    /** The operation records published after the mark, oldest first. */
    public static List<OprecordMessageModel> opRecordsSince(int mark) {
        List<OprecordMessageModel> models = new ArrayList<>();
        for (MQFactory.Message message : MQFactory.get().getMessages("tsc.tsrbs.oprecord_queue")) {
            models.addAll(JSON.parseArray(message.getBody().toString(), OprecordMessageModel.class));
        }
        return models.subList(mark, models.size());
    }
}
