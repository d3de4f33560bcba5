/*
 * Checks how the link's main page validates the token it was opened with and chooses the page to
 * show. A known, fresh token shows the update page in panelmaincontent, carrying the cached object
 * id, type and token. Once the update status is 1, that page opens for viewing. Otherwise the
 * invalid-link page is shown. Token entries are written straight into the shared sessionless cache
 * with an explicit send time, so the age limit can be tested on both sides: six days old still
 * opens, while eight days old is rejected and both of its cache keys are removed.
 */
package kd.tsc.tstpm.business.domain.rsm.rsmupdate.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

class RsmUpdateMainServiceTest extends StoreTestBase {
    /**
     * This is the same distributed cache the service reads, so entries put here are the ones
     * validToken sees.
     */
    private final DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();

    @Test
    void aValidLinkShowsTheUpdatePageWithTheCachedParameters() {
        String url = InviteTestData.link(3_100_000_777L, "rsm");
        FormView main = InviteTestData.openLink(url);

        RsmUpdateMainService.validToken(main);

        FormShowParameter shown = main.getShownForms().get(0);
        assertEquals("tstpm_srrsmupdate", shown.getFormId());
        assertEquals("panelmaincontent", shown.getOpenStyle().getTargetKey());
        assertEquals(OperationStatus.ADDNEW, shown.getStatus());
        assertEquals(3_100_000_777L, shown.getCustomParam("objId"));
        assertEquals("rsm", shown.getCustomParam("objtype"));
        assertEquals(InviteTestData.queryParams(url).get("id"), shown.getCustomParam("id"));
        // A plain rsm link leaves the heading label without text.
        assertEquals(null, ((Label) main.getControl("labelap")).getText());
    }

    @Test
    void anUpdatedLinkOpensForViewingAndADeliveryLinkChangesTheHeading() {
        // A delivery link carries a position id as an extra query parameter, which reaches the
        // update page as a string.
        String url = InviteTestData.link(3_100_000_777L, "stdrsmdeliver") + "&positionid=100000555";
        FormView main = InviteTestData.openLink(url);
        RsmUpdateService.setUpdateStatus(main, "1");

        RsmUpdateMainService.validToken(main);

        FormShowParameter shown = main.getShownForms().get(0);
        assertEquals("tstpm_srrsmupdate", shown.getFormId());
        assertEquals(OperationStatus.VIEW, shown.getStatus());
        assertEquals("100000555", shown.getCustomParam("positionid"));
        // The delivery object type sets the heading to the invite-delivery text.
        assertEquals(SrRsmKDString.inviteDeliverDesc(), ((Label) main.getControl("labelap")).getText());
    }

    @Test
    void anUnknownMissingOrExpiredLinkShowsTheInvalidPageAndDropsTheCache() {
        String token = "unknown-token";
        // Despite its name, this token is cached with a send time six days back, so it is still
        // accepted.
        InviteUpdateService.setTokenCache(3_100_000_777L, "rsm", token,
                Collections.singletonMap("sendtime", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(6)));
        assertEquals("tstpm_srrsmupdate", open(token).getFormId(), "six days old");

        String expired = "expired-token";
        Map<String, Object> eightDaysAgo = Collections.singletonMap("sendtime", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8));
        InviteUpdateService.setTokenCache(3_100_000_777L, "rsm", expired, eightDaysAgo);
        // An object snapshot is stored under the token's second key so its removal can be checked
        // too.
        cache.put(InviteUpdateService.getObjCacheKey(expired), "snapshot", 60);
        assertEquals("tstpm_srlinkinvalid", open(expired).getFormId());
        assertNull(cache.get(InviteUpdateService.getTokenCacheKey(expired)));
        assertNull(cache.get(InviteUpdateService.getObjCacheKey(expired)));

        // A token that was never cached and a null token both lead to the invalid-link page.
        assertEquals("tstpm_srlinkinvalid", open("never-sent").getFormId());
        assertEquals("tstpm_srlinkinvalid", open(null).getFormId());
    }

    /**
     * Opens a main page whose only custom param is the token, runs the check, and returns the
     * first form it shows.
     */
    private static FormShowParameter open(String token) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tstpm_srrsmupdatemain");
        parameter.setCustomParam("id", token);
        FormView main = new FormView(parameter);
        RsmUpdateMainService.validToken(main);
        return main.getShownForms().get(0);
    }
}
