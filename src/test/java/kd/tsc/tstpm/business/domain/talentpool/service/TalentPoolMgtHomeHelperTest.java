/*
 * Tests the home-page helper of talent pool management in two steps that share one home FormView.
 * First the helper opens a sub-page into a container panel of the home page. The test checks the
 * open style, the custom parameter, and that the sub-page's page id is cached under the panel key.
 * Then trace records are sorted and written into an entry of the home model. Its rows are read
 * back as text joined from the record, its user and its job status.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty.Kind;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import kd.tsc.tstpm.StoreTestBase;

class TalentPoolMgtHomeHelperTest extends StoreTestBase {

    /** Trace records as the home page reads them, and its trace entry (where "mid" is shown as text). */
    private static DynamicObjectType traceType(String name, Kind midKind) {
        // midKind lets one field set serve both the records, where mid is a boolean, and the entry
        // rows, where the same field is text.
        DynamicObjectType type = new DynamicObjectType(name);
        type.addProperty(new DynamicProperty("tracktime", Kind.DATE));
        // trackper and jobstatus are base-data references, so each row can read the referenced
        // name through "trackper.name" and "jobstatus.name".
        for (String[] ref : new String[][]{{"trackper", "bos_user"}, {"jobstatus", "tsrbd_jobstatus"}}) {
            DynamicProperty property = new DynamicProperty(ref[0], Kind.BASEDATA);
            property.setRefEntity(ref[1]);
            type.addProperty(property);
        }
        type.addProperty(new DynamicProperty("mid", midKind));
        type.addProperty(new DynamicProperty("description", Kind.TEXT));
        return type;
    }

    @Test
    void opensPagesInContainersAndListsTraceRecordsNewestFirst() {
        FormShowParameter homeParameter = new FormShowParameter();
        homeParameter.setFormId("tstpm_talentpoolmgt_home");
        FormView home = new FormView(homeParameter);
        TalentPoolMgtHomeHelper.getInstance().showParameter("flexpanel", OperationStatus.VIEW, "tstpm_talentpoolmgt",
                Collections.singletonMap("poolid", 11L), home);
        FormShowParameter shown = home.getShownForms().get(0);
        assertEquals(ShowType.InContainer, shown.getOpenStyle().getShowType());
        assertEquals("flexpanel", shown.getOpenStyle().getTargetKey());
        assertEquals(11L, shown.getCustomParam("poolid"));
        // The sub-page's page id is kept in the home page cache under the container key
        // "flexpanel".
        assertEquals(shown.getPageId(), home.getPageCache().get("flexpanel"));

        DynamicProperty entry = new DynamicProperty("entryentity", Kind.ENTRY);
        entry.setItemType(traceType("entryentity", Kind.TEXT));
        // The entry is added to the home model's type so that setTraceRecordEntryEntity has an
        // "entryentity" to fill.
        home.getModel().getDataEntityType().addProperty(entry);
        save("tsrbd_jobstatus", "id", 7L, "name", "在职");
        DynamicObjectType recordType = traceType("trace", Kind.BOOLEAN);
        List<DynamicObject> records = new ArrayList<>();
        // Times 2000, 9000 and 5000 arrive out of order so that the sort has work to do; only the
        // 9000 record gets mid true.
        for (long time : new long[]{2_000L, 9_000L, 5_000L}) {
            DynamicObject record = recordType.createInstance();
            record.set("tracktime", new Date(time));
            record.set("trackper", USER_ID);
            record.set("jobstatus", 7L);
            record.set("mid", time == 9_000L);
            record.set("description", "t" + time);
            records.add(record);
        }
        TalentPoolMgtHomeHelper.sortDynamicObject(records);
        TalentPoolMgtHomeHelper.setTraceRecordEntryEntity(home.getModel(), records);
        // The records are written a second time; the expected three rows show that the second call
        // does not append a second set.
        TalentPoolMgtHomeHelper.setTraceRecordEntryEntity(home.getModel(), records);
        // Rows come out newest first: 9000, 5000, 2000. In the text column mid true shows as "是"
        // and false as "否", and both references resolve to the saved names.
        assertEquals(Arrays.asList("t9000:是:Tester:在职", "t5000:否:Tester:在职", "t2000:否:Tester:在职"),
                home.getModel().getEntryEntity("entryentity").stream().map(row -> row.getString("description") + ":"
                        + row.getString("mid") + ":" + row.getString("trackper.name") + ":" + row.getString("jobstatus.name"))
                        .collect(Collectors.toList()));
    }
}
