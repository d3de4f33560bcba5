/*
 * Tests the experience helpers for education, work, project, language and work-relation rows of a
 * resume. A save writes the rows, then pushes derived summary fields (highest education, recent
 * company and position) to the resume, its standard resume and its application file, records
 * changed key fields as operation records, and posts a tag message. Deleting a row recomputes
 * those summaries from the rows that remain. When no stored resume is involved, only the page
 * cache is touched. A failure midway leaves none of the writes behind.
 */
package kd.tsc.tstpm.business.domain.rsm.common.helper;

import static kd.tsc.tstpm.business.domain.rsm.common.helper.RsmJobData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.IPageCache;
import kd.bos.mq.MQFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.common.exception.TSCBizException;
import kd.tsc.tstpm.StoreTestBase;

class RsmExpHelpersTest extends StoreTestBase {

    /**
     * Entity names of the resume's education, work and project experience rows.
     */
    private static final String EDU = "tstpm_srrsmeduexp";
    private static final String WORK = "tstpm_srrsmworkexp";
    private static final String PRJ = "tstpm_srrsmprjexp";

    /**
     * Merges the given cached rows with the resume's stored rows through getAllExpSortList,
     * passing them in a mutable ArrayList.
     */
    static List<DynamicObject> sorted(long rsmId, String entity, DynamicObject... cached) {
        return RsmCommonHelper.getAllExpSortList(rsmId, new ArrayList<>(Arrays.asList(cached)), entity);
    }

    /**
     * Standard-resume rows point at the standard resume's sourcevid rather than its id, so that
     * value is the filter.
     */
    static DynamicObject[] stdRows(String entity, DynamicObject rsm) {
        return new HRBaseServiceHelper(entity).query(new QFilter("stdrsm", "=", stdRsm(rsm).getLong("sourcevid"))
                .toArray());
    }

    static DynamicObject appFile(DynamicObject rsm) {
        return new HRBaseServiceHelper("tspr_appfile").loadSingle(rsm.getLong("appfile"));
    }

    static DynamicObject[] opRecords(DynamicObject rsm) {
        return new HRBaseServiceHelper("tspr_appfileoprecord").query(
                new QFilter("appfile", "=", rsm.getLong("appfile")).toArray());
    }

    /**
     * Stores a serialized copy of the object under the helper's own cache key. This is the
     * before-image that a later save compares against to decide whether key fields changed.
     */
    static void snapshot(IPageCache pageCache, DynamicObject object) {
        pageCache.put(RsmCommonHelper.getCacheEntityKey(object), DynamicObjectSerializeUtil.serialize(
                new Object[]{object}, object.getDynamicObjectType()));
    }

    @Test
    void educationRowsUpdateTheResumeItsStandardResumeAndAppFile() {
        DynamicObject rsm = resume("Li Lei", "13900000001", "A");
        long rsmId = rsm.getLong("id");
        IPageCache pageCache = form("tstpm_srrsm", rsmId).getPageCache();
        DynamicObject bachelor = save("hbss_diploma", "name", "Bachelor");
        // Each save passes one new row. The merge also picks up the rows stored earlier, so the
        // second save covers both degrees.
        RsmEduExpHelper.saveRsmEduExp(sorted(rsmId, EDU, row(EDU, "education", bachelor.getPkValue(),
                "startdate", monthsAgo(120))), rsmId, pageCache);
        RsmEduExpHelper.saveRsmEduExp(sorted(rsmId, EDU, row(EDU, "education", save("hbss_diploma", "name",
                "Master").getPkValue(), "startdate", monthsAgo(72))), rsmId, pageCache);

        // Rows are ordered newest start date first, and the first row is flagged highest
        // education. The degree started 72 months ago therefore outranks the one started 120
        // months ago.
        DynamicObject[] stored = rows(EDU, rsmId);
        assertEquals(2, stored.length);
        assertTrue(stored[0].getBoolean("ishighestedu"));
        assertEquals("Master", RsmHelper.findOne(rsmId).getString("highesteducation.name"));
        assertEquals("Master", appFile(rsm).getString("highesteducation.name"));
        assertTrue(appFile(rsm).getBoolean("isbinddelyrec"));
        assertEquals("Master", stdRsm(rsm).getString("highesteducation.name"));
        assertEquals(2, stdRows("tstpm_stdeduexp", rsm).length);
        // At least two operation records exist. The second one's first change is the
        // highesteducation field.
        assertEquals("highesteducation", opRecords(rsm)[1].getDynamicObjectCollection("changes").get(0)
                .getString("fieldkey"));
        // Each of the two saves posted one AI-label message whose tagobjid is this resume.
        assertEquals(2, MQFactory.get().getMessages("tsc.tspr.ailabel_queue").stream()
                .filter(m -> rsm.getPkValue().equals(((Map<?, ?>) m.getBody()).get("tagobjid"))).count());

        // Deleting the newer degree recomputes highest education on the resume, standard resume
        // and app file from the remaining row. The unknown id 404 deletes nothing and does not
        // fail. Removing the last row sets highesteducation to null.
        RsmEduExpHelper.deleteEduExp(pageCache, stored[0].getLong("id"), rsmId, "0");
        assertEquals(1, rows(EDU, rsmId).length);
        assertEquals("Bachelor", RsmHelper.findOne(rsmId).getString("highesteducation.name"));
        assertEquals("Bachelor", appFile(rsm).getString("highesteducation.name"));
        assertEquals("Bachelor", stdRsm(rsm).getString("highesteducation.name"));
        RsmEduExpHelper.deleteEduExp(pageCache, 404L, rsmId, "0");
        RsmEduExpHelper.deleteEduExp(pageCache, stored[1].getLong("id"), rsmId, "0");
        assertEquals(0, rows(EDU, rsmId).length);
        assertNull(RsmHelper.findOne(rsmId).getDynamicObject("highesteducation"));
    }

