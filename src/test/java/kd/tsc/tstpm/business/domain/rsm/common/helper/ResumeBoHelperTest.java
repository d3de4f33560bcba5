/*
 * Tests ResumeBoHelper, which works on an AppResumeBo: a resume, its delivery, and lists of row
 * objects keyed by entity name. save stores all three and links the app file to them;
 * getAppResumeBo loads one back, and copy clones it as a new resume. loadAllListData and
 * setResumeBoExp refill row lists, and other methods choose which delivery an app file shows and
 * list resumes by standard resume. The static helpers load and rows read the store after each
 * call, so every check sees saved state.
 */
package kd.tsc.tstpm.business.domain.rsm.common.helper;

import static kd.tsc.tstpm.business.domain.rsm.common.helper.RsmJobData.*;
import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.load;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tstpm.StoreTestBase;

class ResumeBoHelperTest extends StoreTestBase {

    private static final String EDU = "tstpm_srrsmeduexp";
    private static final String WORK = "tstpm_srrsmworkexp";

    /** A new resume of an app file, its delivery and rows, each row pointed at the resume as the callers do. */
    private static AppResumeBo newResumeBo(DynamicObject appFile, String fullname) {
        RsmJobData.fixedBaseData();
        // The id is made up front so the rows can point at the resume before it is saved.
        long rsmId = ID.genLongId();
        DynamicObject rsm = row("tstpm_srrsm", "id", rsmId, "fullname", fullname, "phone", "13900000001",
                "appfile", appFile == null ? null : appFile.getPkValue(), "recrutyp", 1020L);
        // The delivery from getStdRsmDeliverDelivery has not been saved yet; save stores it.
        AppResumeBo resumeBo = new AppResumeBo(rsm, RDeliveryHelper.getStdRsmDeliverDelivery());
        resumeBo.setEntry(EDU, new ArrayList<>(Arrays.asList(row(EDU, "rsm", rsmId, "specialtyname", "Math"))));
        resumeBo.setEntry(WORK, new ArrayList<>(Arrays.asList(row(WORK, "rsm", rsmId, "companyname", "New Co"),
                row(WORK, "rsm", rsmId, "companyname", "Old Co"))));
        return resumeBo;
    }

    @Test
    void savesTheResumeWithItsDeliveryAppFileAndRows() {
        DynamicObject appFile = save("tspr_appfile", "filestatus", "A", "name", "old name");
        AppResumeBo resumeBo = newResumeBo(appFile, "Li Lei");
        long rsmId = resumeBo.getRsm().getLong("id");
        // A project row stored beforehand; the bo carries no project rows, so save is expected to
        // remove it.
        save("tstpm_srrsmprjexp", "rsm", rsmId, "projectname", "stale");
        ResumeBoHelper.save(resumeBo);

        DynamicObject rsm = load("tstpm_srrsm", rsmId);
        long deliveryId = resumeBo.getDelivery().getLong("id");
        // After save, the resume points at the stored delivery, which is marked as displayed.
        assertEquals(deliveryId, rsm.getLong("delivery"));
        assertTrue(load("tstpm_srrdelivery", deliveryId).getBoolean("isfiledisplay"));
        String number = rsm.getString("number");
        assertFalse(number.isEmpty());
        DynamicObject savedAppFile = load("tspr_appfile", appFile.getPkValue());
        // The app file now points at the resume and delivery, and takes recrutyp and its name from
        // the resume.
        assertEquals(rsmId, savedAppFile.getLong("appres"));
        assertEquals(deliveryId, savedAppFile.getLong("deliveryrec"));
        assertEquals(1020L, savedAppFile.getLong("recrutyp"));
        assertEquals("Li Lei", savedAppFile.getString("name"));
        assertEquals(1, rows(EDU, rsmId).length);
        assertEquals(2, rows(WORK, rsmId).length);
        // The stale project row is gone: save replaces each entity's rows with the bo's lists.
        assertEquals(0, rows("tstpm_srrsmprjexp", rsmId).length);

        resumeBo.setEntry(WORK, new ArrayList<>(Arrays.asList(row(WORK, "rsm", rsmId, "companyname", "Only Co"))));
        ResumeBoHelper.save(resumeBo);
        // A second save keeps the resume number and replaces the two work rows with the single new
        // one.
        assertEquals(number, load("tstpm_srrsm", rsmId).getString("number"));
        assertEquals(1, rows(WORK, rsmId).length);
    }

