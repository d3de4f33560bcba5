/*
 * Builds show parameters for a plain form, a list or a base-data page. Each factory sets the form
 * id, and for lists also the entity shown. It then hands the object to setOpenStyleAndParams,
 * which fills in the open style and custom parameters the same way for all three kinds.
 */
package kd.tsc.tsrbs.business.domain.common.service;

import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;

/**
 * 表单、列表、基础资料的打开参数。
 * containerKey is the control the page is shown in (for ShowType.InContainer); null leaves the
 * target unset. customParams may be null.
 */
public class FormShowHelper {

    private FormShowHelper() {
    }

    public static FormShowParameter createFormShowParameter(String formId, String containerKey, ShowType showType,
            Map<String, Object> customParams) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        setOpenStyleAndParams(showParameter, containerKey, showType, customParams);
        return showParameter;
    }

    /**
     * @param formId   列表表单
     * @param billFormId 列表展示的实体
     */
    public static ListShowParameter createListFormShowParameter(String formId, String containerKey, String billFormId,
            ShowType showType, Map<String, Object> customParams) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId(formId);
        showParameter.setBillFormId(billFormId);
        setOpenStyleAndParams(showParameter, containerKey, showType, customParams);
        return showParameter;
    }

    public static BaseShowParameter createBaseFormShowParameter(String formId, String containerKey, ShowType showType,
            Map<String, Object> customParams) {
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId(formId);
        setOpenStyleAndParams(showParameter, containerKey, showType, customParams);
        return showParameter;
    }

    /**
     * The parameter is typed as the base FormShowParameter, so list and base-data parameters, both
     * subclasses, share this code.
     */
    private static void setOpenStyleAndParams(FormShowParameter showParameter, String containerKey, ShowType showType,
            Map<String, Object> customParams) {
        // The show type is always set, even when it is null. The target key and custom parameters
        // are set only when non-null, so the parameter's own defaults stay in those cases.
        showParameter.getOpenStyle().setShowType(showType);
        if (containerKey != null) {
            showParameter.getOpenStyle().setTargetKey(containerKey);
        }
        if (customParams != null) {
            showParameter.setCustomParams(customParams);
        }
    }
}
