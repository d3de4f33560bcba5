/*
 * Tests the helper behind the list of unallocated resumes against the test store. It covers which
 * resumes the helper's filters and counts admit, the label filters, the assign dialog and its
 * close callback, and the reports on deleted or blacklisted candidates. Before each test, three
 * resumes are mailed in for the title "Cook": one to a mailbox bound to the "Java" position and
 * two to another mailbox. The test then waits for the after-transaction work and reads the resume
 * ids. Each test changes permissions or candidates' data status, and ids checks each filter
 * together with the helper's unallocated filter.
 */
package kd.tsc.tstpm.business.domain.rsm.unallocate;

import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.awaitAfterTransWork;
import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.load;
import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.mail;
import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.position;
import static kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tsrbd.common.kdstring.TSCBaseKDString;
import kd.tsc.tsrbs.business.domain.rsm.entity.MailRsmAnalysis;
import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.business.domain.rsm.sr.service.RsmApiService;
import kd.tsc.tstpm.business.domain.rsm.sr.service.SaveJobSupport;

class UnAllocateRsmHelperTest extends StoreTestBase {
    /**
     * Bound to the "Java" position through tspr_posmailrel. The resume mailed here is the only one
     * a user with just position view rights sees.
     */
    private long boundMailbox;
    /**
     * Bound to no position. Resumes mailed here appear only once the user is made a super user.
     */
    private long otherMailbox;
    /** Resumes mailed to no matching position: with phone and email, without phone, without email. */
    private long complete;
    private long noPhone;
    private long noEmail;

    @BeforeEach
    void mailResumes() {
        // Creates the phone duplicate rule and the channels the resume saves refer to, so it must
        // run before any mail is saved.
        SaveJobSupport.setUp();
        boundMailbox = save("tsrbd_cfgmail", "number", "hr").getLong("id");
        otherMailbox = save("tsrbd_cfgmail", "number", "jobs").getLong("id");
        save("tspr_posmailrel", "position", position("Java").getLong("id"), "mailinfo", boundMailbox);
        List<MailRsmAnalysis> mails = Arrays.asList(
                mail("{\"fullname\":\"Han Mei\",\"phone\":\"139\",\"email\":\"han@example.com\"}", "Cook", null, boundMailbox),
                mail("{\"fullname\":\"Lin Tao\",\"email\":\"lin@example.com\"}", "Cook", null, otherMailbox),
                mail("{\"fullname\":\"Zhou Yu\",\"phone\":\"135\"}", "Cook", null, otherMailbox));
        // The mails' resume id lists are read only after the after-transaction pool and file-save
        // threads have stayed idle.
        RsmApiService.getInstance().mailAddRsm(mails);
        awaitAfterTransWork();
        // Each mail yields one resume, so the first id of each list is taken.
        complete = mails.get(0).getRmsIdList().get(0);
        noPhone = mails.get(1).getRmsIdList().get(0);
        noEmail = mails.get(2).getRmsIdList().get(0);
    }

    @Test
    void theListShowsTheUnallocatedResumesTheUserMaySee() {
        // With no rights granted, not even the resume in the bound mailbox is counted.
        assertEquals(0, UnAllocateRsmHelper.getUnAllocatedRsmNum(), "no position, no mailbox");
        // View rights on positions in the org let the user see only the resume that came through
        // the bound mailbox.
        PermissionServiceHelper.grant(USER_ID, ORG_ID, "tspr_position", "view");
        assertEquals(Collections.singleton(complete), ids(UnAllocateRsmHelper.getUnAllocatedQFilter()));
        PermissionServiceHelper.setSuperUser(USER_ID);
        // A super user sees all three resumes, whatever their mailbox.
        assertEquals(3, UnAllocateRsmHelper.getUnAllocatedRsmNum());

        // Moves the complete resume's delivery back ten days: 10 × 24 × 3600 × 1000 = 864,000,000
        // ms.
        update(load("tstpm_srrdelivery", load("tstpm_srrsm", complete).getLong("delivery_id")),
                "applytime", new Date(System.currentTimeMillis() - 10L * 24 * 3600 * 1000));
        // Period "2" keeps only recent deliveries, so 3 − 1 = 2.
        assertEquals(2, UnAllocateRsmHelper.getUnAllocatedRsmNum("2"), "delivered within the last week");
        assertEquals(3, UnAllocateRsmHelper.getUnAllocatedRsmNum("9"), "an unknown period puts no bound");

        // Status "3" marks the candidate as deleted. It is set back to "1" so the link-way checks
        // below see all three resumes again.
        setDataStatus(noEmail, "3");
        assertEquals(2, UnAllocateRsmHelper.getUnAllocatedRsmNum(), "a deleted candidate's resume is left out");
        setDataStatus(noEmail, "1");

        // A list of codes and a single code are both accepted. With these data, "1" keeps the
        // resumes that have a phone. A value of any other type yields null rather than a filter.
        assertEquals(set(noPhone, noEmail), ids(UnAllocateRsmHelper.handleLinkWayFilter(Arrays.asList("2", "4"))));
        assertEquals(set(complete, noEmail), ids(UnAllocateRsmHelper.handleLinkWayFilter("1")));
        assertNull(UnAllocateRsmHelper.handleLinkWayFilter(1));
    }

