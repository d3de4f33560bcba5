/*
 * Merges entry rows of one kind, such as education, work or language, for a standard resume.
 * redundancy first drops rows in the incoming collection whose key repeats an earlier row, with
 * keys built by getKey from the subclass's getKeyFields. It then loads the rows stored under the
 * version in the main row's sourcevid and appends those whose key is not yet present. The keys
 * list is shared by both passes, so appended stored rows also never duplicate each other.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.redundancyimpl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.StdRsmRedundancyService;
import kd.tsc.tstpm.common.utils.ResumeDyUtil;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * 重复明细数据处理：同一经历只保留一行。经历按 getKeyFields 的字段判定是否相同
 */
public abstract class AbstractRedundancyService implements StdRsmRedundancyService {

    /**
     * The id is not copied, so an appended row does not carry the id of the stored row it came
     * from.
     */
    private static final Set<String> NOT_COPY_FIELDS = ImmutableSet.of("id");

    /**
     * 先去掉 collection 中重复的行（保留靠前的一行）；再把标准简历当前版本（主实体的 sourcevid）已有、
     * 而 collection 中没有的经历复制进 collection，使新版本保留原有经历
     */
    @Override
    public void redundancy(DynamicObjectCollection rsmCollection, DynamicObjectCollection collection) {
        // A null collection means no data was passed for this entry entity, so there is nothing to
        // merge.
        if (collection == null) {
            return;
        }
        // Keys are lists compared with equals, and contains is a linear scan, so the cost grows
        // with the square of the row count.
        List<List<Object>> keys = Lists.newArrayListWithCapacity(collection.size());
        Iterator<DynamicObject> iterator = collection.iterator();
        while (iterator.hasNext()) {
            List<Object> key = getKey(iterator.next());
            if (keys.contains(key)) {
                // Removal goes through the iterator to avoid ConcurrentModificationException, and
                // the first occurrence of a key is the row that stays.
                iterator.remove();
            } else {
                keys.add(key);
            }
        }
        // Only the first main row is read, so rsmCollection must hold at least one row.
        long sourceVid = rsmCollection.get(0).getLong("sourcevid");
        // 新标准简历还没有版本，没有已有经历
        if (sourceVid == 0L) {
            return;
        }
        String entryNumber = collection.getDynamicObjectType().getName();
        // Stored entry rows point to the version id through their stdrsm field.
        QFilter filter = new QFilter("stdrsm", "=", sourceVid);
        DynamicObject[] storedDys = ServiceHelperCache.getHrBaseServiceHelper(entryNumber)
                .loadDynamicObjectArray(new QFilter[]{filter});
        for (DynamicObject storedDy : storedDys) {
            List<Object> key = getKey(storedDy);
            // For example, incoming (School A, Bachelor, Math) and stored rows (School A,
            // Bachelor, Math) and (School B, Master, Math) lead to only the School B row being
            // appended.
            if (!keys.contains(key)) {
                DynamicObject dy = new DynamicObject(collection.getDynamicObjectType());
                HRDynamicObjectUtils.copy(storedDy, dy, NOT_COPY_FIELDS);
                collection.add(dy);
                // Adding the key stops two identical stored rows from both being appended.
                keys.add(key);
            }
        }
    }

    /**
     * 判定经历相同的字段：基础资料按id，日期按天，文本去掉首尾空白，空值视为相同
     */
    private List<Object> getKey(DynamicObject dy) {
        List<String> fields = getKeyFields();
        List<Object> key = Lists.newArrayListWithCapacity(fields.size());
        for (String field : fields) {
            Object value = dy.get(field);
            // Null and empty values both map to "", so they count as equal.
            if (ResumeDyUtil.isEmpty(value)) {
                key.add("");
            } else if (value instanceof DynamicObject) {
                // Base-data values are compared by primary key as text, so two loaded copies of
                // the same record match.
                key.add(String.valueOf(((DynamicObject) value).getPkValue()));
            } else if (value instanceof Date) {
                // Dates are compared by day in the JVM default time zone, so 2020-01-01 09:00 and
                // 2020-01-01 18:00 are equal.
                key.add(DateFormatUtils.format((Date) value, "yyyy-MM-dd"));
            } else {
                // Other values are compared as trimmed text, so " Acme " and "Acme" are equal.
                key.add(value.toString().trim());
            }
        }
        return key;
    }

    /**
     * The list order sets the position of each value in the key, so implementations must return
     * the same list on every call.
     */
    protected abstract List<String> getKeyFields();
}
