/*
 * Opens a form inside a container of a given view and remembers its page id, through a singleton
 * with a private constructor. Static helpers order track records by track time and copy them into
 * the entryentity rows of a model.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class TalentPoolMgtHomeHelper {

    private static final TalentPoolMgtHomeHelper TALENT_POOL_MGT_HOME_HELPER = new TalentPoolMgtHomeHelper();

    private TalentPoolMgtHomeHelper() {}

    public static TalentPoolMgtHomeHelper getInstance() {return TALENT_POOL_MGT_HOME_HELPER;}


    /**
     * 显示表单
     *
     * @param targetKey     目标key
     * @param operationStatus  状态
     * @param formId        表单Id
     * @param customParams  自定义参数
     * @param formView      表单视图
     */
    public void showParameter(String targetKey, OperationStatus operationStatus, String formId,
                                     Map<String, Object> customParams, IFormView formView) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(targetKey);
        formShowParameter.setCustomParams(customParams);
        formView.showForm(formShowParameter);
        // The opened form's page id is stored in the caller's page cache under the container key,
        // so a later call with the same key overwrites it.
        formView.getPageCache().put(targetKey, formShowParameter.getPageId());
    }

    /**
     * 比较实体类轨迹时间，作为排序规则
     *
     * @param dynamicObjects
     */
    public static void sortDynamicObject(List<DynamicObject> dynamicObjects) {
        dynamicObjects.sort((o1, o2) -> {
            // The long difference is mapped to -1, 0 or 1 instead of being cast to int, which
            // could overflow or flip sign for large gaps; the list is sorted in place.
            long diff = HRDateTimeUtils.dateDiff(o1.getDate("tracktime"), o2.getDate("tracktime"));
            if (diff == 0) {
                return 0;
            }
            return (diff > 0) ? 1 : -1;
        });
    }

    /**
     * 设置轨迹子表
     *
     * @param dataModel
     * @param dynamicObjects
     */
    public static void setTraceRecordEntryEntity(IDataModel dataModel, List<DynamicObject> dynamicObjects) {
        // The entry collection is cleared before filling, so calling this again replaces the rows
        // rather than appending; rows follow the order of the given list.
        DynamicObjectCollection traceRecordEntryentity = dataModel.getDataEntity()
                .getDynamicObjectCollection("entryentity");
        // 加载前先清空
        traceRecordEntryentity.clear();
        for (DynamicObject dynamicObject : dynamicObjects) {
            DynamicObject traceRecordRow = traceRecordEntryentity.addNew();
            traceRecordRow.set("tracktime", dynamicObject.getDate("tracktime"));
            traceRecordRow.set("trackper", dynamicObject.getDynamicObject("trackper"));
            traceRecordRow.set("jobstatus", dynamicObject.getDynamicObject("jobstatus"));
            // The mid flag becomes a localized yes or no text from the tsc-tsrbs-formplugin
            // resources instead of a boolean.
            traceRecordRow.set("mid", dynamicObject.getBoolean("mid") ? ResManager.loadKDString("是", "TraceRecord_0", "tsc-tsrbs-formplugin", new Object[0]) : ResManager.loadKDString("否", "TraceRecord_1", "tsc-tsrbs-formplugin", new Object[0]));
            traceRecordRow.set("description", dynamicObject.getString("description"));
        }
    }

}
