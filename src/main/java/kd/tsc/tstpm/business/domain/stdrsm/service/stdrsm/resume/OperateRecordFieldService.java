/*
 * Builds field-level change lists for operation records. getChangeFieldValues loads the stored row
 * with the same entity and id, and getKeyWord selects the compared fields. getChangeFieldValue
 * keeps the fields that the inherited changeFieldValue reports as changed and turns each one into
 * a map with key, display name and before and after display text.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.resume;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tstpm.common.utils.ResumeDyUtil;

/**
 * 操作记录的变更字段：比较已保存的标准简历与新数据，列出变化的字段及其前后展示值
 */
public class OperateRecordFieldService extends AbstractFieldService {

    /**
     * 实体的全部非分录字段，系统和版本字段除外
     */
    @Override
    protected Set<String> getKeyWord(String entryNumber) {
        // Fields in the ignore set are excluded from comparison.
        Set<String> ignoreSet = ResumeDyUtil.getIgnoreSet();
        // A LinkedHashSet keeps the metadata property order, so the change list follows the
        // entity's field order.
        return EntityMetadataCache.getDataEntityType(entryNumber).getProperties().stream()
                .filter(property -> !DynamicObjectCollection.class.isAssignableFrom(property.getPropertyType()))
                .map(IDataEntityProperty::getName)
                .filter(name -> !ignoreSet.contains(name))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * 每个变化的字段一项：fieldKey、fieldName（字段显示名）、originalValue、newValue（展示文本）
     */
    @Override
    protected List<Map<String, Object>> getChangeFieldValue(DynamicObject originalDy, DynamicObject newDy, Set<String> fields) {
        // Only keys present in this map count as changed; the value stored for a key is formatted
        // as the new value.
        Map<String, Object> changeFieldValue = changeFieldValue(originalDy, newDy, fields);
        DataEntityPropertyCollection properties = newDy.getDynamicObjectType().getProperties();
        List<Map<String, Object>> list = Lists.newArrayListWithExpectedSize(changeFieldValue.size());
        // The loop iterates fields rather than the map, so the output order matches getKeyWord.
        for (String key : fields) {
            if (!changeFieldValue.containsKey(key)) {
                continue;
            }
            // Each key needs a linear search over the properties.
            Optional<IDataEntityProperty> property = properties.stream().filter(pro -> pro.getName().equals(key)).findFirst();
            // The field key is used as the display name when the property or its display name is
            // missing.
            String displayName = property.map(IDataEntityProperty::getDisplayName)
                    .map(Object::toString).orElse(key);
            Map<String, Object> changeMap = Maps.newHashMapWithExpectedSize(4);
            changeMap.put(FIELD_KEY, key);
            changeMap.put(FIELD_NAME, displayName);
            // The old value comes from the stored row through getShowFieldValue; the new value
            // comes from the change map through getFmtString.
            changeMap.put(ORIGINAL_VALUE, getShowFieldValue(originalDy, key));
            changeMap.put(NEW_VALUE, getFmtString(changeFieldValue.get(key)));
            list.add(changeMap);
        }
        return list;
    }

    /**
     * 返回 List&lt;Map&lt;String, Object&gt;&gt;；标准简历 stdRsmId 不存在时没有可比较的数据，返回空列表
     */
    @Override
    public Object getChangeFieldValues(DynamicObject dy, Long stdRsmId) {
        // The entity name is taken from the new data, so the stored row of the same entity is
        // loaded.
        String entryNumber = dy.getDataEntityType().getName();
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper(entryNumber);
        // An id with no stored row, such as a resume not yet saved, gives an empty list.
        if (!helper.isExists(stdRsmId)) {
            return Lists.newArrayListWithCapacity(0);
        }
        DynamicObject originalDy = helper.loadSingle(stdRsmId);
        List<Map<String, Object>> list = getChangeFieldValue(originalDy, dy, getKeyWord(entryNumber));
        logger.info("OperateRecordFieldService.getChangeFieldValues.stdRsmId:[{}],changes:[{}]", stdRsmId, list.size());
        return list;
    }
}