    @Test
    void workProjectLanguageAndRelationRows() {
        DynamicObject rsm = resume("Li Lei", "13900000001", "A");
        long rsmId = rsm.getLong("id");
        IPageCache pageCache = form("tstpm_srrsm", rsmId).getPageCache();
        // The first job ended 60 months ago and the second is ongoing (ishitherto), so the ongoing
        // job supplies recentcompany and recentposition.
        RsmWorkExpHelper.saveRsmWorkExp(sorted(rsmId, WORK,
                row(WORK, "companyname", "Old Co", "startdate", monthsAgo(90), "endingdate", monthsAgo(60)),
                row(WORK, "companyname", "New Co", "positionname", "Lead", "startdate", monthsAgo(60),
                        "ishitherto", true)), rsmId, pageCache);
        assertEquals("New Co", RsmHelper.findOne(rsmId).getString("recentcompany"));
        assertEquals("Lead", stdRsm(rsm).getString("recentposition"));
        DynamicObject[] works = rows(WORK, rsmId);
        // works[0] is the ongoing job. Deleting it makes the older job the recent one and sets its
        // isrecwork flag. Deleting every row leaves recentcompany as an empty string, not null.
        RsmWorkExpHelper.deleteWorkExp(pageCache, works[0].getLong("id"), rsmId, null);
        assertEquals("Old Co", RsmHelper.findOne(rsmId).getString("recentcompany"));
        assertTrue(rows(WORK, rsmId)[0].getBoolean("isrecwork"));
        RsmWorkExpHelper.deleteWorkExp(pageCache, works[1].getLong("id"), rsmId, null);
        assertEquals("", RsmHelper.findOne(rsmId).getString("recentcompany"));

        // Project rows also sort newest start first, so the project started 10 months ago comes
        // before the one started 30 months ago. Both rows are copied to the standard resume.
        RsmPrjExpHelper.saveRsmPrjExp(sorted(rsmId, PRJ, row(PRJ, "projectname", "Billing", "startdate", monthsAgo(30)),
                row(PRJ, "projectname", "Search", "startdate", monthsAgo(10))), rsmId, pageCache);
        RsmLangAblHelper.saveRsmLangAbl(sorted(rsmId, "tstpm_srrsmlangabl", row("tstpm_srrsmlangabl",
                "othlanguagetype", "Esperanto")), rsmId, pageCache);
        RsmWorkRelHelper.saveRsmWorkRelation(sorted(rsmId, "tstpm_srrsmworkrela", row("tstpm_srrsmworkrela",
                "fullname", "Han Mei")), rsmId, pageCache);
        assertEquals("Search", rows(PRJ, rsmId)[0].getString("projectname"));
        assertEquals(2, stdRows("tstpm_stdprjexp", rsm).length);
        assertEquals("Esperanto", stdRows("tstpm_stdlangabl", rsm)[0].getString("othlanguagetype"));
        RsmPrjExpHelper.deletePrjExp(pageCache, rows(PRJ, rsmId)[0].getLong("id"), rsmId, "0");
        RsmLangAblHelper.deleteLangAbl(pageCache, rows("tstpm_srrsmlangabl", rsmId)[0].getLong("id"), rsmId, "0");
        RsmWorkRelHelper.deleteWorkRel(pageCache, rows("tstpm_srrsmworkrela", rsmId)[0].getLong("id"), rsmId, "0");
        assertEquals("Billing", rows(PRJ, rsmId)[0].getString("projectname"));
        assertEquals(1, rows(PRJ, rsmId).length);
        assertEquals(0, rows("tstpm_srrsmlangabl", rsmId).length + rows("tstpm_srrsmworkrela", rsmId).length);
    }

