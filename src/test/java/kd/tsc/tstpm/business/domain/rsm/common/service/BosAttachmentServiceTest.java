/*
 * Checks that BosAttachmentService.saveAttachmentInfo stores a bos_attachment row whose FInterID
 * is the business id as text, along with the form id, file name, extension, size, file path,
 * source, description and the current user as creator.
 */
package kd.tsc.tstpm.business.domain.rsm.common.service;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tstpm.StoreTestBase;

class BosAttachmentServiceTest extends StoreTestBase {

    /**
     * Looks up by the text form of the id and takes the first row; it throws if none is stored.
     */
    private static DynamicObject attachmentOf(long businessKey) {
        return new HRBaseServiceHelper("bos_attachment").query(
                new QFilter("FInterID", "=", String.valueOf(businessKey)).toArray())[0];
    }

    @Test
    void uploadedFilesAreRecordedAsAttachmentsOfTheirForm() {
        BosAttachmentService.getInstance().saveAttachmentInfo("/tstpm/cv.pdf", "tstpm_srrsm", 1001L, "Li Lei cv.pdf",
                "2048", "attachmentpanel", 1, "简历附件");
        BosAttachmentService.getInstance().saveAttachmentInfo("/tstpm/photo", "tstpm_srrsm", 1002L, "photo",
                "10", "attachmentpanel", 2, "照片");
        DynamicObject cv = attachmentOf(1001L);
        // The stored number equals the row's own id.
        assertEquals(cv.getString("id"), cv.getString("FNUMBER"));
        assertEquals("tstpm_srrsm", cv.getString("FBillType"));
        assertEquals("Li Lei cv.pdf", cv.getString("FAttachmentName"));
        // The extension comes from the file name: "cv.pdf" gives pdf, while "photo", which has no
        // dot, is stored whole, as checked below.
        assertEquals("pdf", cv.getString("FExtName"));
        assertEquals("2048", cv.getString("FATTACHMENTSIZE"));
        assertEquals("/tstpm/cv.pdf", cv.getString("FFileId"));
        assertEquals(1, cv.getInt("filesource"));
        assertEquals("简历附件", cv.getString("fdescription"));
        assertEquals(USER_ID, cv.getLong("FCREATEMEN"));
        assertEquals("photo", attachmentOf(1002L).getString("FExtName"));
    }
}
