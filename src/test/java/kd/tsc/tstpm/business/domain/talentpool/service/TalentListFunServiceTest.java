/*
 * Checks the static operations that reserve candidates, remove them, transfer them between pools
 * and handle the unclassified pool, and the prompts these produce. Setup makes two pools in the
 * user's org and two candidates. candidateList gives a list view on the candidate entity that
 * records notifications, invoked operations and shown forms, which the tests read back. opRecords
 * counts messages on the operation-record queue so a test can see how many records one call sends.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import static kd.tsc.tstpm.business.domain.stdrsm.StdRsmFixture.load;
import static kd.tsc.tstpm.business.domain.talentpool.TalentPoolFixtures.UNCLASSIFIED;
import static kd.tsc.tstpm.business.domain.talentpool.TalentPoolFixtures.candidate;
import static kd.tsc.tstpm.business.domain.talentpool.TalentPoolFixtures.pool;
import static kd.tsc.tstpm.business.domain.talentpool.TalentPoolFixtures.poolsOf;
import static kd.tsc.tstpm.business.domain.talentpool.TalentPoolFixtures.presetPools;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mq.MQFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.business.domain.talentpool.entity.TalentPoolFallMessage;
import kd.tsc.tstpm.business.domain.talentpool.entity.TalentPoolMessageEntity;

class TalentListFunServiceTest extends StoreTestBase {
    private long poolA;
    private long poolB;
    private long liLei;
    private long hanMei;

    @BeforeEach
    void pools() {
        presetPools();
        poolA = pool(0L, "P_A", "Pool A", 1020L, ORG_ID, "A").getLong("id");
        poolB = pool(0L, "P_B", "Pool B", 1020L, ORG_ID, "A").getLong("id");
        liLei = candidate("Li Lei");
        hanMei = candidate("Han Mei");
    }

    /**
     * A list view for the candidate entity, built only so the calls under test have somewhere to
     * put notifications and forms.
     */
    private static ListView candidateList() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId("tstpm_stdrsm");
        return new ListView(parameter);
    }

    private static int opRecords() {
        // The queue size is read before and after a call, so only the difference matters.
        return MQFactory.get().getMessages("tsc.tsrbs.oprecord_queue").size();
    }

    @Test
    void candidatesAreTransferredFromTheUnclassifiedPoolIntoTwoPools() {
        TalentListFunService.saveCandidate2UnClassFy(Arrays.asList(liLei, hanMei));
        assertEquals(Collections.singletonList(UNCLASSIFIED), poolsOf(hanMei));
        // Read after the unclassified saves, so only the transfer's own messages are counted.
        int records = opRecords();
        ListView view = candidateList();

        TalentListFunService.transferTalentPool(Arrays.asList(liLei, hanMei), Collections.singletonList(UNCLASSIFIED),
            Arrays.asList(poolA, poolB), view);

        // Both candidates leave the unclassified pool and sit in both target pools, so
        // talentpoolnum is 2.
        assertEquals(Arrays.asList(poolA, poolB), poolsOf(liLei));
        assertEquals(Arrays.asList(poolA, poolB), poolsOf(hanMei));
        assertEquals(2, load(hanMei).getInt("talentpoolnum"));
        assertEquals("转库成功。", view.getRecords("successNotification").get(0).getText());
        // One invoked operation and one queue message for the whole transfer of two candidates
        // into two pools, not one per candidate.
        assertEquals(1, view.getRecords("invokeOperation").size());
        assertEquals(records + 1, opRecords());
    }

    @Test
    void aTransferThatFindsNothingToMoveOrMeetsAReservedCandidateChangesNothing() {
        TalentListFunService.saveOneReserveRecord(liLei, poolA);
        TalentListFunService.saveOneReserveRecord(liLei, poolB);
        ListView view = candidateList();

        // Not in the unclassified pool any more.
        TalentListFunService.transferTalentPool(Collections.singletonList(liLei),
            Collections.singletonList(UNCLASSIFIED), Collections.singletonList(poolB), view);
        // Already in pool B: the save refuses the second record and everything is rolled back.
        TalentListFunService.transferTalentPool(Collections.singletonList(liLei),
            Collections.singletonList(poolA), Collections.singletonList(poolB), view);

        assertEquals(Arrays.asList(poolA, poolB), poolsOf(liLei));
        // The first transfer finds no unclassified record, so it reports that the data is gone.
        // The second meets the existing pool B record, so it reports the duplicate with the pool
        // name, and Li Lei keeps A and B.
        assertEquals(Arrays.asList("转库失败，数据已不存在或已删除。", "候选人已储备在Pool B下，不允许重复储备。"),
            Arrays.asList(view.getRecords("errorNotification").get(0).getText(),
                view.getRecords("errorNotification").get(1).getText()));
    }

    @Test
    void reservingRemovingAndTheUnclassifiedPool() {
        TalentListFunService.saveOneReserveRecord(liLei, poolA);
        // Ids of nothing: no record.
        TalentListFunService.saveOneReserveRecord(hanMei, 0L);
        // An id that matches no pool, like 0, creates no record.
        TalentListFunService.saveOneReserveRecord(hanMei, 424242L);
        assertEquals(Collections.emptyList(), poolsOf(hanMei));

        // A reserved candidate is not put in the unclassified pool.
        TalentListFunService.saveCandidate2UnClassFy(Collections.singletonList(liLei));
        TalentListFunService.saveCandidate2UnClassFy(Collections.singletonList(hanMei));
        assertEquals(Collections.singletonList(poolA), poolsOf(liLei));
        assertEquals(Collections.singletonList(UNCLASSIFIED), poolsOf(hanMei));

        // Only unclassified records are removed: Li Lei keeps pool A and Han Mei loses her
        // unclassified record.
        TalentListFunService.removeNotEmptyReserveRecord(Arrays.asList(liLei, hanMei));
        assertEquals(Collections.singletonList(poolA), poolsOf(liLei));
        assertEquals(Collections.emptyList(), poolsOf(hanMei));

        // Only Li Lei was in pool A, so one record is removed.
        DynamicObject[] removed = TalentListFunService.removeReserveRecord(Collections.singletonList(poolA),
            Arrays.asList(liLei, hanMei));
        assertEquals(1, removed.length);
        assertEquals(Collections.emptyList(), poolsOf(liLei));

        // Three pool ids × two candidates would give 6; the 4 built rows match the two existing
        // pools. They are only built, not saved, so Li Lei still has no pool.
        DynamicObject[] built = TalentListFunService.saveReserveRecord(Arrays.asList(poolA, poolB, 424242L),
            Arrays.asList(liLei, hanMei));
        assertEquals(4, built.length);
        assertEquals(Collections.emptyList(), poolsOf(liLei));
    }

    @Test
    void eachCandidateWithoutAReservationGoesToTheUnclassifiedPool() {
        long lucy = candidate("Lucy");
        TalentListFunService.saveOneReserveRecord(liLei, poolA);
        // Li Lei is reserved, so both calls skip him, while Han Mei and Lucy are each placed once,
        // in either list position.
        TalentListFunService.saveCandidate2UnClassFy(Arrays.asList(liLei, hanMei));
        TalentListFunService.saveCandidate2UnClassFy(Arrays.asList(lucy, liLei));
        assertEquals(Collections.singletonList(poolA), poolsOf(liLei));
        assertEquals(Collections.singletonList(UNCLASSIFIED), poolsOf(hanMei));
        assertEquals(Collections.singletonList(UNCLASSIFIED), poolsOf(lucy));
    }

    @Test
    void aMergeCopiesThePoolsOtherThanTheUnclassifiedOneToTheTarget() {
        long from = candidate("Li Lei 2");
        TalentListFunService.saveCandidate2UnClassFy(Collections.singletonList(from));
        TalentListFunService.saveOneReserveRecord(from, poolA);
        TalentListFunService.saveOneReserveRecord(from, poolB);
        TalentListFunService.saveCandidate2UnClassFy(Collections.singletonList(liLei));

        // The source's pools A and B move to the target, replacing its unclassified record, and
        // the source is left with no records.
        TalentListFunService.updateReserveRecord(load(from), load(liLei));

        assertEquals(Arrays.asList(poolA, poolB), poolsOf(liLei));
        assertEquals(Collections.emptyList(), poolsOf(from));
    }

    @Test
    void messagesOfReservingAndRemoving() {
        TalentListFunService.saveOneReserveRecord(liLei, poolA);
        DynamicObject[] records = TalentListFunService.saveReserveRecord(Collections.singletonList(poolA),
            Arrays.asList(liLei, hanMei));
        // Li Lei is already in pool A, so of the two records one is saved and one is refused.
        OperationResult result = SaveServiceHelper.saveOperate("save", "tstpm_reservere", records, OperateOption.create());
        // The title counts 2 generated, 1 succeeded and 1 failed. The details name the candidate
        // and number, and the pool name and number, of the refused record.
        Map<String, String> reserved = TalentListFunService.showReserveRecordMessage(records, result);
        assertEquals("共生成2条储备申请，1条储备成功，1条储备失败。\n", reserved.get("titleMsg"));
        assertEquals("Li Lei（NO-Li Lei），已归属Pool A（P_A），不允许重复储备。\n", reserved.get("errorMsgTotal"));

        // Of 3 pools removed and 1 permitted, 3 − 1 = 2 are reported without rights, and the
        // details list both pool names with numbers.
        Map<String, String> removed = TalentListFunService.showTalentPoolPermMessage(Arrays.asList(poolA, poolB), 3, 1);
        assertTrue(removed.get("titleMsg").startsWith("共移除3个库，1个有操作权限，2个无操作权限。"));
        assertEquals("Pool A（P_A）Pool B（P_B）", removed.get("errorMsgTotal"));

        TalentPoolFallMessage saved = JSON.parseObject(TalentListFunService.returnSaveResult(), TalentPoolFallMessage.class);
        assertTrue(saved.isFlag());
        assertEquals("候选人储备成功。", saved.getTitleMsg());

        ListView view = candidateList();
        TalentListFunService.showPageNotification(view, true, "savetalent");
        TalentListFunService.showPageNotification(view, false, "removetalent");
        // The "other" key adds no notification, so the view holds two records.
        TalentListFunService.showPageNotification(view, true, "other");
        assertEquals("successNotification[候选人储备成功。]", view.getRecords().get(0).toString());
        assertEquals("errorNotification[候选人未储备到该人才库，移除失败。]", view.getRecords().get(1).toString());
        assertEquals(2, view.getRecords().size());
    }

    @Test
    void promptsNameOnlyTheCandidatesTheUserMaySee() {
        long other = candidate("Wang Wu");
        DynamicObject branch = save("bos_org", "name", "Branch", "number", "BR");
        // A pool in the branch org, outside the granted org, so Wang Wu is hidden from the user.
        long hidden = pool(0L, "P_H", "Hidden", 1020L, branch.getLong("id"), "A").getLong("id");
        TalentListFunService.saveOneReserveRecord(liLei, poolA);
        TalentListFunService.saveOneReserveRecord(other, hidden);
        PermissionServiceHelper.grant(USER_ID, ORG_ID, "tstpm_stdrsm", "47150e89000000ac");

        List<TalentPoolMessageEntity> messages = new ArrayList<>();
        TalentListFunService.splicingPromptInfo(Arrays.asList(liLei, other), messages);
        assertEquals("Li Lei/NO-Li Lei", messages.get(0).getCommonName() + "/" + messages.get(0).getCommonNumber());
        // The hidden candidate keeps his id, but his name is cut to the first letter plus six
        // asterisks and his number becomes six asterisks.
        assertEquals("W******/******", messages.get(1).getCommonName() + "/" + messages.get(1).getCommonNumber());
        assertEquals(other, messages.get(1).getCommonId().longValue());

        TalentPoolFallMessage message = new TalentPoolFallMessage();
        message.setTitleMsg("title");
        message.setErrorMsgTotal("details");
        ListView view = candidateList();
        CloseCallBack callBack = new CloseCallBack(new kd.bos.form.plugin.AbstractFormPlugin() { }, "removetalent");
        // Four cases of ids and permitted ids. Only the first, where both are permitted, returns
        // true. Permitting only the hidden candidate's absence gives an error notification with
        // the title. Across the four calls two forms are shown, and the second is the result form
        // for the partly permitted case, carrying the details as errorMsg and the caller's close
        // callback.
        assertTrue(TalentListFunService.setEjectPromptInfo(Arrays.asList(liLei, other), view, message,
            Arrays.asList(liLei, other), callBack));
        assertFalse(TalentListFunService.setEjectPromptInfo(Collections.singletonList(other), view, message,
            Collections.emptyList(), callBack));
        assertEquals("title", view.getRecords("errorNotification").get(0).getText());
        assertFalse(TalentListFunService.setEjectPromptInfo(Arrays.asList(liLei, other), view, message,
            Collections.emptyList(), callBack));
        assertFalse(TalentListFunService.setEjectPromptInfo(Arrays.asList(liLei, other), view, message,
            Collections.singletonList(liLei), callBack));
        List<FormShowParameter> shown = view.getShownForms();
        assertEquals(2, shown.size());
        FormShowParameter partial = shown.get(1);
        assertEquals("tstpm_operationresult", partial.getFormId());
        assertEquals("details", partial.getCustomParam("errorMsg"));
        assertEquals(callBack, partial.getCloseCallBack());
    }
}
