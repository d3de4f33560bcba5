/*
 * Counts, per mailbox, how many of the given resumes arrived through a mail source, optionally
 * only since a start date, and returns the counts largest first. It queries tstpm_rsm for the
 * mailbox id of each matching delivery and tallies the ids in memory. It then loads the mailbox
 * records to attach their numbers.
 */
package kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email.EmailInfoServiceHelper;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain.MailRecycleCount;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * 邮箱简历回收统计
 */
public class RecycleTaskServiceHelper {

    /**
     * 这些简历中从起始日期起经邮箱回收的数目，按邮箱统计，数目多的在前
     *
     * @param resumeIds 简历（tstpm_rsm）id
     * @param startDate 起始日期（含），为空时不限
     */
    public List<MailRecycleCount> getMailRecycleCount(List<Long> resumeIds, LocalDate startDate) {
        QFilter filter = new QFilter("id", "in", resumeIds);
        // Rows whose mail source is 0 are excluded, so only deliveries tied to a mailbox are
        // counted.
        filter.and("delivery.emailsource", "!=", 0L);
        if (startDate != null) {
            // Converts the date to the start of that day in the JVM default time zone, so the
            // whole start day is included.
            filter.and("delivery.applytime", ">=", Date.from(startDate.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        }
        DynamicObjectCollection rows = ServiceHelperCache.getHrBaseServiceHelper("tstpm_rsm")
                .queryOriginalCollection("delivery.emailsource mailid", new QFilter[]{filter});
        Map<Long, Integer> counts = new LinkedHashMap<>(16);
        for (DynamicObject row : rows) {
            // merge starts each mailbox at 1 and adds 1 per further row; three rows with mailid 5
            // leave 5 -> 3.
            counts.merge(row.getLong("mailid"), 1, Integer::sum);
        }
        List<MailRecycleCount> result = new ArrayList<>(counts.size());
        // Returning early avoids a mailbox query with an empty id list.
        if (counts.isEmpty()) {
            return result;
        }
        DynamicObject[] mails = EmailInfoServiceHelper.getEmailInfo(new QFilter[]{new QFilter("id", "in", counts.keySet())});
        for (DynamicObject mail : mails) {
            MailRecycleCount recycleCount = new MailRecycleCount();
            recycleCount.setMailNumber(mail.getString("number"));
            recycleCount.setCount(counts.get(mail.getLong("id")));
            result.add(recycleCount);
        }
        // List.sort is stable, so mailboxes with equal counts keep the order in which their
        // records were returned.
        result.sort(Comparator.comparingInt(MailRecycleCount::getCount).reversed());
        return result;
    }
}
