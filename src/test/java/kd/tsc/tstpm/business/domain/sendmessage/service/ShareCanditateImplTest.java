/*
 * Tests the share-candidate sender, which shares standard resumes with colleagues picked on the
 * recipients page. The setup gives Li Lei a resume with a Campus delivery and two application
 * files, and adds two users, one without e-mail. The tests check the candidatelist variable and
 * the cache tokens behind its detail links. They also check one message per colleague, one share
 * record per candidate and colleague, the operation records, and the refusal when no colleague can
 * be reached on the chosen channel.
 */
package kd.tsc.tstpm.business.domain.sendmessage.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.DataStore;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.common.enums.CfmMsgChannel;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tstpm.StoreTestBase;
import kd.tsc.tstpm.common.enums.stdrsm.MsgSceneEnum;

class ShareCanditateImplTest extends StoreTestBase {
    /**
     * The messages go to the chosen users, so the candidates carry no phone or e-mail.
     */
    private static final String TWO = SendMessageDialog.recipients(11L, "Li Lei", "", "", 12L, "Ouyang Ming", "", "");

    @BeforeEach
    void data() {
        // loginurl and the detail links are built on this base.
        System.setProperty("domain.contextUrl", "http://hr.test");
        save("bos_org", "id", 2000L, "name", "Acme Ltd", "iscompany", true);
        save("bos_org", "id", ORG_ID, "name", "Sales", "parent", 2000L);
        // workingyears 40 is shown as 3 years 4 months (40 = 3 × 12 + 4). Gender "0" is shown as 男
        // and "1" as 女.
        save("tstpm_stdrsm", "id", 11L, "mid", 11L, "fullname", "Li Lei", "gender", "0", "workingyears", 40);
        save("tstpm_stdrsm", "id", 12L, "mid", 12L, "fullname", "Ouyang Ming", "gender", "1");
        save("hbss_recruchnlnm", "id", 1010L, "name", "Campus");
        save("tstpm_srrdelivery", "id", 31L, "recruchnlnm", 1010L);
        save("tstpm_rsm", "id", 21L, "stdrsm", 11L, "delivery", 31L);
        // The two application files make Li Lei's position_num 2, and his delivery supplies the
        // channel name Campus.
        save("tspr_appfile", "id", 41L, "stdrsm", 11L);
        save("tspr_appfile", "id", 42L, "stdrsm", 11L);
        save("bos_user", "id", 1002L, "name", "Han Mei", "number", "U1002", "email", "hm@x.com", "phone", "139");
        save("bos_user", "id", 1003L, "name", "Li Ming", "number", "U1003", "phone", "137");
    }