    @Test
    void labelsFilterTheList() {
        // A super user, so permissions narrow none of the label results.
        PermissionServiceHelper.setSuperUser(USER_ID);
        DynamicObject senior = save("tsrbd_label", "name", "Senior", "enable", true, "tagobjtypeid", 1020L);
        save("tsrbd_label", "name", "Junior", "enable", true, "tagobjtypeid", 1020L);
        // Only the noPhone resume carries the Senior label, and Junior is attached to nothing.
        save("tstpm_rsmlabel", "tagobjid", noPhone, "labelid", senior.getLong("id"), "tagobjtypeid", 1020L);

        SetFilterEvent event = new SetFilterEvent(new ArrayList<>());
        // Besides the Senior id, the selection holds an empty string and a non-numeric string. The
        // filter added to the event still admits only the labelled resume.
        UnAllocateRsmHelper.setCommonLabelQFilter(event, Arrays.asList(senior.getString("id"), "", "1 or 1=1"));
        assertEquals(Collections.singleton(noPhone), ids(event.getQFilters().get(0)));
        // Schema filters are matched on label names. "%Sen%" reaches the labelled resume; "%Jun%"
        // matches a label no resume carries, and "= Lead" matches no label at all.
        assertEquals(Collections.singleton(noPhone), ids(UnAllocateRsmHelper.getSchemaLabelQFilter(new QFilter("x", "like", "%Sen%"))));
        assertTrue(ids(UnAllocateRsmHelper.getSchemaLabelQFilter(new QFilter("x", "like", "%Jun%"))).isEmpty());
        assertTrue(ids(UnAllocateRsmHelper.getSchemaLabelQFilter(new QFilter("x", "=", "Lead"))).isEmpty());
    }

    @Test
    void assigningOpensTheDialogAndItsCloseRefreshesTheList() {
        ListView list = listView();
        AbstractListPlugin plugin = new AbstractListPlugin() { };
        plugin.setView(list);

        // An empty selection opens no dialog, so only the second call adds a shown form.
        UnAllocateRsmHelper.assignPosition(new ArrayList<>(), plugin);
        UnAllocateRsmHelper.assignPosition(Arrays.asList(complete, noPhone), plugin);
        // A close with null return data records nothing. Only the close returning TRUE adds the
        // success notification and the refresh operation.
        UnAllocateRsmHelper.handleClosedCallback(plugin, new ClosedCallBackEvent("tstpm_assignposition", null));
        UnAllocateRsmHelper.handleClosedCallback(plugin, new ClosedCallBackEvent("tstpm_assignposition", Boolean.TRUE));

        assertEquals(1, list.getShownForms().size());
        FormShowParameter dialog = list.getShownForms().get(0);
        assertEquals("tstpm_assignposition", dialog.getFormId());
        assertEquals(ShowType.Modal, dialog.getOpenStyle().getShowType());
        assertEquals(Arrays.asList(complete, noPhone), dialog.getCustomParam("rsmIDList"));
        assertEquals("tstpm_assignposition", dialog.getCloseCallBack().getActionId());
        assertEquals(Arrays.asList("successNotification", "invokeOperation"),
                list.getRecords().stream().map(FormView.Record::getKind).collect(Collectors.toList()));
        assertEquals("refresh", list.getRecords("invokeOperation").get(0).getArgs()[0]);

        long candidate = load("tstpm_srrsm", complete).getLong("stdrsm");
        // A savetalent close carrying candidate ids opens the talent tree picker. It caches the
        // ids as a JSON array in the list's page cache.
        UnAllocateRsmHelper.handleClosedCallback(plugin, new ClosedCallBackEvent("savetalent", Arrays.asList(String.valueOf(candidate))));
        assertEquals("tstpm_talenttreelistf7", list.getShownForms().get(1).getFormId());
        assertEquals("[" + candidate + "]", list.getPageCache().get("savetalent_candidateids"));
    }

