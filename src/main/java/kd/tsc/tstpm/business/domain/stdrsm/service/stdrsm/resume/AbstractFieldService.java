/*
 * Base class for field services that compare a stored record with an incoming one, field by field.
 * changeFieldValue reads each named field through getAttrString, so a reference field is compared
 * by its id and a stored Timestamp is compared with an incoming Date by epoch milliseconds; it
 * returns only the fields that differ. Subclasses pick the fields through getKeyWord and turn the
 * differences into result rows through getChangeFieldValue, using the key constants below.
 * getShowFieldValue and getFmtString turn a value into display text.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.resume;

import com.google.common.collect.Maps;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.lang3.time.DateFormatUtils;

public abstract class AbstractFieldService implements FieldService {

    protected final Log logger = LogFactory.getLog(AbstractFieldService.class);
    /**
     * 字段key
     */
    protected final String FIELD_KEY = "fieldKey";
    /**
     * 字段名称
     */
    protected final String FIELD_NAME = "fieldName";
    /**
     * 原值
     */
    protected final String ORIGINAL_VALUE = "originalValue";
    /**
     * 新值
     */
    protected final String NEW_VALUE = "newValue";

    protected Map<String, Object> changeFieldValue(DynamicObject originalDy, DynamicObject newDy, Set<String> fields) {
        Map<String, Object> changeFieldValue = Maps.newHashMapWithExpectedSize(fields.size());
        for (String attr : fields) {
            Object originalDyValue = getAttrString(originalDy, attr);
            Object newDyValue = getAttrString(newDy, attr);
            // Timestamp.equals(Object) is false for any plain Date, so the new value is wrapped in
            // a Timestamp first and compared on milliseconds alone; without this, equal instants
            // would always count as changed.
            if (originalDyValue instanceof Timestamp && newDyValue instanceof Date) {
                Date newDyDateValue = (Date) newDyValue;
                Timestamp newDateTimeStp = new Timestamp(newDyDateValue.getTime());
                if (!((Timestamp) originalDyValue).equals(newDateTimeStp)) {
                    changeFieldValue.put(attr, newDyValue);
                }
                continue;
            }
            if (!Objects.equals(originalDyValue, newDyValue)) {
                // Here the full value from newDy is stored, so a changed reference field maps to
                // the referenced object, not to the id used in the comparison.
                changeFieldValue.put(attr, newDy.get(attr));
            }
        }
        logger.info("FieldService.getChangeFieldValue:[{}]", changeFieldValue);
        return changeFieldValue;
    }

    /**
     * Reference fields give their id, so two objects pointing at the same record compare equal;
     * all other fields give their raw value.
     */
    protected Object getAttrString(DynamicObject dataEntity, String attr) {
        Object attrValue = dataEntity.get(attr);
        if (attrValue instanceof DynamicObject) {
            return dataEntity.get(attr + ".id");
        }
        return dataEntity.get(attr);
    }

    protected String getShowFieldValue(DynamicObject dataEntity, String attr) {
        Object obj = dataEntity.get(attr);
        return getFmtString(obj);
    }

    /**
     * Null gives a single space, a reference gives its "name" property, a Date gives "yyyy-MM-dd"
     * text (for example 2020-03-05), and anything else gives toString().
     */
    protected String getFmtString(Object obj) {
        String result = " ";
        if (Objects.nonNull(obj)) {
            if (obj instanceof DynamicObject) {
                result = ((DynamicObject) obj).getString("name");
            } else if (obj instanceof Date) {
                Date date = (Date) obj;
                result = DateFormatUtils.format(date, "yyyy-MM-dd");
            } else {
                result = obj.toString();
            }
        }
        return result;
    }

    /**
     * Returns the field keys that count as key fields for the given entity.
     */
    protected abstract Set<String> getKeyWord(String entryNumber);

    /**
     * Returns one entry per changed field among the given fields, shaped as the subclass needs.
     */
    protected abstract List<Map<String, Object>> getChangeFieldValue(DynamicObject originalDy, DynamicObject newDy, Set<String> fields);

}