    @Test
    void newOrCachedResumesOnlyTouchThePageCache() {
        long rsmId = resume("Li Lei", "13900000001", "A").getLong("id");
        IPageCache pageCache = form("tstpm_srrsm", null).getPageCache();
        String[] entities = {EDU, WORK, PRJ, "tstpm_srrsmlangabl", "tstpm_srrsmworkrela"};
        // Each entity gets one stored row with id 1 on the resume, plus a cached pair with ids 1
        // and 2.
        for (String entity : entities) {
            DynamicObject kept = row(entity, "id", 2L);
            save(entity, "id", 1L, "rsm", rsmId);
            pageCache.put(entity, DynamicObjectSerializeUtil.serialize(new Object[]{row(entity, "id", 1L), kept},
                    kept.getDynamicObjectType()));
        }
        // These calls stay in the page cache when the resume id is 0 or null, or when the last
        // argument is "1". Each one removes cached row 1, keeps row 2, and leaves the stored row
        // in place.
        RsmEduExpHelper.deleteEduExp(pageCache, 1L, 0L, null);
        RsmWorkExpHelper.deleteWorkExp(pageCache, 1L, null, null);
        RsmPrjExpHelper.deletePrjExp(pageCache, 1L, rsmId, "1");
        RsmLangAblHelper.deleteLangAbl(pageCache, 1L, rsmId, "1");
        RsmWorkRelHelper.deleteWorkRel(pageCache, 1L, 0L, "0");
        for (String entity : entities) {
            Object[] cached = DynamicObjectSerializeUtil.deserialize(pageCache.get(entity),
                    EntityMetadataCache.getDataEntityType(entity));
            assertEquals(1, cached.length);
            assertEquals(2L, ((DynamicObject) cached[0]).getLong("id"));
            assertEquals(1, rows(entity, rsmId).length);
        }
    }

    @Test
    void aFailedUpdateRollsTheRowsBack() {
        DynamicObject rsm = resume("Li Lei", "13900000001", "A");
        long rsmId = rsm.getLong("id");
        IPageCache pageCache = form("tstpm_srrsm", rsmId).getPageCache();
        // Saving against the nonexistent resume 404 throws TSCBizException, and no project row is
        // persisted.
        assertThrows(TSCBizException.class, () -> RsmPrjExpHelper.saveRsmPrjExp(new ArrayList<>(Arrays.asList(
                row(PRJ, "rsm", 404L, "projectname", "Lost"))), 404L, pageCache));
        assertEquals(0, rows(PRJ, 404L).length);

        // With the standard resume deleted, the language save throws. Afterwards no language row,
        // no new resume modifytime and no app-file isbinddelyrec flag remain.
        new HRBaseServiceHelper("tstpm_stdrsm").deleteByFilter(new QFilter("boid", "=", rsm.getLong("stdrsm")).toArray());
        assertThrows(TSCBizException.class, () -> RsmLangAblHelper.saveRsmLangAbl(new ArrayList<>(Arrays.asList(
                row("tstpm_srrsmlangabl", "rsm", rsmId))), rsmId, pageCache));
        assertEquals(0, rows("tstpm_srrsmlangabl", rsmId).length);
        assertEquals(rsm.getDate("modifytime"), RsmHelper.findOne(rsmId).getDate("modifytime"));
        assertFalse(appFile(rsm).getBoolean("isbinddelyrec"));
    }

