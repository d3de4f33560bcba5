/*
 * Exercises AppFileMService on the app file that RsmJobData.resume creates. It covers updating the
 * file, finding it by id, third-party data id, filter, standard resume and position, writing
 * operation records, showing its portrait form and eliminating it. It also covers the work that
 * follows a candidate save: the position's candidate count and the standard resume's last
 * position, app file and channel. Calls on ids with nothing stored are expected to throw
 * TSCBizException.
 */
package kd.tsc.tstpm.business.domain.rsm.common.mservice;

import static kd.tsc.tstpm.business.domain.rsm.common.helper.RsmJobData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tsrbs.common.exception.TSCBizException;
import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.business.domain.rsm.common.helper.ResumeBoHelper;

class AppFileMServiceTest extends StoreTestBase {

    /**
     * Reloads from the store, so the assertions see saved values rather than the object in memory.
     */
    private static DynamicObject appFile(Object id) {
        return new HRBaseServiceHelper("tspr_appfile").loadSingle(id);
    }

    @Test
    void appFilesGoThroughTheRecruitingApp() {
        DynamicObject rsm = resume("Li Lei", "13900000001", "A");
        long appFileId = rsm.getLong("appfile");
        DynamicObject file = appFile(appFileId);
        file.set("tpdataid", "TP-1");
        AppFileMService.updateOne(file);
        assertEquals("TP-1", AppFileMService.queryAppfileById(appFileId, "id,tpdataid").getString("tpdataid"));
        // TP-9 matches no file, and the map is only read for TP-1.
        assertEquals(appFileId, AppFileMService.getAppFileByTpDataId(Arrays.asList("TP-1", "TP-9")).get("TP-1"));
        // The one file with status A here is the one resume() created.
        assertEquals(1, AppFileMService.queryAppFileByFilter(new QFilter("filestatus", "=", "A"), "id").length);
        assertEquals(1, AppFileMService.getAppFilesByStdRsmId(rsm.getLong("stdrsm")).length);
        assertEquals(appFileId, AppFileMService.getAppFileByStdRsmIdAndPositionId(rsm.getLong("stdrsm"),
                file.getLong("position"), new Date()).getLong("id"));
        assertFalse(AppFileMService.hasEditRight(appFileId));

        AppFileMService.addRsmUpdateOpRecord(new DynamicObject[]{file}, Collections.emptyMap());
        AppFileMService.addInviteRsmUpdateOpRecord(Arrays.asList(appFileId));
        // Records are read in write order: the update record first, so the invite record sits at
        // index 1.
        DynamicObject[] records = new HRBaseServiceHelper("tspr_appfileoprecord").query(
                new QFilter("appfile", "=", appFileId).toArray());
        assertEquals("invitersmupdate", records[1].getString("opnumber"));

        FormView view = form("tssrm_appfile_view", appFileId);
        AppFileMService.showAppFilePortraitForm(view, appFileId);
        // The portrait form is shown from the view with the app file id as its appfileid
        // parameter.
        assertEquals(appFileId, view.getShownForms().get(0).getCustomParam("appfileid"));

        // Eliminating the file with reason "3" moves its status from A to B.
        AppFileMService.eliminateAppFile(new DynamicObject[]{file}, "3", null, null);
        assertEquals("B", appFile(appFileId).getString("filestatus"));
        // A row whose id has no stored file makes elimination throw.
        assertThrows(TSCBizException.class, () -> AppFileMService.eliminateAppFile(
                new DynamicObject[]{row("tspr_appfile", "id", 404L)}, "3", null, null));
    }

    @Test
    void afterASaveTheCandidateCountAndStandardResumeFollow() {
        DynamicObject rsm = resume("Li Lei", "13900000001", "A");
        DynamicObject appFile = appFile(rsm.getLong("appfile"));
        DynamicObject position = appFile.getDynamicObject("position");
        // A second status-A file on the same position; with the resume's own file, the candidate
        // count is expected to become 2.
        save("tspr_appfile", "position", position.getPkValue(), "filestatus", "A");
        SaveCandidateResult result = new SaveCandidateResult();
        result.setAppFileId(appFile.getLong("id"));
        result.setRsmId(rsm.getLong("id"));
        AppResumeBo resumeBo = ResumeBoHelper.getAppResumeBo(rsm.getLong("id"));
        AppFileMService.afterAppFileSaveHandle(result, position, resumeBo);
        assertEquals(2L, new HRBaseServiceHelper("tspr_position").loadSingle(position.getPkValue())
                .getLong("candidatenum"));
        DynamicObject stdRsm = stdRsm(rsm);
        assertEquals(position.getLong("id"), stdRsm.getLong("lastposition"));
        assertEquals(appFile.getLong("id"), stdRsm.getLong("lastappfile"));
        // This is the channel id that fixedBaseData stores.
        assertEquals(1180L, stdRsm.getLong("lastrecruchnlnm"));
        assertEquals("A", appFile(appFile.getPkValue()).getString("filestatus"));

        // Pointing the resume at a standard resume id with nothing stored makes the id-based
        // overload throw.
        resumeBo.getRsm().set("stdrsm", 404L);
        assertThrows(TSCBizException.class, () -> AppFileMService.afterAppFileSaveHandle(
                appFile.getLong("id"), rsm.getLong("id"), null, resumeBo));
    }
}
