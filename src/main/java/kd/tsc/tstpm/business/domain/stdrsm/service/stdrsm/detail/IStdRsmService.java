/*
 * Handles the résumé header rather than an entry. Loading copies the first record of the
 * collection onto the form's main data entity and sets working years through StdRsmDetailHelper.
 * Clicks drive per-block editing: an operate key is a block key plus "edit", "save" or "cancel",
 * and stripping the suffix names a container whose child controls are enabled or disabled
 * together. The page cache value "<block>_changeDec" marks unsaved changes in a block. It is read
 * but never written in this class, and it decides whether save persists anything and whether
 * cancel asks for confirmation.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.detail;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmDetailHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * @className: IStdRsmService
 * @descrption: 简历单据头展示实体一级标题处理服务
 */
public class IStdRsmService extends AbstractDetailService {

    @Override
    public Map<String, String> getFieldMapping() {
        // Null is returned because this class overrides initEntryData, so the base method's
        // per-field mapping lookup never runs for it.
        return null;
    }

    @Override
    public void initEntryData(IFormView view, DynamicObjectCollection collection, String entryName) {
        // Only the first record is used and any others are ignored; an empty collection throws on
        // this get.
        DynamicObject stdRsmDy = collection.get(0);
        // 主对象和单据体字段拷贝
        HRDynamicObjectUtils.copy(stdRsmDy, view.getModel().getDataEntity());
        // 设置工作经验
        StdRsmDetailHelper.setWorkingYears(view.getModel(), stdRsmDy);
    }

    @Override
    public void entryClick(AbstractFormPlugin plugin, String operateKey) {
        IFormView view = plugin.getView();
        IDataModel model = view.getModel();
        // 标准简历明细编辑按钮
        if (operateKey.endsWith("edit")) {
            rsmEdit(operateKey, view);
        }
        // 标准简历明细保存按钮
        else if (operateKey.contains("save")) {
            rsmSave(operateKey, view, model);
        }
        // 标准简历明细取消按钮
        else {
            rsmCancel(plugin, operateKey);
        }
    }

    /**
     * 标准简历明细保存按钮点击事件
     *
     * @param operateKey
     * @param view
     * @param model
     */
    private void rsmSave(String operateKey, IFormView view, IDataModel model) {
        // replace removes every occurrence of "save", so a block key that itself contains "save"
        // would be changed too.
        String blockKey = operateKey.replace("save", "");
        // A null value means nothing in the block changed, so nothing is stored and only the
        // buttons and fields are reset.
        String msgDetail = view.getPageCache().get(blockKey + "_changeDec");
        // 若不为空说明有字段改变
        if (null != msgDetail) {
            Container block = view.getControl(blockKey);
            // The stored record is reloaded by the form's id, and only the values of this block's
            // controls are copied onto it; each control key must be a property of that record.
            DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy((Long) model.getValue("id"));
            for (Control item : block.getItems()) {
                String key = item.getKey();
                Object obj = model.getValue(key);
                // This display value is derived by setWorkingYears on load, so it is not written
                // back.
                if ("showworkingyears".equals(key)) {
                    continue;
                }
                stdRsmDy.set(key, obj);
            }
            // On success, a notification is shown and the form is refreshed; on failure, the
            // operation's result messages are shown.
            OperationResult operate = OperationServiceHelper.executeOperate("customsave", "tstpm_stdrsm", new DynamicObject[]{stdRsmDy}, OperateOption.create());
            if (operate.isSuccess()) {
                view.showSuccessNotification(ResManager.loadKDString("保存成功", "IStdRsmService_0", "tsc-tstpm-business", new Object[0]));
                view.invokeOperation("refresh");
            } else {
                view.showOperationResult(operate);
            }
        }
        // 设置按钮状态和字段状态
        view.setVisible(Boolean.FALSE, new String[]{operateKey, operateKey.replace("save", "cancel")});
        view.setVisible(Boolean.TRUE, new String[]{operateKey.replace("save", "edit")});
        this.setBlockEnable(view, blockKey, Boolean.FALSE);
        // 重置数据变更标识
        model.setDataChanged(Boolean.FALSE);
    }

    @Override
    public boolean isNeedSort() {
        return false;
    }

    /**
     * Applies the same enabled state to every direct child control of the block container.
     */
    private void setBlockEnable(IFormView view, String blockKey, Boolean isEnable) {
        Container block = view.getControl(blockKey);
        List<Control> items = block.getItems();
        for (Control item : items) {
            view.setEnable(isEnable, new String[]{item.getKey()});
        }
    }

    /**
     * 标准简历明细取消按钮点击事件
     *
     * @param plugin
     * @param operateKey
     */
    private void rsmCancel(AbstractFormPlugin plugin, String operateKey) {
        IFormView view = plugin.getView();
        String blockKey = operateKey.replace("cancel", "");
        String btnEditKey = operateKey.replace("cancel", "edit");
        String btnSaveKey = operateKey.replace("cancel", "save");
        String msgDetail = view.getPageCache().get(blockKey + "_changeDec");
        // When changes are recorded, the user is asked to confirm, and the buttons and block are
        // left as they are. The answer comes back to the plugin under this operate key.
        if (msgDetail != null) {
            // 单据头变动字段为该对应字段
            String msgPrefix = ResManager.loadKDString("单据头变动字段：", "IStdRsmService_0", "tsc-tstpm-formplugin", new Object[0]);
            showCustomConfirm(msgPrefix + msgDetail, operateKey, plugin);
            return;
        }
        // With no recorded changes, cancel simply hides cancel and save, shows edit and locks the
        // block.
        view.setVisible(Boolean.FALSE, new String[]{operateKey, btnSaveKey});
        view.setVisible(Boolean.TRUE, new String[]{btnEditKey});
        this.setBlockEnable(view, blockKey, Boolean.FALSE);
    }

    /**
     * 标准简历明细编辑按钮点击事件
     *
     * @param operateKey
     * @param view
     */
    private void rsmEdit(String operateKey, IFormView view) {
        String blockKey = operateKey.replace("edit", "");
        String btnCancelKey = operateKey.replace("edit", "cancel");
        String btnSaveKey = operateKey.replace("edit", "save");
        // Edit swaps the buttons and unlocks every control in the block.
        view.setVisible(Boolean.FALSE, new String[]{operateKey});
        view.setVisible(Boolean.TRUE, new String[]{btnCancelKey, btnSaveKey});
        this.setBlockEnable(view, blockKey, Boolean.TRUE);
    }

    private void showCustomConfirm(String detailMessage, String itemKey, AbstractFormPlugin plugin) {
        // The operate key serves as the callback id, so the plugin can tell which block's cancel
        // the answer belongs to.
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(itemKey, plugin);
        Map<Integer, String> btnNameMaps = Maps.newHashMapWithExpectedSize(2);
        // The Cancel result is labelled as returning to editing and the Yes result as leaving
        // without saving.
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "BillView_0", "bos-form-mvc", new Object[0]));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "BillView_1", "bos-form-mvc", new Object[0]));
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "BillView_2", "bos-form-mvc", new Object[0]);
        // The regex matches a literal backslash-r backslash-n in the loaded text and turns it into
        // a real line break, in case the resource returns the escape as plain characters.
        msg = StringUtils.isNotBlank(msg) ? msg.replaceAll("\\\\r\\\\n", "\r\n") : msg;
        plugin.getView().showConfirm(msg, detailMessage, options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
    }

}
