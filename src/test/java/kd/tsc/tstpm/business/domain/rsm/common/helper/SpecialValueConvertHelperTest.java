/*
 * Checks that SpecialValueConvertHelper.afterHandleOtherTxt keeps a row's free-text field only
 * when the row's choice field equals the value passed as the "other" choice, and clears it to null
 * when the choice holds another value or none at all.
 */
package kd.tsc.tstpm.business.domain.rsm.common.helper;

import static kd.tsc.tstpm.business.domain.rsm.common.helper.RsmJobData.*;
import static org.junit.jupiter.api.Assertions.*;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tstpm.StoreTestBase;

class SpecialValueConvertHelperTest extends StoreTestBase {

    @Test
    void theOtherTextStaysOnlyWithTheOtherChoice() {
        // This college's id is passed below as the value that means "other"; the second college
        // stands for any listed choice.
        Long otherSchool = save("hbss_college", "number", "30000010_S", "name", "其他").getLong("id");
        Long listedSchool = save("hbss_college", "number", "10001", "name", "Harbin University").getLong("id");
        // The left field holds the choice and the right field holds the free text that may be
        // cleared.
        Pair<String, String> mapping = Pair.of("schoolname", "othschname");
        DynamicObject other = row("tstpm_srrsmeduexp", "schoolname", otherSchool, "othschname", "Night School");
        // The row comes back as the same instance, changed in place.
        assertSame(other, SpecialValueConvertHelper.afterHandleOtherTxt(mapping, otherSchool, other));
        assertEquals("Night School", other.getString("othschname"));
        DynamicObject listed = row("tstpm_srrsmeduexp", "schoolname", listedSchool, "othschname", "Night School");
        // The choice is a different college from the "other" value, so the text is cleared.
        SpecialValueConvertHelper.afterHandleOtherTxt(mapping, otherSchool, listed);
        assertEquals(null, listed.get("othschname"));
        // With no choice set, the text is also cleared, so only an exact match with the "other"
        // value keeps it.
        DynamicObject none = row("tstpm_srrsmeduexp", "othschname", "Night School");
        SpecialValueConvertHelper.afterHandleOtherTxt(mapping, otherSchool, none);
        assertEquals(null, none.get("othschname"));
    }
}
