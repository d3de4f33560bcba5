/*
 * Tests ARFAttachmentHelper's lookups of a registration resume's attachments, either through the
 * app file that names the resume or by the resume's own id. Two resumes own three attachments, and
 * the app file points at the first resume through "arfrsm".
 */
package kd.tsc.tstpm.business.domain.rsm.arf;

import static kd.tsc.tstpm.business.domain.rsm.common.helper.RsmJobData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tstpm.StoreTestBase;

class ARFAttachmentHelperTest extends StoreTestBase {

    @Test
    void attachmentsOfTheAppFilesRegistrationForm() {
        DynamicObject arfRsm = save("tstpm_arfrsm", "fullname", "Li Lei");
        DynamicObject other = save("tstpm_arfrsm", "fullname", "Han Mei");
        save("tstpm_arfattachment", "rsm", arfRsm.getPkValue(), "attachmentname", "cv.pdf", "ffileid", "/f/1",
                "stagetype", 1, "attachmentsize", 2048L);
        save("tstpm_arfattachment", "rsm", arfRsm.getPkValue(), "attachmentname", "id.png", "ffileid", "/f/2");
        save("tstpm_arfattachment", "rsm", other.getPkValue(), "attachmentname", "other.pdf");
        DynamicObject appFile = save("tspr_appfile", "arfrsm", arfRsm.getPkValue(), "filestatus", "A");

        DynamicObject[] found = ARFAttachmentHelper.getInstance().getArfAttachmentInfoByAppfileId(appFile.getLong("id"));
        // Only the first resume's two attachments come back. They are sorted, so the query order
        // is not part of the check.
        assertArrayEquals(new Object[]{"cv.pdf", "id.png"},
                Arrays.stream(found).map(a -> a.getString("attachmentname")).sorted().toArray());
        // The stored attachment size comes back with the row that has the matching file id.
        assertEquals(2048L, Arrays.stream(found).filter(a -> "/f/1".equals(a.getString("ffileid"))).findFirst()
                .get().getLong("attachmentsize"));
        assertEquals(1, ARFAttachmentHelper.getInstance().getArfAttachmentInfoByArfRsmId(other.getLong("id")).length);
        // An app file with no registration resume gives null, not an empty array.
        assertNull(ARFAttachmentHelper.getInstance().getArfAttachmentInfoByAppfileId(
                save("tspr_appfile", "filestatus", "A").getLong("id")));
        // An app file id that matches no row also gives null.
        assertNull(ARFAttachmentHelper.getInstance().getArfAttachmentInfoByAppfileId(404L));
    }
}
