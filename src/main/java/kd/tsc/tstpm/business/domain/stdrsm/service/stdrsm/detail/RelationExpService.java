/*
 * Related person detail service for the "stdrelationentry" card entry. It renames entry keys to
 * relation record properties and keeps the collection's order. Clicks on the add, edit and delete
 * labels open the modal page or run delete on "tstpm_stdrelationwork". It always uses that fixed
 * entity key rather than the inherited entryNumber.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.detail;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.ResumeFormHelper;

/**
 * @className: RelationExpService
 * @descrption: 关系人信息服务
 */
public class RelationExpService extends AbstractDetailService {

    @Override
    public Map<String, String> getFieldMapping() {
        // relationworkid receives the record id read back by edit and delete. The rel-prefixed
        // name and phone keys map to the record's fullname and phone properties, and all other
        // keys are read unchanged.
        Map<String, String> fieldMapping = Maps.newHashMapWithExpectedSize(16);
        fieldMapping.put("relationworkid", "id");
        fieldMapping.put("relfullname", "fullname");
        fieldMapping.put("relphone", "phone");
        return fieldMapping;
    }

    @Override
    public void entryClick(AbstractFormPlugin plugin, String operateKey) {
        IFormView view = plugin.getView();
        // 新增关系人
        if ("addrelationlbl".equals(operateKey)) {
            ResumeFormHelper.openSaveModalPage(plugin, view, "tstpm_stdrelationwork", null);
        }
        // 编辑关系人
        if ("editrelationlbl".equals(operateKey)) {
            CardEntry relationEntry = view.getControl("stdrelationentry");
            // The focused row's index picks the data entity, whose relationworkid holds the stored
            // record id.
            int focusRow = relationEntry.getEntryState().getFocusRow();
            DynamicObject dataEntity = relationEntry.getEntryData().getDataEntitys()[focusRow];
            long relationWorkId = dataEntity.getLong("relationworkid");
            ResumeFormHelper.openSaveModalPage(plugin, view, "tstpm_stdrelationwork", relationWorkId);
        }
        // 删除关系人
        if ("delrelationlbl".equals(operateKey)) {
            CardEntry relationEntry = view.getControl("stdrelationentry");
            int focusRow = relationEntry.getEntryState().getFocusRow();
            DynamicObject dataEntity = relationEntry.getEntryData().getDataEntitys()[focusRow];
            long id = dataEntity.getLong("relationworkid");
            // A new helper loads the record by id so the delete operation receives a full data
            // entity.
            HRBaseServiceHelper stdRelationWorkServiceHelper = new HRBaseServiceHelper("tstpm_stdrelationwork");
            OperationResult operationResult = OperationServiceHelper.executeOperate("delete", "tstpm_stdrelationwork", new DynamicObject[]{stdRelationWorkServiceHelper.loadSingle(id)}, OperateOption.create());
            // The form is refreshed only on success; a failed delete shows nothing from here.
            if (operationResult.isSuccess()) {
                view.invokeOperation("refresh");
            }
        }
    }
    /**
     * False leaves related person rows in collection order; no date sorting applies.
     */
    @Override
    public boolean isNeedSort() {
        return false;
    }

}
