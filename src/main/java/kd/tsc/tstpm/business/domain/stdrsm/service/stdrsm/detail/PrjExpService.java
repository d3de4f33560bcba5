/*
 * Project experience detail service for the "prjentry" card entry. It renames entry keys to
 * project record properties and asks the base class to sort rows by date. Clicks on the add, edit
 * and delete labels open the modal page or run delete on "tstpm_stdprjexp". It always uses that
 * fixed entity key rather than the inherited entryNumber.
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
 * @className: PrjExpService
 * @descrption: 项目信息服务
 */
public class PrjExpService extends AbstractDetailService {

    @Override
    public Map<String, String> getFieldMapping() {
        // prjexpid receives the record id used by edit and delete. The prj_ date and ishitherto
        // keys map to the plain names, so sorting and any duration field in the base class read
        // the right properties.
        Map<String, String> fieldMapping = Maps.newHashMapWithExpectedSize(16);
        fieldMapping.put("prjexpid", "id");
        fieldMapping.put("prj_startdate", "startdate");
        fieldMapping.put("prj_endingdate", "endingdate");
        fieldMapping.put("prj_ishitherto", "ishitherto");
        return fieldMapping;
    }

    @Override
    public void entryClick(AbstractFormPlugin plugin, String operateKey) {
        IFormView view = plugin.getView();
        // 新增项目经验
        if ("addprjlbl".equals(operateKey)) {
            ResumeFormHelper.openSaveModalPage(plugin, view, "tstpm_stdprjexp", null);
        }
        // 编辑项目经验
        if ("editprjlbl".equals(operateKey)) {
            CardEntry prjEntry = view.getControl("prjentry");
            // The focused row's index selects the data entity, whose prjexpid holds the project
            // record id.
            int focusRow = prjEntry.getEntryState().getFocusRow();
            DynamicObject dataEntity = prjEntry.getEntryData().getDataEntitys()[focusRow];
            long prjExpId = dataEntity.getLong("prjexpid");
            ResumeFormHelper.openSaveModalPage(plugin, view, "tstpm_stdprjexp", prjExpId);
        }
        // 删除项目经验
        if ("delprjlbl".equals(operateKey)) {
            CardEntry prjEntry = view.getControl("prjentry");
            int focusRow = prjEntry.getEntryState().getFocusRow();
            DynamicObject dataEntity = prjEntry.getEntryData().getDataEntitys()[focusRow];
            long id = dataEntity.getLong("prjexpid");
            // A fresh helper loads the stored record by id for the delete operation.
            HRBaseServiceHelper stdPrjExpServiceHelper = new HRBaseServiceHelper("tstpm_stdprjexp");
            OperationResult operationResult = OperationServiceHelper.executeOperate("delete", "tstpm_stdprjexp", new DynamicObject[]{stdPrjExpServiceHelper.loadSingle(id)}, OperateOption.create());
            // The form is refreshed only after a successful delete.
            if (operationResult.isSuccess()) {
                view.invokeOperation("refresh");
            }
        }
    }

    /**
     * True makes the base class order projects by startdate, endingdate and createtime through
     * CandidateSortUtil.
     */
    @Override
    public boolean isNeedSort() {
        return true;
    }

}
