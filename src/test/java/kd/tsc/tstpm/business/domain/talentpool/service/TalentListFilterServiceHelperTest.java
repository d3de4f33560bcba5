/*
 * Checks the list filter helper, which builds the label filter column and rewrites page filters on
 * the label, contact and data-range properties into filters that select candidates. Setup saves
 * four labels, of which only the first two are enabled candidate labels. It also makes three
 * candidates with different phone and e-mail values and attaches the labels to each candidate's
 * current version. listed() then runs the rewritten filter and returns the matching candidate ids
 * in id order.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import static kd.tsc.tstpm.business.domain.stdrsm.StdRsmFixture.load;
import static kd.tsc.tstpm.business.domain.talentpool.TalentPoolFixtures.candidate;
import static kd.tsc.tstpm.business.domain.talentpool.TalentPoolFixtures.pool;
import static kd.tsc.tstpm.business.domain.talentpool.TalentPoolFixtures.presetPools;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tstpm.StoreTestBase;

class TalentListFilterServiceHelperTest extends StoreTestBase {
    /**
     * The tag object type used for the candidate labels; label L4 uses another type.
     */
    private static final long OUT_STDRSM = 1030L;

    private final TalentListFilterServiceHelper helper = TalentListFilterServiceHelper.getInstance();
    private long java;
    private long go;
    private long liLei;
    private long hanMei;
    private long lucy;

    @BeforeEach
    void labels() {
        java = save("tsrbd_label", "number", "L1", "name", "Java", "labelcategory", "B", "tagobjtypeid", OUT_STDRSM,
            "enable", true).getLong("id");
        go = save("tsrbd_label", "number", "L2", "name", "Go", "labelcategory", "A", "tagobjtypeid", OUT_STDRSM,
            "enable", true).getLong("id");
        // Saved without the enable flag.
        save("tsrbd_label", "number", "L3", "name", "Old", "labelcategory", "C", "tagobjtypeid", OUT_STDRSM);
        // Enabled, but for another tag object type.
        save("tsrbd_label", "number", "L4", "name", "Offer", "labelcategory", "C", "tagobjtypeid", 1010L, "enable", true);
        liLei = labelled("Li Lei", "13800000000", "", java);
        hanMei = labelled("Han Mei", "", "han@example.com", go);
        lucy = labelled("Lucy", "", "");
    }

    /** A candidate with phone and e-mail, labelled on its current version (labels point at versions). */
    private static long labelled(String name, String phone, String email, long... labelIds) {
        long id = candidate(name);
        update(load(id), "phone", phone, "email", email, "sourcevid", id + 500L);
        for (long labelId : labelIds) {
            save("tstpm_stdrsmlabel", "tagobjtypeid", OUT_STDRSM, "labelid", labelId, "tagobjid", id + 500L);
        }
        return id;
    }

    /** The candidates the list keeps when the page's filter on the property is replaced. */
    private List<Long> listed(String property, QFilter pageFilter) {
        // A mutable list holding the single page filter, which is at index 0.
        List<QFilter> filters = new ArrayList<>(Collections.singletonList(pageFilter));
        Map<QFilter, QFilter> replaced = new HashMap<>();
        // The helper records the original filter as key and its replacement as value in the map.
        // For a property it does not handle, nothing is recorded, as the last assertion shows.
        helper.handlePageFilter(filters, 0, replaced, property);
        DynamicObject[] rows = new HRBaseServiceHelper("tstpm_stdrsm")
            .query("id", new QFilter[] {replaced.get(pageFilter)}, "id");
        return Arrays.stream(rows).map(row -> row.getLong("id")).collect(Collectors.toList());
    }

    @Test
    void theLabelColumnOffersTheEnabledLabelsOfCandidates() {
        CommonFilterColumn column = helper.addLabelFilterColumn(new CommonFilterColumn("lableinfo.id"));
        // The column starts with an empty default value.
        assertEquals("", column.getDefaultValue());
        // Only the two enabled candidate labels are offered. Category B gives the caption
        // "Java(PL)" and category A gives "Go(IL)", each with the label id as value.
        assertEquals(Arrays.asList("Java(PL)/" + java, "Go(IL)/" + go), column.getComboItems().stream()
            .map(item -> item.getCaption().toString() + "/" + item.getValue()).collect(Collectors.toList()));
    }

    @Test
    void pageFiltersOnLabelsContactsAndRangeBecomeFiltersOnTheCandidates() {
        assertEquals(Collections.singletonList(liLei), listed("lableinfo", new QFilter("lableinfo", "=", java)));
        assertEquals(Arrays.asList(liLei, hanMei),
            listed("lableinfo.id", new QFilter("lableinfo.id", "in", Arrays.asList(java, go))));
        // An empty value selects candidates without labels, here only Lucy.
        assertEquals(Collections.singletonList(lucy), listed("lableinfo.id", new QFilter("lableinfo.id", "=", "")));

        // Rules on label names apply only to labelled candidates: "is not null" keeps both of
        // them. "like G%" matches Go, so it keeps Han Mei. "not in Go" keeps Li Lei but not Lucy,
        // who has no label. An unknown name keeps no one.
        assertEquals(Arrays.asList(liLei, hanMei), listed("lableinfo.name", new QFilter("lableinfo.name", "is not null")));
        assertEquals(Collections.singletonList(hanMei), listed("lableinfo.name", new QFilter("lableinfo.name", "like", "G%")));
        assertEquals(Collections.singletonList(liLei),
            listed("lableinfo.name", new QFilter("lableinfo.name", "not in", Collections.singletonList("Go"))));
        assertEquals(Collections.emptyList(), listed("lableinfo.name", new QFilter("lableinfo.name", "=", "Rust")));

        // A keeps Li Lei, the only one with a phone. B keeps Han Mei (e-mail only) and Lucy
        // (neither). A or C keeps Li Lei and Han Mei.
        assertEquals(Collections.singletonList(liLei), listed("contact", new QFilter("contact", "=", "A")));
        assertEquals(Arrays.asList(hanMei, lucy), listed("contact", new QFilter("contact", "=", "B")));
        assertEquals(Arrays.asList(liLei, hanMei), listed("contact", new QFilter("contact", "in", Arrays.asList("A", "C"))));

        presetPools();
        // Only Han Mei is reserved, in a pool of the org where the view right is granted next.
        TalentListFunService.saveOneReserveRecord(hanMei, pool(0L, "P_A", "Pool A", 1020L, ORG_ID, "A").getLong("id"));
        PermissionServiceHelper.grant(USER_ID, ORG_ID, "tstpm_stdrsm", "47150e89000000ac");
        // Range A keeps only the candidate in that pool; range B keeps all three.
        assertEquals(Collections.singletonList(hanMei), listed("datarange", new QFilter("datarange", "=", "A")));
        assertEquals(Arrays.asList(liLei, hanMei, lucy), listed("datarange", new QFilter("datarange", "=", "B")));

        Map<QFilter, QFilter> replaced = new HashMap<>();
        // A filter on an ordinary field is not rewritten, so the map stays empty.
        helper.handlePageFilter(Collections.singletonList(new QFilter("fullname", "=", "Lucy")), 0, replaced, "fullname");
        assertTrue(replaced.isEmpty());
    }
}
