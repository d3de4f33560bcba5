/*
 * Education history detail service for the "eduentry" card entry. It renames entry field keys to
 * education record properties for the base class's row filling, and it asks for the rows to be
 * sorted. Its click handler opens the add or edit modal and runs delete. The modal page and the
 * record load both use the inherited entryNumber, so setEntryNumber must be called before a click.
 * The delete operation itself targets "tstpm_stdeduexp".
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
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tstpm.business.domain.stdrsm.helper.ResumeFormHelper;

/**
 * @className: EduExpService
 * @descrption: 学历信息服务
 */
public class EduExpService extends AbstractDetailService {

    @Override
    public Map<String, String> getFieldMapping() {
        // eduexpid receives the record id, so each row carries the key that edit and delete read
        // back. The edu_ date and ishitherto keys map to the plain property names, so the base
        // class's duration logic still finds startdate and endingdate.
        Map<String, String> fieldMapping = Maps.newHashMapWithExpectedSize(16);
        fieldMapping.put("eduexpid", "id");
        fieldMapping.put("edu_startdate", "startdate");
        fieldMapping.put("edu_endingdate", "endingdate");
        fieldMapping.put("edu_ishitherto", "ishitherto");
        return fieldMapping;
    }

    @Override
    public void entryClick(AbstractFormPlugin plugin, String operateKey) {
        IFormView view = plugin.getView();
        // The three checks are separate ifs, not else-if, but their keys differ, so at most one
        // branch runs. A null id opens the modal for a new record.
        if ("addedulbl".equals(operateKey)) {
            // 打开新增弹框
            ResumeFormHelper.openSaveModalPage(plugin, view, entryNumber, null);
        }
        if ("deledulbl".equals(operateKey)) {
            CardEntry eduEntry = view.getControl("eduentry");
            // The focused row's index selects the row's data entity; if no row has focus, the
            // index cannot address the array and the lookup throws.
            int focusRow = eduEntry.getEntryState().getFocusRow();
            DynamicObject dataEntity = eduEntry.getEntryData().getDataEntitys()[focusRow];
            long id = dataEntity.getLong("eduexpid");
            // The helper comes from ServiceHelperCache keyed by entryNumber. The record is
            // reloaded by id and handed to the delete operation.
            HRBaseServiceHelper stdEduExpServiceHelper = ServiceHelperCache.getHrBaseServiceHelper(entryNumber);
            OperationResult operationResult = OperationServiceHelper.executeOperate("delete", "tstpm_stdeduexp", new DynamicObject[]{stdEduExpServiceHelper.loadSingle(id)}, OperateOption.create());
            // The form is refreshed only on success; a failed delete shows nothing from here.
            if (operationResult.isSuccess()) {
                view.invokeOperation("refresh");
            }
        }
        if ("editedulbl".equals(operateKey)) {
            CardEntry eduEntry = view.getControl("eduentry");
            int focusRow = eduEntry.getEntryState().getFocusRow();
            DynamicObject dataEntity = eduEntry.getEntryData().getDataEntitys()[focusRow];
            // Passing the existing id opens the same modal page in edit mode for that record.
            long eduExpId = dataEntity.getLong("eduexpid");
            ResumeFormHelper.openSaveModalPage(plugin, view, entryNumber, eduExpId);
        }
    }

    /**
     * True makes the base class order education records through CandidateSortUtil.
     */
    @Override
    public boolean isNeedSort() {
        return true;
    }

}
