/*
 * Reads and writes object-label relations in a relation entity chosen by the caller. query finds
 * one object's relations within an org and joins them to label records to build LabelBO objects.
 * batchAdd creates one relation row for each pairing of object and label. The entity name is fixed
 * per instance, and each call fetches the shared helper for it.
 */
package kd.tsc.tsrbd.business.domain.label.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * 对象打标关系。关系实体（见 LabelObjTypeMapperConstants）字段：tagobjtypeid 打标对象类型、tagobjid 对象id、
 * labelid 标签id、org 打标组织。
 */
public class LabelTagObjServiceHelper {

    /**
     * Entity used for every read and write made by this instance.
     */
    private final String relationEntity;

    public LabelTagObjServiceHelper(String relationEntity) {
        this.relationEntity = relationEntity;
    }

    /**
     * 组织内某对象上的标签
     */
    public List<LabelBO> query(Long tagObjTypeId, long tagObjId, long orgId) {
        QFilter filter = new QFilter("tagobjtypeid", "=", tagObjTypeId);
        filter.and("tagobjid", "=", tagObjId);
        filter.and("org", "=", orgId);
        // Only labelid and org are read from the relation rows.
        DynamicObject[] relations = getRelationHelper().query("labelid,org", new QFilter[]{filter});
        Object[] labelIds = new Object[relations.length];
        for (int i = 0; i < relations.length; i++) {
            // Label ids are collected in relation order; repeated ids are passed on and handled
            // when the map is built.
            labelIds[i] = relations[i].getLong("labelid");
        }
        // Labels are keyed by primary key. The merge function keeps the first record if an id
        // comes back twice, where toMap would otherwise throw IllegalStateException.
        Map<Object, DynamicObject> labels = Arrays.stream(
                ServiceHelperCache.getHrBaseServiceHelper(LabelDataHelper.ENTITY_LABEL).loadDynamicObjectArray(labelIds))
                .collect(Collectors.toMap(DynamicObject::getPkValue, Function.identity(), (first, second) -> first));
        List<LabelBO> labelList = new ArrayList<>(relations.length);
        for (DynamicObject relation : relations) {
            DynamicObject label = labels.get(relation.getLong("labelid"));
            // A relation whose label does not load is skipped, so the list can be shorter than the
            // relation count.
            if (label == null) {
                continue;
            }
            LabelBO labelBO = new LabelBO();
            labelBO.setLabelId(label.getLong("id"));
            labelBO.setLabelCategory(label.getString("labelcategory"));
            // The org comes from the relation row, not from the label record.
            labelBO.setOrgId(relation.getLong("org"));
            labelList.add(labelBO);
        }
        return labelList;
    }

    /**
     * 给每个对象打上这些标签，打标组织沿用各标签原来的打标组织
     */
    public void batchAdd(Long tagObjTypeId, List<Long> tagObjIds, List<LabelBO> labels) {
        HRBaseServiceHelper helper = getRelationHelper();
        // Ids for all rows are fetched in one call; 2 objects and 3 labels give 6 ids, used in
        // order through index.
        long[] ids = ORM.create().genLongIds(relationEntity, tagObjIds.size() * labels.size());
        DynamicObject[] relations = new DynamicObject[ids.length];
        int index = 0;
        // Rows are built object by object, each paired with every label; in that example, object
        // one takes indexes 0 to 2 and object two takes 3 to 5.
        for (Long tagObjId : tagObjIds) {
            for (LabelBO label : labels) {
                DynamicObject relation = helper.generateEmptyDynamicObject();
                relation.set("id", ids[index]);
                relation.set("tagobjtypeid", tagObjTypeId);
                relation.set("tagobjid", tagObjId);
                relation.set("labelid", label.getLabelId());
                relation.set("org", label.getOrgId());
                relations[index++] = relation;
            }
        }
        // All new relations are saved together in one call.
        helper.save(relations);
    }

    private HRBaseServiceHelper getRelationHelper() {
        return ServiceHelperCache.getHrBaseServiceHelper(relationEntity);
    }
}
