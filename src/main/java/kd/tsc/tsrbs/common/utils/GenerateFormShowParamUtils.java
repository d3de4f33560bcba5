/*
 * Builds FormShowParameter objects for opening forms. One method takes the form id, title flag,
 * custom parameters, show type and close callback from the caller. The other always opens the
 * platform operation-result form modally with a title and an error text.
 */
package kd.tsc.tsrbs.common.utils;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/**
 * 生成表单打开参数。
 */
public class GenerateFormShowParamUtils {

    /** 平台的操作结果提示表单 */
    private static final String BOS_OPERATION_RESULT = "bos_operationresult";

    /**
     * Only static methods; no instances.
     */
    private GenerateFormShowParamUtils() {
    }

    /**
     * @param formId        表单标识
     * @param showTitle     是否显示标题
     * @param customParams  自定义参数
     * @param showType      打开方式
     * @param closeCallBack 关闭回调
     */
    public static FormShowParameter generateFormShowParameter(String formId, boolean showTitle,
            Map<String, Object> customParams, ShowType showType, CloseCallBack closeCallBack) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        formShowParameter.setShowTitle(showTitle);
        // Sets the caller's map as the form's custom parameters, so the caller's keys are what the
        // opened form reads.
        formShowParameter.setCustomParams(customParams);
        // The show type goes on the parameter's existing open style object rather than a new one.
        formShowParameter.getOpenStyle().setShowType(showType);
        formShowParameter.setCloseCallBack(closeCallBack);
        return formShowParameter;
    }

    /**
     * 操作结果提示框：标题提示和错误明细，模态打开。
     */
    public static FormShowParameter generateBosOperationResultFormShowParam(String title, String errorMsg,
            boolean showTitle) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(BOS_OPERATION_RESULT);
        formShowParameter.setShowTitle(showTitle);
        // The title and error text travel as custom parameters under the keys "title" and
        // "errorMsg".
        formShowParameter.setCustomParam("title", title);
        formShowParameter.setCustomParam("errorMsg", errorMsg);
        // Always modal, and no close callback is set, so the caller gets no callback unless it
        // sets one on the returned parameter.
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        return formShowParameter;
    }
}
