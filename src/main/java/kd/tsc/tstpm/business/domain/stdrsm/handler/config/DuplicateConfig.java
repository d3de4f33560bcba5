/*
 * Loads duplicate-check rule configurations from the "tstpm_chedupruler" entity and turns a single
 * rule into lookup data. getConfig selects the rules for a biztype and type, optionally narrowed
 * by duplicatetype, and orders them by their index. getCheckParam then groups a rule's entry rows
 * into a map from block mark to the field marks to compare.
 */
package kd.tsc.tstpm.business.domain.stdrsm.handler.config;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class DuplicateConfig {

    private DuplicateConfig() {

    }

    /**
     * All conditions are ANDed. When duplicateType is empty, no duplicatetype condition is added,
     * so rules of every duplicate type for this biztype/type pair are returned.
     */
    public static DynamicObject [] getConfig(String bizType, String type, String duplicateType) {
        QFilter filter = new QFilter("type", "=", type);
        filter.and(new QFilter("biztype", "=", bizType));
        if (HRStringUtils.isNotEmpty(duplicateType)) {
            filter.and(new QFilter("duplicatetype", "=", duplicateType));
        }

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tstpm_chedupruler");

        DynamicObject[] dys = serviceHelper.loadDynamicObjectArray(new QFilter[]{filter});
        // 按照表单的index排序，从小到大：1,2,3
        Arrays.sort(dys, INDEX_TOP_COMPARATOR);
        return dys;
    }

    /**
     * Returns an empty, mutable map when the rule has no entry rows. For example, rows (A, x), (A,
     * y) and (B, z) give {A: [x, y], B: [z]}.
     */
    public static Map<String, List<String>> getCheckParam(DynamicObject config) {
        DynamicObjectCollection collection = config.getDynamicObjectCollection("entryentity");
        Map<String, List<String>> checkParams = Maps.newHashMapWithExpectedSize(16);
        if (collection.isEmpty()) {
            return checkParams;
        }

        for (DynamicObject entry : collection) {
            buildQueryParams(entry, checkParams);
        }

        return checkParams;
    }

    /**
     * 按分录标识归集需要查重的字段标识
     */
    private static void buildQueryParams(DynamicObject dy, Map<String, List<String>> checkParams) {
        String entryNumber = dy.getString("blockmark");

        if (HRStringUtils.isNotEmpty(entryNumber)) {
            // getOrDefault hands back the existing list or a fresh one, and the put stores a fresh
            // list under its key. Rows keep their entry order, and a repeated fieldmark is added
            // twice. Rows with an empty blockmark are skipped.
            List<String> checkFields = checkParams.getOrDefault(entryNumber, Lists.newArrayListWithCapacity(16));
            String attribute = dy.getString("fieldmark");
            checkFields.add(attribute);
            checkParams.put(entryNumber, checkFields);
        }
    }

    /**
     * 按照表单的index排序，从小到大：1,2,3
     */
    private static final Comparator INDEX_TOP_COMPARATOR = Comparator.comparingInt(obj -> ((DynamicObject) obj).getInt("index"));

}
