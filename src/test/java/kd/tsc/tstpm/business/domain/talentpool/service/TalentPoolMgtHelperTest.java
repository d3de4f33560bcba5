/*
 * Drives TalentPoolMgtHelper through the pool-management flows on the fixture's tree: adding,
 * moving and deleting pools, filtering the tree list and filling in security levels. Each test
 * opens edit pages from the tree list that setUp creates. The helper's after-save work is read
 * back from that list's page cache and from the last published operation record. Where the helper
 * asks the user to confirm, the test replays the answer by calling editData, the save, removeCache
 * and afterDoOperation in begin, save, end, after order. Validation failures are read from the
 * page's latest error notification.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;

class TalentPoolMgtHelperTest extends TalentPoolMgtFixture {
    private final TalentPoolMgtHelper helper = TalentPoolMgtHelper.getInstance();
    /**
     * The tree list, opened in app tstpm; edit pages are shown from it, and the helper writes its
     * after-save results to its page cache.
     */
    private ListView list;

    @BeforeEach
    void setUp() {
        tree();
        list = treeList("tstpm");
    }

    /** The pool's edit page opened from the tree list: a new pool, or the stored one of the id. */
    private FormView page(Long pkId, OperationStatus status) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(POOL);
        parameter.setPkId(pkId);
        parameter.setStatus(status);
        list.showForm(parameter);
        FormView page = (FormView) list.getView(parameter.getPageId());
        page.getPageCache().put("OperationStatus", status.toString());
        return page;
    }

    private static String lastError(FormView view) {
        List<FormView.Record> errors = view.getRecords("errorNotification");
        // Null when the page has no error notification, otherwise the latest one's text.
        return errors.isEmpty() ? null : errors.get(errors.size() - 1).getText();
    }

    @Test
    void addsAPoolUnderItsParentAndTellsTheTreeAndTheRecords() {
        FormView page = page(null, OperationStatus.ADDNEW);
        IDataModel model = page.getModel();
        model.setValue("number", TalentPoolMgtHelper.getCodeNumber());
        model.setValue("name", "C");
        model.setValue("parent", 1020L);
        model.setValue("level", 2L);
        model.setValue("nodetype", "A");
        model.setValue("pooltype", "A");
        model.setValue("enable", "1");
        // C already exists under the public root, so the name is refused with TPM_16.
        assertFalse(helper.add(page, model));
        assertEquals(TalentPoolMgtEnum.TPM_16.getValue(), lastError(page));

        // D goes under C, a leaf until then
        model.setValue("name", "D");
        model.setValue("parent", 13L);
        model.setValue("level", 3L);
        // D's level 3 is one below C, which is at level 2.
        assertTrue(helper.add(page, model));
        assertEquals("tstpm", helper.getPageParam(page));
        OperationResult result = page.invokeOperation("save");
        helper.afterDoOperation(new AfterDoOperationEventArgs("save", result), page, model);

        long id = model.getDataEntity().getLong("id");
        DynamicObject stored = POOLS.loadSingle(id);
        // The longnumber is the parent's 1020.000003 followed by the generated number, and the new
        // pool is a leaf.
        assertEquals("D 1020.000003." + model.getValue("number") + " true", stored.getString("name") + " "
                + stored.getString("longnumber") + " " + stored.getBoolean("isleaf"));
        // C stops being a leaf once it has a child.
        assertFalse(POOLS.loadSingle(13L).getBoolean("isleaf"));
        // The list's page cache tells the tree what happened: operation new, the inserted id and
        // its parent 13.
        assertEquals("new", list.getPageCache().get("operation"));
        assertEquals(String.valueOf(id), list.getPageCache().get("insertId"));
        assertEquals("13", list.getPageCache().get("parentID"));
        OprecordMessageModel record = lastOpRecord();
        assertEquals("newTalentPool", record.getOpnumber());
        assertEquals(Long.valueOf(id), record.getBizobj());
        assertEquals("Tester新建了人才库D。", record.getOprtext());
    }

    @Test
    void addRejectsAMissingParentATooDeepLevelAndATakenName() {
        FormView page = page(null, OperationStatus.ADDNEW);
        IDataModel model = page.getModel();
        model.setValue("name", "E");
        assertFalse(helper.add(page, model));
        // Nothing was set as parent, so TPM_20 is shown.
        assertEquals(TalentPoolMgtEnum.TPM_20.getValue(), lastError(page));

        model.setValue("parent", 12L);
        model.setValue("level", 11L);
        assertFalse(helper.add(page, model));
        // The 10 in the message is the form's level 11 minus one, not B's stored level 3.
        assertEquals("人才库只支持建立10级，上级人才库“B”是第10级。", lastError(page));

        // under the private root only the user's own pools take a name
        pool(31L, "000031", "Mine", privateRoot, "B");
        update(pool(32L, "000032", "Theirs", privateRoot, "B"), "creator", 1002L);
        model.setValue("parent", 1030L);
        model.setValue("level", 2L);
        model.setValue("name", "Theirs");
        // Theirs was created by another user, so it does not block the name; the user's own Mine
        // does.
        assertTrue(helper.add(page, model));
        model.setValue("name", "Mine");
        assertFalse(helper.add(page, model));
    }

    @Test
    void movesAPoolWithItsSubtreeAfterTheUserConfirms() {
        // an unrelated pool whose number holds A's
        update(pool(10L, "0000011", "X", publicRoot, "A"), "level", 10L);
        FormView page = page(11L, OperationStatus.EDIT);
        IDataModel model = page.getModel();
        model.setValue("parent", 13L);
        model.setValue("level", 3L);
        save("bos_org", "id", 2002L, "name", "Branch");
        model.setValue("org", 2002L);
        AbstractFormPlugin plugin = new AbstractFormPlugin() { };
        // A has a child, so edit does not save at once but asks first. One sentence covers moving
        // the subtree to the new org, the other moving it under C.
        assertFalse(helper.edit(page, model, plugin));
        FormView.Record confirm = page.getRecords("confirm").get(0);
        assertEquals("“A”的下级所有人才库的创建组织都将调整为“Branch”。\\r\\n“A”的下级所有人才库都将迁移到“C”。", confirm.getText());
        // The listener sits at index 4 of the confirm's arguments and uses callback id btnsave,
        // which isDeleteConfirmOperation does not treat as a delete.
        assertEquals("btnsave", ((ConfirmCallBackListener) confirm.getArgs()[4]).getCallBackId());

        // the user answered yes: the save operation runs with the operation plugin's steps
        DynamicObject[] data = {model.getDataEntity()};
        helper.editData(new BeginOperationTransactionArgs("save", data));
        OperationResult result = page.invokeOperation("save");
        helper.removeCache(new EndOperationTransactionArgs("save", data));
        helper.afterDoOperation(new AfterDoOperationEventArgs("save", result), page, model);

        assertEquals(13L, POOLS.loadSingle(11L).getLong("parent.id"));
        // B follows its parent: A's new level 3 plus 1 gives 4.
        assertEquals(4L, POOLS.loadSingle(12L).getLong("level"));
        assertEquals("1020.000003.000001.000002", POOLS.loadSingle(12L).getString("longnumber"));
        // The new org reaches the subtree, while C, the new parent, keeps ORG_ID and level 2.
        assertEquals(2002L, POOLS.loadSingle(12L).getLong("org.id"));
        assertEquals(ORG_ID, POOLS.loadSingle(13L).getLong("org.id"));
        assertEquals(2L, POOLS.loadSingle(13L).getLong("level"));
        // X's number 0000011 begins with A's 000001, yet X keeps its level and org, so the subtree
        // is not found by number prefix alone.
        assertEquals("10 " + ORG_ID, POOLS.loadSingle(10L).getLong("level") + " " + POOLS.loadSingle(10L).getLong("org.id"));
        assertEquals("edit", list.getPageCache().get("operation"));
        assertEquals("editTalentPool", lastOpRecord().getOpnumber());
    }

    @Test
    void editRejectsItselfOrItsSubtreeAsParentAndTooDeepTrees() {
        FormView page = page(11L, OperationStatus.EDIT);
        IDataModel model = page.getModel();
        AbstractFormPlugin plugin = new AbstractFormPlugin() { };
        model.setValue("parent", 11L);
        // A may not be its own parent (TPM_13), nor take its child B as parent (TPM_14).
        assertFalse(helper.edit(page, model, plugin));
        assertEquals(TalentPoolMgtEnum.TPM_13.getValue(), lastError(page));
        model.setValue("parent", 12L);
        assertFalse(helper.edit(page, model, plugin));
        assertEquals(TalentPoolMgtEnum.TPM_14.getValue(), lastError(page));

        // A at level 10 would put its child B at level 11
        update(poolC, "level", 9L);
        model.setValue("parent", 13L);
        model.setValue("level", 10L);
        // C at level 9 puts A at 10, and A's child B would be at 11, beyond the 10 allowed.
        assertFalse(helper.edit(page, model, plugin));
        assertEquals("每颗人才库树只支持10级，“A”转移到“C”的人才库后，“C”会超过10级，请调整此人才库的下级人才库后再修改。",
                lastError(page));

        // a leaf moves without a question; a renamed leaf may not take a sibling's name
        FormView leafPage = page(12L, OperationStatus.EDIT);
        leafPage.getModel().setValue("parent", 1020L);
        leafPage.getModel().setValue("level", 2L);
        // B has no children, so it moves at once and no confirm is raised on either page.
        assertTrue(helper.edit(leafPage, leafPage.getModel(), plugin));
        leafPage.getModel().setValue("name", "C");
        // C is already under the public root, where B now sits.
        assertFalse(helper.edit(leafPage, leafPage.getModel(), plugin));
        assertTrue(page.getRecords("confirm").isEmpty() && leafPage.getRecords("confirm").isEmpty());

        // a pool whose number holds B's is not beneath B
        pool(10L, "0000021", "X", publicRoot, "A");
        leafPage.getModel().setValue("name", "B");
        leafPage.getModel().setValue("parent", 10L);
        leafPage.getModel().setValue("level", 3L);
        // X's number 0000021 begins with B's 000002, but B can still take X as parent.
        assertTrue(helper.edit(leafPage, leafPage.getModel(), plugin));
    }

    @Test
    void deletesSelectedPoolsAfterTheUserConfirms() {
        list.getSelectedRows().add(new ListSelectedRow(11L));
        list.getSelectedRows().add(new ListSelectedRow(12L));
        // Only the delbyall callback answered with Yes counts as a confirmed delete.
        assertTrue(helper.isDeleteConfirmOperation(new MessageBoxClosedEvent("delbyall", MessageBoxResult.Yes)));
        assertFalse(helper.isDeleteConfirmOperation(new MessageBoxClosedEvent("delbyall", MessageBoxResult.Cancel)));
        assertFalse(helper.isDeleteConfirmOperation(new MessageBoxClosedEvent("btnsave", MessageBoxResult.Yes)));

        // The selected rows' ids, in selection order.
        assertEquals(Arrays.asList(11L, 12L), TalentPoolMgtHelper.getPrimaryKey(list));
        POOLS.delete(TalentPoolMgtHelper.getPrimaryKey(list).toArray());
        list.getTreeModel().setCurrentNodeId("11");
        // isDeleteData is true for a current node whose pool is gone, and false for a stored pool
        // and for node 0.
        assertTrue(helper.isDeleteData(list.getTreeModel()));
        list.getTreeModel().setCurrentNodeId("13");
        assertFalse(helper.isDeleteData(list.getTreeModel()));
        list.getTreeModel().setCurrentNodeId("0");
        assertFalse(helper.isDeleteData(list.getTreeModel()));
    }

    @Test
    void listsTheNodesLevelAndTheNextUnlessLowerLevelsAreAsked() {
        IDataModel model = list.getModel();
        QFilter filter = new QFilter("1", "=", 1);
        // Node 0 adds nothing, so all five fixture pools match.
        helper.notRootAddQFilter(filter, "0", list, model);
        assertEquals(5, ids(filter).length);

        // The same filter is narrowed for node 11 to A, its child B and C, which shares A's level;
        // the roots drop out.
        helper.notRootAddQFilter(filter, "11", list, model);
        assertArrayEquals(new Object[]{11L, 12L, 13L}, ids(filter));

        QFilter all = new QFilter("1", "=", 1);
        model.setValue("iscontainlower1", true);
        // With iscontainlower1 set, neither node 11 nor the unknown node 99 narrows this filter,
        // and the list shows the TPM_23 tip.
        helper.notRootAddQFilter(all, "11", list, model);
        helper.notRootAddQFilter(all, "99", list, model);
        assertEquals(5, ids(all).length);
        assertEquals(TalentPoolMgtEnum.TPM_23.getValue(), list.getRecords("tipNotification").get(0).getText());
    }

    @Test
    void givesPublicPoolsWithoutASecurityLevelTheDefaultOne() {
        save("tsrbd_securitylevel", "id", 1070L, "number", "1070", "index", 5);
        save("tsrbd_securitylevel", "id", 1L, "number", "1", "index", 1);
        update(poolC, "seclevel", 1L);
        // A and B, with no level, get 1070, and B's index 5 shows it is the stored 1070 row. C
        // keeps its level 1, and the private root stays without one.
        TalentPoolMgtHelper.dealTalentPoolSeclevel();
        assertEquals(1070L, POOLS.loadSingle(11L).getLong("seclevel.id"));
        assertEquals(5, POOLS.loadSingle(12L).getInt("seclevel.index"));
        assertEquals(1L, POOLS.loadSingle(13L).getLong("seclevel.id"));
        assertNull(POOLS.loadSingle(1030L).getDynamicObject("seclevel"));
    }
}
