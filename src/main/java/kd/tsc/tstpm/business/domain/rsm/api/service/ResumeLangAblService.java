/*
 * Saves candidate language-ability rows from external interface maps into the tstpm_rsmlangabl
 * entity, and deletes or queries them. modifyResumeLangAbl splits the input by each row's "id": a
 * row whose id is found in storage fills the stored object for update, and a row without an id
 * gets a new object and id for insert. Both paths go through langInfo, which copies the map onto
 * the object, stamps the common values and adds it to the target list. The update call is made
 * before the save call.
 */
package kd.tsc.tstpm.business.domain.rsm.api.service;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tstpm.business.domain.rsm.api.helper.ResumeCommonHelper;

/**
 * 简述：外部接口候选人多语种保存service
 */
public class ResumeLangAblService {

    /**
     * Single helper bound to tstpm_rsmlangabl, shared by every method of this class.
     */
    private static HRBaseServiceHelper langHelper = new HRBaseServiceHelper("tstpm_rsmlangabl");

    private ResumeLangAblService() {
        throw new IllegalStateException("Utility class");
    }


    /**
     * 多语种保存
     *
     * @param langAblList List<Map<String, Object>>
     */
    public static void modifyResumeLangAbl(List<Map<String, Object>> langAblList) {

        //查找编辑状态的单据
        Map<Long, DynamicObject> editMap = ResumeCommonHelper.getEditMap(langAblList, "id", langHelper);
        List<DynamicObject> editLangList = Lists.newArrayListWithCapacity(langAblList.size());
        List<DynamicObject> addLangList = Lists.newArrayListWithCapacity(langAblList.size());
        for (Map<String, Object> map : langAblList) {
            Long id = (Long) map.get("id");
            // A missing id or an id of 0 marks a new record. Any other id is looked up in editMap
            // and sent to update; one not in storage is skipped, as RsmExpApiHelper skips experience rows'.
            if (id != null && id != 0) {
                //已存在的单据
                DynamicObject editLangDy = editMap.get(id);
                if (editLangDy != null) {
                    editLang(map, editLangList, editLangDy);
                }
            } else {
                //无id，新增单据
                addLang(map, addLangList);
            }
        }
        //本次接口修改的多语种
        DynamicObject[] editLangArr = new DynamicObject[editLangList.size()];
        editLangList.toArray(editLangArr);
        // Both calls are made even when their array is empty; an exception from update propagates
        // before any new row is saved.
        langHelper.update(editLangArr);
        //本次接口新增的多语种
        DynamicObject[] addLangArr = new DynamicObject[addLangList.size()];
        addLangList.toArray(addLangArr);
        langHelper.save(addLangArr);
    }

    private static void editLang(Map<String, Object> map, List<DynamicObject> editLangList,
        DynamicObject editLangDy) {

        // A null id makes langInfo keep the id the stored object already has, and false is passed
        // to setCommonVal as the non-create case.
        langInfo(map, null, false, editLangList, editLangDy);
    }

    private static void addLang(Map<String, Object> map, List<DynamicObject> addLangList) {
        DynamicObject langDy = langHelper.generateEmptyDynamicObject();
        // The generated id is set after tranValue in langInfo, so an id of 0 arriving in the map
        // cannot remain on the new object.
        langInfo(map, ID.genLongId(), true, addLangList, langDy);
    }

    private static void langInfo(Map<String, Object> map, Long id, boolean isCreate,
        List<DynamicObject> langList, DynamicObject langDy) {
        ResumeCommonHelper.tranValue(map, langDy);
        if (id != null && id != 0) {
            langDy.set("id", id);
        }
        ResumeCommonHelper.setCommonVal(langDy, isCreate);
        langList.add(langDy);
    }

    /**
     * 多语种删除
     *
     * @param pk 多语种Id
     */
    public static void deleteResumeLangAbl(Long pk) {
        langHelper.deleteOne(pk);
    }

    /**
     * 多语种查询
     *
     * @param rsmId 简历id
     * @return langAblList
     */
    public static List<DynamicObject> queryResumeLangAbl(Long rsmId) {
        String selectProperties = "id,certificatetitle,languagename,langcertscore";
        QFilter rsmQfFilter = new QFilter("rsm", "=", rsmId);
        DynamicObject[] resumeArr = langHelper.query(selectProperties, new QFilter[] {rsmQfFilter});
        // Arrays.asList wraps the query result as a fixed-size list, so callers cannot add or
        // remove entries.
        return Arrays.asList(resumeArr);
    }
}