    @Test
    void shareCandidatesWithColleagues() {
        SendMessageDialog dialog = new SendMessageDialog(MsgSceneEnum.SHARE_CANDIDATE,
                SendMessageDialog.recipients(11L, "Li Lei", "", ""), CfmMsgChannel.EMAIL, CfmMsgChannel.SMS);
        Map<String, Object> params = dialog.params();
        // With one candidate, the count is 1 and the operator is Tester, id 1001, in Sales.
        assertEquals("1 Tester 1001 Sales http://hr.test/index.html?formId=pc_main_console", params.get("candidatenum") + " "
                + params.get("operatorname") + " " + params.get("sharerID") + " " + params.get("operatordept") + " " + params.get("loginurl"));
        dialog.recipients.getPageCache().put("recipients", TWO);
        dialog.sender.updateVariable(dialog.recipients);
        assertEquals("2 [11, 12]", params.get("candidatenum") + " " + params.get("canditatesIds"));
        List<JSONObject> rows = JSON.parseArray((String) params.get("candidatelist"), JSONObject.class);
        // Names are cut to four characters plus "...". Ouyang Ming has no files, delivery or
        // working years, so his row shows 0 and "-".
        assertEquals("1 Li L... 2 Campus 男 3年4个月, 2 Ouya... 0 - 女 -", rows.stream().map(r -> r.get("candidate_index") + " "
                + r.get("candidate_name") + " " + r.get("position_num") + " " + r.get("recruit_channel") + " " + r.get("candidate_sex")
                + " " + r.get("candidate_workYear")).collect(Collectors.joining(", ")));
        String token = rows.get(0).getString("id");
        assertEquals("查看,http://hr.test/index.html?formId=tstpm_simplestdrsm_detail&id=" + token, rows.get(0).get("candidate_operation"));
        // The row's id is a token whose cache entry under "sharecanditate_" holds the candidate id
        // 11.
        String cached = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache().get("sharecanditate_" + token);
        assertEquals(11L, JSON.parseObject(cached).getLongValue("id"));

        // The duplicate 1002 yields one message per distinct user, so two messages are sent.
        dialog.recipients.getModel().setValue("mulbasedatafield", new Object[]{1002L, 1003L, 1002L});
        dialog.recipients.getModel().setValue("textareafield", "Worth a look");
        assertTrue(dialog.sender.send(dialog.view));
        List<Map<String, Object>> sent = dialog.sent();
        assertEquals("Han Mei hm@x.com 139, Li Ming  137", sent.stream().map(m -> m.get("receivername") + " " + m.get("email")
                + " " + m.get("phone")).collect(Collectors.joining(", ")));
        assertEquals("Worth a look", ((Map<String, Object>) sent.get(0).get("variables")).get("sharemark"));
        Object m1 = sent.get(0).get("id");
        Object m2 = sent.get(1).get("id");
        List<DynamicObject> shares = DataStore.get().find("tstpm_sharerecord", new QFilter[0]);
        // Each candidate gets a record per colleague, holding that colleague's message id, and the
        // records are grouped by receiver.
        assertEquals("11>1002:" + m1 + " 12>1002:" + m1 + " 11>1003:" + m2 + " 12>1003:" + m2, shares.stream()
                .map(r -> r.get("boid") + ">" + r.get("receiverid") + ":" + r.get("msgid")).collect(Collectors.joining(" ")));
        DynamicObject share = shares.get(0);
        // The sharer and receiver job numbers come from the bos_user numbers, and sendstatus
        // starts at "0".
        assertEquals("1001 U1001 U1002 0 标准简历", share.get("sharerid") + " " + share.get("sharerjobnum") + " "
                + share.get("receiverjobnum") + " " + share.get("sendstatus") + " " + share.get("botype"));
        List<OprecordMessageModel> records = dialog.opRecords();
        // One operation record per shared candidate.
        assertEquals(2, records.size());
        assertEquals("shareCandidates 12 Tester分享候选人Ouyang Ming的标准简历给Han Mei、Li Ming。", records.get(1).getOpnumber() + " "
                + records.get(1).getBizobj() + " " + records.get(1).getOprtext());
    }

    @Test
    void colleaguesNeedAChosenChannel() {
        SendMessageDialog dialog = new SendMessageDialog(MsgSceneEnum.SHARE_CANDIDATE, TWO, CfmMsgChannel.EMAIL);
        dialog.recipients.getModel().setValue("mulbasedatafield", new Object[]{1003L});
        // Only e-mail is chosen and Li Ming has none, so nothing is sent, recorded or stored.
        assertFalse(dialog.sender.send(dialog.view));
        assertTrue(dialog.sent().isEmpty() && dialog.opRecords().isEmpty());
        assertTrue(DataStore.get().find("tstpm_sharerecord", new QFilter[0]).isEmpty());

        // Switching to the YUNZHIJIA channel lets the same colleague be reached by his user id.
        dialog.message.getModel().setValue("msgchannellist", CfmMsgChannel.YUNZHIJIA.getChannelId().toString());
        assertTrue(dialog.sender.send(dialog.view));
        assertEquals("Li Ming 1003", dialog.sent().get(0).get("receivername") + " " + dialog.sent().get(0).get("yunzhijia"));
    }
}
