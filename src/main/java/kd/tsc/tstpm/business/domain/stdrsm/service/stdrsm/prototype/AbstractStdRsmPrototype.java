/*
 * Base class for IPrototype implementations that copy a resume's values onto a standard resume by
 * property name. copyResumeFields walks the target's properties and skips system fields, the
 * standard resume's own fields, fields that the resume lacks, and entry collections. Subclasses
 * call it from clone, with onlyFilled false for a new record and true when laying new values over
 * an existing one.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.prototype;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.IPrototype;
import kd.tsc.tstpm.common.utils.ResumeDyUtil;

/**
 * 标准简历原型的公共处理：把简历上与标准简历同名的字段带到标准简历
 */
public abstract class AbstractStdRsmPrototype implements IPrototype {

    /**
     * 标准简历自身维护的字段，不取简历上的值
     */
    private static final Set<String> STD_RSM_OWN_FIELDS = ImmutableSet.of("number", "mid", "ismerge", "datastatus");

    /**
     * 复制简历的字段到标准简历：只复制两边都有的非分录字段，跳过系统字段和标准简历自身维护的字段
     *
     * @param src        简历
     * @param target     标准简历
     * @param onlyFilled 为 true 时只复制简历上有值的字段
     */
    protected void copyResumeFields(DynamicObject src, DynamicObject target, boolean onlyFilled) {
        // The resume's property collection is used only to test, by name, whether the resume has
        // the field.
        DataEntityPropertyCollection srcProperties = src.getDataEntityType().getProperties();
        Set<String> ignoreSet = ResumeDyUtil.getIgnoreSet();
        // The loop runs over the target's properties, so a field that exists only on the resume is
        // never copied.
        for (IDataEntityProperty property : target.getDataEntityType().getProperties()) {
            String name = property.getName();
            // Entry collections are left out here, so only plain and base-data fields move across.
            if (ignoreSet.contains(name) || STD_RSM_OWN_FIELDS.contains(name) || !srcProperties.containsKey(name)
                    || DynamicObjectCollection.class.isAssignableFrom(property.getPropertyType())) {
                continue;
            }
            Object value = src.get(name);
            // With onlyFilled, an empty resume value keeps the target's value; for example, a
            // blank phone on the resume does not wipe the stored phone.
            if (onlyFilled && ResumeDyUtil.isEmpty(value)) {
                continue;
            }
            target.set(name, value);
        }
    }
}