    @Test
    void aBoundAppFileKeepsItsDeliveryAndResume() {
        DynamicObject rsm = resume("Li Lei", "13900000001", "A");
        DynamicObject appFile = load("tspr_appfile", rsm.getLong("appfile"));
        // Saving education rows through RsmEduExpHelper marks the app file as bound.
        RsmEduExpHelper.saveRsmEduExp(new ArrayList<>(Arrays.asList(row(EDU, "rsm", rsm.getPkValue()))),
                rsm.getLong("id"), form("tstpm_srrsm", rsm.getPkValue()).getPageCache());
        assertTrue(load("tspr_appfile", appFile.getPkValue()).getBoolean("isbinddelyrec"));

        AppResumeBo other = newResumeBo(appFile, "Li Lei again");
        ResumeBoHelper.save(other);
        DynamicObject kept = load("tspr_appfile", appFile.getPkValue());
        // The bound app file keeps its first resume and delivery, but its name still follows the
        // newer resume.
        assertEquals(rsm.getLong("id"), kept.getLong("appres"));
        assertEquals(rsm.getLong("delivery"), kept.getLong("deliveryrec"));
        assertEquals("Li Lei again", kept.getString("name"));
    }

    @Test
    void copiesAStoredResumeAsANewOne() {
        DynamicObject rsm = resume("Li Lei", "13900000001", "A");
        save(EDU, "rsm", rsm.getPkValue(), "specialtyname", "Math");
        save(WORK, "rsm", rsm.getPkValue(), "companyname", "New Co");
        AppResumeBo source = ResumeBoHelper.getAppResumeBo(rsm.getLong("id"));
        assertEquals(rsm.getLong("delivery"), source.getDelivery().getLong("id"));
        // Edited education rows in the source bo should carry into the copy, not the stored ones.
        source.setEntry(EDU, new ArrayList<>(Arrays.asList(row(EDU, "specialtyname", "Physics"))));

        AppResumeBo copy = ResumeBoHelper.copy(source);
        DynamicObject newRsm = copy.getRsm();
        // The copy is a new resume with the same standard resume, no app file or delivery (both
        // read 0), and the current user as creator.
        assertNotEquals(rsm.getLong("id"), newRsm.getLong("id"));
        assertEquals("Li Lei", newRsm.getString("fullname"));
        assertEquals(rsm.getLong("stdrsm"), newRsm.getLong("stdrsm"));
        assertEquals(0L, newRsm.getLong("appfile"));
        assertEquals(0L, newRsm.getLong("delivery"));
        assertEquals(USER_ID, newRsm.getLong("creator"));
        // The copy gets its own delivery with the channel carried over.
        assertNotEquals(rsm.getLong("delivery"), copy.getDelivery().getLong("id"));
        assertEquals(1180L, copy.getDelivery().getLong("recruchnlnm"));
        assertEquals("Physics", copy.getEntry(EDU).get(0).getString("specialtyname"));
        // Copied work rows point at the new resume and get their own ids.
        assertEquals(newRsm.getLong("id"), copy.getEntry(WORK).get(0).getLong("rsm_id"));
        assertNotEquals(0L, copy.getEntry(WORK).get(0).getLong("id"));

        ResumeBoHelper.save(copy);
        assertEquals(newRsm.getLong("id"), ResumeBoHelper.getAppResumeBo(newRsm.getLong("id")).getRsm().getLong("id"));
        // Saving the copy leaves the source resume's work row in place.
        assertEquals(1, rows(WORK, rsm.getPkValue()).length);
        assertEquals(1, rows(WORK, newRsm.getPkValue()).length);
        // An unknown id gives null.
        assertNull(ResumeBoHelper.getAppResumeBo(404L));
    }

