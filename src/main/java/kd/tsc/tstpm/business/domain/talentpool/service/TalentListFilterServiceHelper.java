/*
 * Prepares the talent list's filter panel. addLabelFilterColumn fills a drop-down with the labels,
 * and handlePageFilter turns chosen page filters into filters on standard resume id. The
 * replacements are recorded in the caller's map, keyed by the original filter, for the caller to
 * apply. Label conditions become id lists through TalentListDaoHelper.getLabelRelationStdId.
 * Contact codes become phone and email checks, and data range A becomes the current user's
 * authorised resume ids.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.label.service.LabelDataHelper;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;

public class TalentListFilterServiceHelper {
    private static final String NOTEXISTS = "not exists";
    private static final String NOTNULL = "is not null";
    private static final String NOTIN = "NOT IN";
    private static final String NOTEQUALS = "<>";
    private static final String NOTLIKE = "NOT LIKE";
    /**
     * The suffix appended to a label's caption, keyed by labelcategory. An unlisted category
     * returns null, which string concatenation prints as "null".
     */
    private static final HashMap<Object, Object> LABEL_CATEGORY;

    static {
        LABEL_CATEGORY = Maps.newHashMapWithExpectedSize(3);
        LABEL_CATEGORY.put("A", "(IL)");
        LABEL_CATEGORY.put("B", "(PL)");
        LABEL_CATEGORY.put("C", "(AI)");
    }

    private static TalentListFilterServiceHelper talentListFilterServiceHelper = new TalentListFilterServiceHelper();

    private TalentListFilterServiceHelper() {

    }

    public static TalentListFilterServiceHelper getInstance() {
        return talentListFilterServiceHelper;
    }

    /**
     * Clears the default value and replaces the column's combo items with one item per OUT_STDRSM
     * label. The caption is name plus category suffix, e.g. a label "Java" in category B shows as
     * "Java(PL)", and the value is the label id as a string.
     */
    public CommonFilterColumn addLabelFilterColumn(CommonFilterColumn labelColumn) {
        labelColumn.setDefaultValue("");
        List<ComboItem> combos = new ArrayList<>(16);
        List<Long> tagObjTypeIds = new ArrayList<>(1);
        tagObjTypeIds.add(LabelTagObjTypeEnum.OUT_STDRSM.getId());
        DynamicObject[] labels = LabelDataHelper.getLabelsByObjType(tagObjTypeIds);
        int objSize = labels.length;
        for (int i = 0; i < objSize; i++) {
            ComboItem item = new ComboItem();
            item.setCaption(new LocaleString(labels[i].getString("name") + LABEL_CATEGORY.get(labels[i].getString("labelcategory"))));
            item.setValue(labels[i].getString("id"));
            combos.add(item);
        }
        labelColumn.setComboItems(combos);
        return labelColumn;
    }

    /**
     * Works on the filter at index in oldFilters, chosen by its property; properties not listed
     * leave map unchanged.
     */
    public void handlePageFilter(List<QFilter> oldFilters, int index, Map<QFilter, QFilter> map, String property) {
        switch (property) {

            case "lableinfo":
            case "lableinfo.id":
                Object labelValue = oldFilters.get(index).getValue();
                QFilter commLabFilter = getLabelFilter(oldFilters, labelValue);
                map.put(oldFilters.get(index), commLabFilter);
                break;

            case "datarange":
                String dataValue = oldFilters.get(index).getValue().toString();
                // Data range A restricts rows to the ids from getCurTalentAuthStdInfo. Any other
                // value is replaced by "id is not null", which matches every row that has an id.
                if ("A".equals(dataValue)) {
                    List<Long> curTalentAuthStdInfo = CheckPermissionHelper.getInstance().getCurTalentAuthStdInfo();
                    QFilter qFilter = new QFilter("id", "in", curTalentAuthStdInfo);
                    map.put(oldFilters.get(index), qFilter);
                } else {
                    QFilter qFilter = new QFilter("id", "is not null", "");
                    map.put(oldFilters.get(index), qFilter);
                }
                break;

            case "contact":
                Object contactValue = oldFilters.get(index).getValue();
                QFilter qFilter = getContactFilter(contactValue);
                map.put(oldFilters.get(index), qFilter);
                break;

            case "lableinfo.name":
                QFilter schLabFilter = setLabelSchemeQuery(oldFilters, index);
                // setLabelSchemeQuery returns a filter on every path, so this check only guards
                // the map entry.
                if(schLabFilter != null) {
                    map.put(oldFilters.get(index), schLabFilter);
                }
                break;

            default:
                break;
        }
    }

    /**
     * A single Long or a List of label ids becomes "id in" the resumes carrying those labels. Any
     * other value, e.g. null, leaves labIds empty, so the lookup covers every labelled resume and
     * the result is "id not in" that set, meaning resumes with no label.
     */
    private QFilter getLabelFilter(List<QFilter> oldFilters, Object value) {
        QFilter commLabFilter;
        List<Long> labIds = new ArrayList<>(oldFilters.size());
        if (value instanceof Long) {
            Long labId = (Long) value;
            labIds.add(labId);
            List<Long> labelRelationStdId = TalentListDaoHelper.getInstance().getLabelRelationStdId(labIds);
            commLabFilter = new QFilter("id", "in", labelRelationStdId);
        } else if (value instanceof List) {
            List<Long> selectedLabIds = (List) value;
            labIds.addAll(selectedLabIds);
            List<Long> labelRelationStdId = TalentListDaoHelper.getInstance().getLabelRelationStdId(labIds);
            commLabFilter = new QFilter("id", "in", labelRelationStdId);
        } else {
            List<Long> labelRelationStdId = TalentListDaoHelper.getInstance().getLabelRelationStdId(labIds);
            commLabFilter = new QFilter("id", "not in", labelRelationStdId);
        }
        return commLabFilter;
    }

    private QFilter getContactFilter(Object value) {
        QFilter qFilter;
        if (value instanceof String) {
            String contact = (String) value;
            qFilter = getContentQFilter(contact);

        } else {
            // Any value that is not a String is treated as a List of contact codes whose filters
            // are ORed, e.g. [A, C] gives phone != " " or email != " ".
            List<String> contacts = (List) value;
            qFilter = getContentQFilter(contacts.get(0));
            for (int j = 1; j < contacts.size(); j++) {
                qFilter = qFilter.or(getContentQFilter(contacts.get(j)));
            }
        }
        return qFilter;
    }
    

    
    /**
     * Maps a contact code: A means has a phone, B means no phone, C means has an email, and
     * anything else means no email. "No value" is tested as equal to a single space.
     */
    private QFilter getContentQFilter(String contact) {
        QFilter qFilter;
        if ("A".equals(contact)) {
            qFilter = new QFilter("phone", "!=", " ");
        } else if ("B".equals(contact)) {
            qFilter = new QFilter("phone", "=", " ");

        } else if ("C".equals(contact)) {
            qFilter = new QFilter("email", "!=", " ");
        } else {
            qFilter = new QFilter("email", "=", " ");

        }
        return qFilter;
    }



    private QFilter setLabelSchemeQuery(List<QFilter> oldFilters, int index) {
        final QFilter schLabFilter;
        String cpValue = oldFilters.get(index).getCP();
        // "is not null" on the label name means "has any label": the empty id list makes
        // getLabelRelationStdId cover every OUT_STDRSM relation.
        if(NOTNULL.equals(cpValue)){
            List<Long> labIds = new ArrayList<>(oldFilters.size());
            List<Long> labelRelationStdId = TalentListDaoHelper.getInstance().getLabelRelationStdId(labIds);
            schLabFilter = new QFilter("id", "in", labelRelationStdId);
        }else{
            // For any other operator, the name condition is applied to tsrbd_label together with
            // LabelDataHelper.getLabelQfilter, and the matching label ids are then mapped to
            // resumes.
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_label");
            QFilter filter =  LabelDataHelper.getLabelQfilter();
            QFilter qFilter = getDropFilterAss(oldFilters, index, filter);
            DynamicObject[] dynamicObjects = serviceHelper.query("id", new QFilter[]{qFilter});
            List<Long> labIds = new ArrayList<>(dynamicObjects.length);

            for (DynamicObject dynObj : dynamicObjects) {
                labIds.add(dynObj.getLong("id"));
            }
            // With no matching labels, the constant 1 != 1 matches nothing. Passing the empty list
            // instead would select every labelled resume.
            if( labIds.size()>0){
                List<Long> labelRelationStdId = TalentListDaoHelper.getInstance().getLabelRelationStdId(labIds);
                schLabFilter = new QFilter("id", "in", labelRelationStdId);
            } else {
                schLabFilter = new QFilter("1", "!=", 1);
            }
        }
        return schLabFilter;
    }

    private QFilter getDropFilterAss(List<QFilter> oldFilters, int index, QFilter filter) {
        // Negative operators are rebuilt on the property name. NOT IN and NOT LIKE are compared
        // case-insensitively, while <> also keeps labels whose name is null.
        if (NOTIN.equals(oldFilters.get(index).getCP().toUpperCase())) {
            filter = filter.and(new QFilter("name", "not in", oldFilters.get(index).getValue()));
        } else if (NOTEQUALS.equals(oldFilters.get(index).getCP())) {
            QFilter qNotEqFilter = new QFilter("name", "!=", oldFilters.get(index).getValue());
            qNotEqFilter.or(new QFilter("name", "is null", null));
            filter = filter.and(qNotEqFilter);
        } else if (NOTLIKE.equals(oldFilters.get(index).getCP().toUpperCase())) {
            filter = filter.and(new QFilter("name", "not like", oldFilters.get(index).getValue()));
        } else {
            QFilter qFilter = oldFilters.get(index);
            // Any other operator reuses the page filter itself, pointed at name via __setProperty,
            // so the object held in oldFilters changes as well.
            qFilter.__setProperty("name");
            filter = filter.and(qFilter);
        }
        return filter;
    }
}
