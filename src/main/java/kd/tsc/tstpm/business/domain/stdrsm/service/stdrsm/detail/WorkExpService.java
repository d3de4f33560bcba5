/*
 * Handles the buttons on the work experience card entry of a resume form. The add button opens a
 * modal save page for "tstpm_stdworkexp" with no record id. The edit button opens the same page
 * with the workexpid of the focused row. The delete button loads that row's record, runs the
 * "delete" operation on it and refreshes the view if it succeeds. The class also supplies a
 * field-key mapping and asks for sorting.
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

public class WorkExpService extends AbstractDetailService {

    @Override
    public Map<String, String> getFieldMapping() {
        // Only five pairs are added; each "work_"-prefixed or "workexpid" key is paired with the
        // plain field name it corresponds to.
        Map<String, String> fieldMapping = Maps.newHashMapWithExpectedSize(16);
        fieldMapping.put("workexpid", "id");
        fieldMapping.put("work_startdate", "startdate");
        fieldMapping.put("work_endingdate", "endingdate");
        fieldMapping.put("work_ishitherto", "ishitherto");
        fieldMapping.put("work_department", "department");
        return fieldMapping;
    }

    @Override
    public void entryClick(AbstractFormPlugin plugin, String operateKey) {
        IFormView view = plugin.getView();
        //工作经历——新增按钮
        if ("addworklbl".equals(operateKey)) {
            // A null id here is what separates adding from editing, where the focused row's
            // workexpid is passed instead.
            ResumeFormHelper.openSaveModalPage(plugin, view, "tstpm_stdworkexp",null);
        }
        //工作经历——编辑按钮
        if ("editworklbl".equals(operateKey)) {
            CardEntry workEntry = view.getControl("workentry");
            //当前选中行
            int focusRow = workEntry.getEntryState().getFocusRow();
            // The focus row is used directly as an array index, so it must lie within the entry's
            // rows.
            DynamicObject dataEntity = workEntry.getEntryData().getDataEntitys()[focusRow];
            long workExpId = dataEntity.getLong("workexpid");
            ResumeFormHelper.openSaveModalPage(plugin, view, "tstpm_stdworkexp",workExpId);
        }
        //工作经历——删除按钮
        if ("delworklbl".equals(operateKey)) {
            CardEntry workEntry = view.getControl("workentry");
            //当前选中行
            int focusRow = workEntry.getEntryState().getFocusRow();
            DynamicObject dataEntity = workEntry.getEntryData().getDataEntitys()[focusRow];
            long id = dataEntity.getLong("workexpid");
            HRBaseServiceHelper stdWorkExpServiceHelper = new HRBaseServiceHelper("tstpm_stdworkexp");
            // The record is reloaded by id and wrapped in a one-element array, because
            // executeOperate works on an array of entities.
            OperationResult operationResult = OperationServiceHelper.executeOperate("delete", "tstpm_stdworkexp", new DynamicObject[]{stdWorkExpServiceHelper.loadSingle(id)},
                    OperateOption.create());
            // The view is refreshed only when the delete succeeds, so a failed delete leaves the
            // card entry as it was.
            if(operationResult.isSuccess()){
                view.invokeOperation("refresh");
            }
        }
    }

    @Override
    public boolean isNeedSort() {
        // Always true for work experience rows.
        return true;
    }
}