    @Test
    void deletedAndBlacklistedCandidatesAreReported() {
        List<Long> all = Arrays.asList(complete, noPhone, noEmail);
        // Saved directly, so this resume has no standard resume behind it.
        long orphan = save("tstpm_srrsm", "fullname", "No candidate").getLong("id");
        ListView list = listView();
        AbstractListPlugin listPlugin = new AbstractListPlugin() { };
        listPlugin.setView(list);

        // A resume without a candidate is not reported as deleted, and it gets no entry in the
        // status map.
        assertFalse(UnAllocateRsmHelper.validateIsRsmDelete(Arrays.asList(complete, orphan), list, "deleted"));
        assertNull(UnAllocateRsmHelper.getStdRsmStatusMap(Collections.singletonList(orphan)).get(orphan));
        UnAllocateRsmHelper.validateTalentRight(listPlugin, all, "tstpm_rsm_unallocated", "savetalent");
        assertTrue(list.getRecords("errorNotification").isEmpty(), "the talent-pool check runs instead");

        // Status "2" puts noPhone's candidate on the blacklist, so the blacklist set holds only
        // that resume.
        setDataStatus(noPhone, "2");
        assertEquals(Collections.singleton(noPhone), UnAllocateRsmHelper.getBlackListSet(all));
        UnAllocateRsmHelper.showBlackListDetailPage(noPhone, list);
        FormShowParameter detail = list.getShownForms().get(list.getShownForms().size() - 1);
        assertEquals("tstpm_blacklistdetail", detail.getFormId());
        // The detail page receives the candidate's standard resume id, not the resume id.
        assertEquals(load("tstpm_srrsm", noPhone).getLong("stdrsm"), detail.getCustomParam("stdrsm.id"));

        setDataStatus(noEmail, "3");
        // Once a candidate is deleted, both calls return true. The call with an empty message
        // posts no notification, which is why only two error texts are expected.
        assertTrue(UnAllocateRsmHelper.validateIsRsmDelete(all, list, "deleted"));
        assertTrue(UnAllocateRsmHelper.validateIsRsmDelete(all, list, ""));
        UnAllocateRsmHelper.validateTalentRight(listPlugin, all, "tstpm_rsm_unallocated", "savetalent");
        assertEquals(Arrays.asList("deleted", TSCBaseKDString.dataChangedTip()),
                list.getRecords("errorNotification").stream().map(FormView.Record::getText).collect(Collectors.toList()));

        FormShowParameter cardParameter = new FormShowParameter();
        cardParameter.setFormId("tstpm_srrsm");
        // A card opened from the list: on a card, the change tip is posted to the parent list.
        FormView card = new FormView(cardParameter, list);
        AbstractFormPlugin cardPlugin = new AbstractFormPlugin() { };
        cardPlugin.setView(card);
        UnAllocateRsmHelper.validateTalentRight(cardPlugin, Collections.singletonList(noEmail), "tstpm_rsm_unallocated", "savetalent");
        assertEquals(UnAllocateRsmHelper.getStdRsmChangeTip(), last(list.getRecords("errorNotification")).getText());
        assertTrue(card.isClosed(), "the card closes after telling its parent");
    }

    private static ListView listView() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("tstpm_rsm_unallocated");
        parameter.setBillFormId("tstpm_srrsm");
        return new ListView(parameter);
    }

    /**
     * Data status lives on the standard resume rows whose mid equals the resume's stdrsm, and
     * every such row is updated.
     */
    private static void setDataStatus(long rsmId, String status) {
        for (DynamicObject stdRsm : query("tstpm_stdrsm", new QFilter("mid", "=", load("tstpm_srrsm", rsmId).getLong("stdrsm")))) {
            update(stdRsm, "datastatus", status);
        }
    }

    /** The unallocated resumes the user sees that a list filter leaves. */
    private static Set<Long> ids(QFilter filter) {
        // Built on each call so that the current grants and super-user setting apply.
        QFilter unallocated = UnAllocateRsmHelper.getUnAllocatedQFilter();
        return Arrays.stream(query("tstpm_srrsm", unallocated, filter)).map(rsm -> rsm.getLong("id")).collect(Collectors.toSet());
    }

    private static Set<Long> set(Long... ids) {
        return Arrays.stream(ids).collect(Collectors.toSet());
    }

    private static FormView.Record last(List<FormView.Record> records) {
        // Assumes at least one record; an empty list throws.
        return records.get(records.size() - 1);
    }
}