    @Test
    void loadsAndReloadsTheRowsOfAResume() {
        DynamicObject rsm = resume("Li Lei", "13900000001", "A");
        save(EDU, "rsm", rsm.getPkValue(), "specialtyname", "Math");
        save(WORK, "rsm", rsm.getPkValue(), "companyname", "New Co");
        AppResumeBo resumeBo = ResumeBoHelper.getAppResumeBo(rsm.getLong("id"));
        resumeBo.setEntry(EDU, new ArrayList<>(Arrays.asList(row(EDU, "specialtyname", "Edited"))));
        // Only lists not already set are filled: the edited education stays, work is loaded, and
        // language becomes an empty list rather than null.
        ResumeBoHelper.loadAllListData(resumeBo);
        assertEquals("Edited", resumeBo.getEntry(EDU).get(0).getString("specialtyname"));
        assertEquals("New Co", resumeBo.getEntry(WORK).get(0).getString("companyname"));
        assertTrue(resumeBo.getEntry("tstpm_srrsmlangabl").isEmpty());

        resumeBo.setEntry(WORK, new ArrayList<>());
        // The named entity keeps its list, while the emptied work list is loaded again from the
        // store.
        ResumeBoHelper.setResumeBoExp(resumeBo, EDU);
        assertEquals("Edited", resumeBo.getEntry(EDU).get(0).getString("specialtyname"));
        assertEquals(1, resumeBo.getEntry(WORK).size());
    }

    @Test
    void deliveriesShownForAnAppFile() {
        DynamicObject first = resume("Li Lei", "13900000001", "A");
        long appFileId = first.getLong("appfile");
        AppResumeBo again = newResumeBo(null, "Li Lei");
        // The bo's resume is linked to the app file; the earlier delivery is hidden and the bo's
        // delivery is shown.
        ResumeBoHelper.setDeliveryIsDisplayNew(appFileId, again);
        assertEquals(appFileId, again.getRsm().getLong("appfile"));
        assertFalse(load("tstpm_srrdelivery", first.getLong("delivery")).getBoolean("isfiledisplay"));
        assertTrue(again.getDelivery().getBoolean("isfiledisplay"));

        AppResumeBo without = newResumeBo(null, "Han Mei");
        without.getRsm().set("appfile", appFileId);
        // An app file id with no row clears the resume's app file to 0 and leaves the delivery
        // hidden.
        ResumeBoHelper.setDeliveryIsDisplayNew(404L, without);
        assertEquals(0L, without.getRsm().getLong("appfile"));
        assertFalse(without.getDelivery().getBoolean("isfiledisplay"));
        // A bo with no delivery is accepted by both calls, and the app file is still set.
        AppResumeBo noDelivery = new AppResumeBo(row("tstpm_srrsm"));
        ResumeBoHelper.setDeliveryIsDisplayNew(appFileId, noDelivery);
        ResumeBoHelper.setDeliveryDisplayFalse(noDelivery);
        assertEquals(appFileId, noDelivery.getRsm().getLong("appfile"));
    }

    @Test
    void resumesOfStandardResumesNewestDeliveryFirst() {
        DynamicObject older = resume("Li Lei", "13900000001", "A");
        DynamicObject newer = resume("Han Mei", "13900000002", "A");
        DynamicObject delivery = load("tstpm_srrdelivery", newer.getLong("delivery"));
        // The newer delivery's apply time is moved a minute ahead, so it sorts first.
        delivery.set("applytime", new Date(System.currentTimeMillis() + 60_000L));
        RDeliveryHelper.saveDelivery(delivery);
        DynamicObject unfiled = row("tstpm_srrsm", "fullname", "No File", "stdrsm", older.getLong("stdrsm"));
        // A resume without an app file, sharing the older resume's standard resume.
        ResumeBoHelper.saveOneRsm(unfiled);
        java.util.List<Long> stdIds = Arrays.asList(older.getLong("stdrsm"), newer.getLong("stdrsm"));
        // All three come back, newest delivery first and the resume without an app file last; the
        // second lookup drops that resume.
        assertArrayEquals(new Object[]{"Han Mei", "Li Lei", "No File"}, Arrays.stream(
                ResumeBoHelper.getRsmByStdRsmIds(stdIds)).map(r -> r.getString("fullname")).toArray());
        assertArrayEquals(new Object[]{"Han Mei", "Li Lei"}, Arrays.stream(
                ResumeBoHelper.getAppFileNotNullOfRsmByStdRsmIds(stdIds)).map(r -> r.getString("fullname")).toArray());
    }
}
