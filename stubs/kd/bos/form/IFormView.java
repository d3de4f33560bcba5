// Stand-in for the host platform's form view: what a plugin or helper reads from and does to a shown form.
package kd.bos.form;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;

public interface IFormView {
    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    String getPageId();

    String getEntityId();

    IPageCache getPageCache();

    IFormView getParentView();

    IFormView getMainView();

    /** The view shown under this page id in this process, or null. */
    IFormView getView(String pageId);

    <T> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void updateView();

    void updateView(String key);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void showForm(FormShowParameter parameter);

    void sendFormAction(IFormView view);

    OperationResult invokeOperation(String operationKey);

    OperationResult invokeOperation(String operationKey, OperateOption option);

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void showErrorNotification(String message);

    void showMessage(String message, MessageTypes type, ConfirmCallBackListener listener);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
                     ConfirmCallBackListener listener, Map<Integer, String> buttonNames);

    void showFieldTip(FieldTip fieldTip);

    void showOperationResult(OperationResult result);

    void showLoading(LocaleString text);

    void hideLoading();

    void cacheFormShowParameter();

    void close();
}
