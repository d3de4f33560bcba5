package kd.tsc.tstpm.business.domain.rsm.sr.service;

import static kd.tsc.tstpm.StoreTestBase.save;
import static kd.tsc.tstpm.business.domain.rsm.common.helper.RsmJobData.row;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.mq.MQFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.constants.rsm.ResumeConstants;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.MailRsmAnalysis;
import kd.tsc.tstpm.business.domain.stdrsm.DuplicateTestData;

/**
 * Data and waits shared by the tests of saving resumes: positions, resumes as their callers build
 * them, mails, the duplicate rule on the phone, and waiting for the after-transaction work.
 */
public final class SaveJobSupport {
    public static final String AI_LABEL_QUEUE = "tsc.tspr.ailabel_queue";

    private SaveJobSupport() {
    }

    /** The precise duplicate rule on the phone and the channels the saves refer to. */
    public static void setUp() {
        DuplicateTestData.rule("0", 1, DuplicateTestData.PRECISE, "tstpm_stdrsm", "phone");
        for (long channel : new long[]{1020L, 1170L, 1200L}) {
            save("hbss_recruchnlnm", "id", channel, "name", "channel " + channel);
        }
    }

    public static DynamicObject position(String name) {
        return save("tspr_position", "name", name, "number", "P-" + name, "adminorg", RequestContext.get().getOrgId());
    }

    /** A new resume with one education row and a delivery of the talent-pool channel, as a caller builds it. */
    public static AppResumeBo resumeBo(String fullname, String phone, String rsmSource) {
        DynamicObject rsm = row("tstpm_srrsm", "id", ID.genLongId(), "fullname", fullname, "phone", phone,
                "rsmsource", rsmSource);
        AppResumeBo bo = new AppResumeBo(rsm, AddResumeService.generateDeliveryDt(1010L, 1040L, 1080L, 1200L));
        List<DynamicObject> eduRows = new ArrayList<>();
        eduRows.add(row("tstpm_srrsmeduexp", "id", ID.genLongId(), "rsm", rsm.getLong("id"),
                "startdate", new Date(1_200_000_000_000L), "endingdate", new Date(1_300_000_000_000L)));
        bo.setEntry("tstpm_srrsmeduexp", eduRows);
        return bo;
    }

    /** A mail whose attachment is a resume file holding the given JSON document. */
    public static MailRsmAnalysis mail(String resumeJson, String titlePosition, String titleCity, Long mailbox) {
        MailRsmAnalysis mail = new MailRsmAnalysis();
        mail.setUrl(file(".json", resumeJson).toString());
        mail.setTitlePosition(titlePosition);
        mail.setTitleCity(titleCity);
        mail.setEmailId(mailbox);
        mail.setEmailTitle("Resume " + titlePosition);
        return mail;
    }

    public static Path file(String suffix, String content) {
        try {
            Path file = Files.createTempFile("save-job", suffix);
            Files.write(file, content.getBytes(StandardCharsets.UTF_8));
            file.toFile().deleteOnExit();
            return file;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static DynamicObject[] query(String entity, QFilter... filters) {
        return new HRBaseServiceHelper(entity).query(filters);
    }

    public static DynamicObject load(String entity, Object id) {
        return new HRBaseServiceHelper(entity).loadSingle(id);
    }

    /** The AI-label messages published for the object. */
    public static List<Map<?, ?>> aiLabelMessages(long tagObjId) {
        return MQFactory.get().getMessages(AI_LABEL_QUEUE).stream()
                .map(message -> (Map<?, ?>) message.getBody())
                .filter(body -> Long.valueOf(tagObjId).equals(body.get("tagobjid")))
                .collect(Collectors.toList());
    }

    /** Waits until the pool of the after-transaction work has been idle for a while. */
    public static void awaitAfterTransWork() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ResumeConstants.threadPool;
        // the file saves run on the service's own "saveFile_pool", whose idle threads wait
        await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("saveFile_pool") && t.getState() != Thread.State.WAITING
                        && t.getState() != Thread.State.TIMED_WAITING));
    }

    public static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 60_000L;
        int quiet = 0;
        while (quiet < 3) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            quiet = done.getAsBoolean() ? quiet + 1 : 0;
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
