/*
 * Decides whether a resume's duplicate-check fields changed. getKeyWord collects the configured
 * key fields for the entity. getChangeFieldValue runs the inherited comparison on them and keeps
 * each change whose new value is not empty. getChangeFieldValues ties these together: it loads the
 * stored record with the given id, compares it with the incoming one, and returns a Boolean, with
 * true meaning changed.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.resume;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tstpm.business.domain.stdrsm.handler.config.DuplicateConfig;
import kd.tsc.tstpm.common.utils.ResumeDyUtil;

public class DuplicateFieldService extends AbstractFieldService {

    /**
     * Takes the union of field lists configured for this entity across all returned configs, so
     * duplicates collapse. Configs with no entry for the entity add nothing, and no configs gives
     * an empty set.
     */
    @Override
    protected Set<String> getKeyWord(String entryNumber) {
        DynamicObject[] stdRsmConfig = DuplicateConfig.getConfig(entryNumber, "0", null);
        Set<String> fields = Sets.newHashSetWithExpectedSize(16);
        for (DynamicObject config : stdRsmConfig) {
            Map<String, List<String>> param = DuplicateConfig.getCheckParam(config);
            List<String> configFields = param.get(entryNumber);
            if (Objects.nonNull(configFields)) {
                fields.addAll(configFields);
            }
        }
        return fields;
    }

    @Override
    protected List<Map<String, Object>> getChangeFieldValue(DynamicObject originalDy, DynamicObject newDy, Set<String> fields) {
        Map<String, Object> changeFieldValue = changeFieldValue(originalDy, newDy, fields);
        List<Map<String, Object>> list = Lists.newArrayListWithExpectedSize(16);
        DataEntityPropertyCollection properties = newDy.getDynamicObjectType().getProperties();
        for (Map.Entry<String, Object> entry : changeFieldValue.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (!ResumeDyUtil.isEmpty(value)) {
                Map<String, Object> changeMap = Maps.newHashMapWithExpectedSize(16);
                // The display name comes from the first property of newDy's type whose name
                // matches the field key.
                Optional<IDataEntityProperty> first = properties.stream().filter(pro -> pro.getName().equals(entry.getKey())).findFirst();
                if (first.isPresent()) {
                    IDataEntityProperty iDataEntityProperty = first.get();
                    String displayName = iDataEntityProperty.getDisplayName().toString();
                    changeMap.put(FIELD_KEY, key);
                    changeMap.put(FIELD_NAME, displayName);
                    changeMap.put(ORIGINAL_VALUE, originalDy.get(key));
                    changeMap.put(NEW_VALUE, value);
                }
                // The map is added even when no property matched; in that case it is empty, but it
                // still makes the list non-empty.
                list.add(changeMap);
            }
        }
        return list;
    }

    /**
     * A record id that is not stored yet returns true, so a new record always counts as changed.
     * Otherwise the result is true when at least one non-empty key-field change was found.
     */
    @Override
    public Object getChangeFieldValues(DynamicObject dy, Long stdRsmId) {
        logger.info("IResumeService.isKeyWordChange.stdRsmId:[{}],", stdRsmId);
        String entryNumber = dy.getDataEntityType().getName();
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper(entryNumber);
        if (!helper.isExists(stdRsmId)) {
            return true;
        }
        DynamicObject originalStdRsmDy = helper.loadSingle(stdRsmId);
        Set<String> fields = this.getKeyWord(entryNumber);
        List<Map<String, Object>> list = this.getChangeFieldValue(originalStdRsmDy, dy, fields);
        return !list.isEmpty();
    }
}
