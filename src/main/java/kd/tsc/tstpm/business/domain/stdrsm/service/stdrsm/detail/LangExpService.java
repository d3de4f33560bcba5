/*
 * Language ability detail service for the "stdlangablentry" card entry. The base class fills rows
 * in collection order, and this class only renames langablid to the record id. Clicks on the add,
 * edit and delete labels open the modal page or run delete on "tstpm_stdlangabl". Unlike
 * EduExpService, it uses that fixed entity key instead of the inherited entryNumber, so it works
 * without setEntryNumber.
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
 * @className: LangExpService
 * @descrption: 语言能力服务
 */
public class LangExpService extends AbstractDetailService {

    @Override
    public Map<String, String> getFieldMapping() {
        // Only the id needs renaming; every other entry field reads the record property of the
        // same name.
        Map<String, String> fieldMapping = Maps.newHashMapWithExpectedSize(16);
        fieldMapping.put("langablid", "id");
        return fieldMapping;
    }

    @Override
    public void entryClick(AbstractFormPlugin plugin, String operateKey) {
        IFormView view = plugin.getView();
        // A null id opens the modal for a new language record.
        if ("addlanglbl".equals(operateKey)) {
            ResumeFormHelper.openSaveModalPage(plugin, view, "tstpm_stdlangabl", null);
        }
        if ("editlanglbl".equals(operateKey)) {
            CardEntry langEntry = view.getControl("stdlangablentry");
            // The focused row's index picks the data entity; langablid holds the record id copied
            // there through the mapping.
            int focusRow = langEntry.getEntryState().getFocusRow();
            DynamicObject dataEntity = langEntry.getEntryData().getDataEntitys()[focusRow];
            long langExpId = dataEntity.getLong("langablid");
            ResumeFormHelper.openSaveModalPage(plugin, view, "tstpm_stdlangabl", langExpId);
        }
        if ("dellanglbl".equals(operateKey)) {
            CardEntry langEntry = view.getControl("stdlangablentry");
            int focusRow = langEntry.getEntryState().getFocusRow();
            DynamicObject dataEntity = langEntry.getEntryData().getDataEntitys()[focusRow];
            long id = dataEntity.getLong("langablid");
            // A new helper is built for each delete. The record is loaded by id and passed to the
            // delete operation.
            HRBaseServiceHelper stdLangAblServiceHelper = new HRBaseServiceHelper("tstpm_stdlangabl");
            OperationResult operationResult = OperationServiceHelper.executeOperate("delete", "tstpm_stdlangabl", new DynamicObject[]{stdLangAblServiceHelper.loadSingle(id)}, OperateOption.create());
            // The form is refreshed only on success; a failed delete shows nothing from here.
            if (operationResult.isSuccess()) {
                view.invokeOperation("refresh");
            }
        }
    }

    /**
     * False keeps language rows in the collection's order, with no date sorting.
     */
    @Override
    public boolean isNeedSort() {
        return false;
    }

}
