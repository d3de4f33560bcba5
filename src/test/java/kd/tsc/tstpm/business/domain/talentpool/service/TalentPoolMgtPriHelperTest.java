/*
 * Tests the helper behind a private talent pool's edit page: the sharer picker, saving with
 * sharers added and removed, the operation record that results, and the parent picker. setUp saves
 * two colleagues as users and opens pool 31 from a tree list in edit status; pool 31 is a private
 * pool of recruitment type B owned by the current user. The sharer lists travel through the page
 * cache as JSON under "sharers" and "deleteSharers". The helper reads them there when it builds
 * the picker and the save option.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tstpm.common.talentpool.UserDto;

class TalentPoolMgtPriHelperTest extends TalentPoolMgtFixture {
    private final TalentPoolMgtPriHelper helper = TalentPoolMgtPriHelper.getInstance();
    private final AbstractFormPlugin plugin = new AbstractFormPlugin() { };
    private FormView page;

    @BeforeEach
    void setUp() {
        tree();
        pool(31L, "000031", "Mine", privateRoot, "B");
        save("bos_user", "id", 1002L, "name", "Han Mei", "number", "U1002");
        save("bos_user", "id", 1003L, "name", "Li Lei", "number", "U1003");
        ListView list = treeList("tstpm");
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(POOL);
        parameter.setPkId(31L);
        list.showForm(parameter);
        page = (FormView) list.getView(parameter.getPageId());
        // Edit status is put in the page cache, where the helper reads it.
        page.getPageCache().put("OperationStatus", OperationStatus.EDIT.toString());
    }

    /**
     * Gives the JSON that the page cache holds for sharers: a list of one user with its id and
     * name.
     */
    private static String users(long id, String name) {
        UserDto user = new UserDto();
        user.setId(id);
        user.setName(name);
        return SerializationUtils.toJsonString(Arrays.asList(user));
    }

    /**
     * Takes the picker opened last and queries bos_user with that picker's list filter, giving the
     * ids the picker would offer, ordered by id.
     */
    private Object[] offeredUsers() {
        ListShowParameter picker = (ListShowParameter) page.getShownForms().get(page.getShownForms().size() - 1);
        return Arrays.stream(new HRBaseServiceHelper("bos_user").query("id", picker.getListFilterParameter().getFilter().toArray(), "id"))
                .map(u -> u.getLong("id")).toArray();
    }

    @Test
    void sharesAPrivatePoolWithChosenColleagues() {
        helper.showSharerWindowForm(page, plugin);
        ListShowParameter picker = (ListShowParameter) page.getShownForms().get(0);
        assertEquals("bos_usertreelistf7", picker.getFormId());
        assertEquals("bos_user", picker.getBillFormId());
        assertTrue(picker.isLookUp());
        assertEquals(ShowType.Modal, picker.getOpenStyle().getShowType());
        assertEquals("sharer", picker.getCloseCallBack().getActionId());
        // Only the two colleagues are offered; the current user is left out.
        assertArrayEquals(new Object[]{1002L, 1003L}, offeredUsers());

        // the pool was saved shared with Li Lei; then the picker closed with Han Mei chosen and Li Lei was taken off
        page.getPageCache().put("sharers", users(1003L, "Li Lei"));
        // The first save shares the pool with Li Lei.
        page.invokeOperation("save", helper.createOperateOption(page));
        page.getPageCache().put("sharers", users(1002L, "Han Mei"));
        page.getPageCache().put("deleteSharers", users(1003L, "Li Lei"));
        // Han Mei is now chosen and Li Lei removed, so Han Mei is no longer offered and Li Lei is
        // offered again.
        helper.showSharerWindowForm(page, plugin);
        assertArrayEquals(new Object[]{1003L}, offeredUsers());

        OperationResult result = page.invokeOperation("save", helper.createOperateOption(page));
        // afterDoOperation writes the operation record that names the shared and the unshared
        // users.
        helper.afterDoOperation(new AfterDoOperationEventArgs("save", result), page, page.getModel());
        assertEquals("Tester编辑了人才库Mine。共享人：Han Mei。取消共享：Li Lei。", lastOpRecord().getOprtext());

        // Han Mei may pick the pool now, Li Lei no longer
        RequestContext.get().setCurrUserId(1002L);
        assertEquals(31L, TalentSharHelper.querySharPool(null, TalentPoolMgtQFilterHelper.sharTalentPoolQFilter(), null)[0].getLong("talentpool.id"));
        assertEquals(Arrays.asList(31L), TalentPoolMgtF7Helper.getAllTalentPoolList(TalentPoolMgtPermHelper.getAllPermOrg()));
        // As Li Lei, who was unshared by the second save, no shared pool is found.
        RequestContext.get().setCurrUserId(1003L);
        assertEquals(0, TalentSharHelper.querySharPool(null, TalentPoolMgtQFilterHelper.sharTalentPoolQFilter(), null).length);
    }

    @Test
    void parentPickerOffersTheUsersOwnPrivatePoolsAndThePrivateRoot() {
        // Pool 32 belongs to another creator and pool 33 to recruitment type 1010, so neither is
        // offered.
        update(pool(32L, "000032", "Theirs", privateRoot, "B"), "creator", 1002L);
        update(pool(33L, "000033", "Other type", privateRoot, "B"), "recrutyp", 1010L);
        ListShowParameter picker = new ListShowParameter();
        helper.beforeF7SelectParent(new BeforeF7SelectEvent(picker), page);
        // The filter keeps the user's own pool 31 and the private root 1030.
        assertArrayEquals(new Object[]{31L, 1030L}, ids(picker.getListFilterParameter().getFilter()));
        assertEquals(TalentPoolMgtEnum.TPM_7.getValue(), picker.getCaption());

        // With no sharers in the page cache, the option carries no "sharers" variable.
        OperateOption option = helper.createOperateOption(page);
        assertNull(option.getVariableValue("sharers"));
    }
}
