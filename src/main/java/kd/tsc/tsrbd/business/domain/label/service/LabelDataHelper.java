/*
 * Builds filters for enabled labels and queries tsrbd_label records that apply to given object
 * types.
 */
package kd.tsc.tsrbd.business.domain.label.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * 标签（tsrbd_label）：编码、名称、类别 labelcategory、适用的打标对象类型 tagobjtypeid、启用 enable
 */
public class LabelDataHelper {

    public static final String ENTITY_LABEL = "tsrbd_label";

    private LabelDataHelper() {
    }

    /**
     * 可用标签的过滤条件
     */
    public static QFilter getLabelQfilter() {
        // Returns a new filter on each call, so a caller can add conditions without affecting
        // other callers.
        return new QFilter("enable", "=", Boolean.TRUE);
    }

    /**
     * 适用于这些打标对象类型的可用标签的过滤条件
     */
    public static QFilter getLabelQfilter(List<Long> tagObjTypeIds) {
        QFilter filter = getLabelQfilter();
        // ANDs the type list onto the enabled condition, so a label must be both enabled and of
        // one of the listed types.
        filter.and("tagobjtypeid", "in", tagObjTypeIds);
        return filter;
    }

    /**
     * 适用于这些打标对象类型的可用标签，按编码排序
     */
    public static DynamicObject[] getLabelsByObjType(List<Long> tagObjTypeIds) {
        // Only id, name and labelcategory are loaded, sorted by number.
        return ServiceHelperCache.getHrBaseServiceHelper(ENTITY_LABEL)
                .query("id,name,labelcategory", new QFilter[]{getLabelQfilter(tagObjTypeIds)}, "number");
    }
}