    @Test
    void keyFieldChangesAreRecordedOnlyWhenTheRowsChanged() {
        DynamicObject rsm = resume("Li Lei", "13900000001", "A");
        long rsmId = rsm.getLong("id");
        IPageCache pageCache = form("tstpm_srrsm", rsmId).getPageCache();
        // The resume starts with a different highest education, and the snapshot captures that
        // state before the save.
        rsm.set("highesteducation", save("hbss_diploma", "name", "College").getPkValue());
        RsmHelper.saveRsm(rsm);
        snapshot(pageCache, RsmHelper.findOne(rsmId));
        RsmEduExpHelper.saveRsmEduExp(sorted(rsmId, EDU, row(EDU, "education", save("hbss_diploma", "name",
                "Bachelor").getPkValue(), "startdate", monthsAgo(72))), rsmId, pageCache);
        // The single operation record holds the field name plus old and new values, formatted here
        // as "name：old -> new".
        assertEquals(1, opRecords(rsm).length);
        DynamicObject change = opRecords(rsm)[0].getDynamicObjectCollection("changes").get(0);
        assertEquals("最高学历：College -> Bachelor", change.getString("fieldname") + "：" + change.getString("oldvalue")
                + " -> " + change.getString("newvalue"));

        // Re-saving the stored rows against snapshots of themselves adds no operation record and
        // leaves the standard resume's sourcevid unchanged.
        long stdVersion = stdRsm(rsm).getLong("sourcevid");
        DynamicObject[] unchanged = rows(EDU, rsmId);
        Arrays.stream(unchanged).forEach(edu -> snapshot(pageCache, edu));
        RsmEduExpHelper.saveRsmEduExp(Arrays.asList(unchanged), rsmId, pageCache);
        assertEquals(1, opRecords(rsm).length);
        assertEquals(stdVersion, stdRsm(rsm).getLong("sourcevid"));
    }

    @Test
    void experienceListsMergeCachedAndStoredRows() {
        DynamicObject rsm = resume("Li Lei", "13900000001", "A");
        long rsmId = rsm.getLong("id");
        // Two stored rows; the one named "Before" is then passed again from the cache under the
        // same id with new text.
        save(EDU, "rsm", rsmId, "specialtyname", "Stored", "startdate", monthsAgo(100));
        DynamicObject edited = save(EDU, "rsm", rsmId, "specialtyname", "Before", "startdate", monthsAgo(80));
        List<DynamicObject> all = sorted(rsmId, EDU, row(EDU, "id", edited.getPkValue(), "specialtyname", "After",
                "startdate", monthsAgo(80)), row(EDU, "specialtyname", "New", "startdate", monthsAgo(20)));
        // A cached row with a stored id replaces the stored row, and a cached row without an id is
        // added. The result runs 20, 80, then 100 months ago, newest first.
        assertEquals(Arrays.asList("New", "After", "Stored"), all.stream().map(r -> r.getString("specialtyname"))
                .collect(Collectors.toList()));
        // Every merged row is assigned the given resume id, and only the first row is marked
        // highest education.
        assertTrue(all.stream().allMatch(r -> r.getLong("rsm") == rsmId) && all.get(0).getBoolean("ishighestedu"));
        // With resume id 0, only the cached row comes back. A null cache list yields an empty list
        // even though this resume has two stored rows. A standard entity with nothing cached also
        // yields an empty list.
        assertEquals(1, sorted(0L, EDU, row(EDU)).size());
        assertEquals(0, RsmCommonHelper.getAllExpSortList(rsmId, null, EDU).size());
        assertEquals(0, sorted(rsmId, "tstpm_stdeduexp").size());

        List<MQFactory.Message> messages = MQFactory.get().getMessages("tsc.tspr.ailabel_queue");
        int before = messages.size();
        // outTransaction posts a tag message only for Boolean.TRUE; null and FALSE post nothing.
        RsmCommonHelper.outTransaction(rsmId, null);
        RsmCommonHelper.outTransaction(rsmId, Boolean.FALSE);
        assertEquals(before, messages.size());
        RsmCommonHelper.outTransaction(rsmId, Boolean.TRUE);
        assertEquals(rsm.getPkValue(), ((Map<?, ?>) messages.get(before).getBody()).get("tagobjid"));
    }
}
