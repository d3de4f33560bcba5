// Stand-in for the host platform's form view: keeps what it is given and records, in order, what it is asked to show or do.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty.Kind;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.ComboProp;
import kd.bos.ext.form.control.AnchorControl;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageTypes;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.impl.DataStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class FormView implements IFormView {
    /** Every view of the process by its page id. */
    private static final Map<String, FormView> VIEWS = Collections.synchronizedMap(new HashMap<>());

    private final FormShowParameter formShowParameter;
    private final FormView parentView;
    private final FormDataModel model;
    private final PageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<Record> records = new ArrayList<>();

    /** A view the host opens on its own, with no parent. */
    public FormView(FormShowParameter formShowParameter) {
        this(formShowParameter, null);
    }

    /** A view opened from the parent view; showForm makes these. */
    public FormView(FormShowParameter formShowParameter, FormView parentView) {
        this.formShowParameter = formShowParameter;
        this.parentView = parentView;
        this.model = new FormDataModel(loadData());
        VIEWS.put(formShowParameter.getPageId(), this);
    }

    /**
     * The data of the form: the stored object when the parameter names one, else a new object of the form's entity
     * (an entity with no fields when the schema does not have it).
     */
    private DynamicObject loadData() {
        String entity = formShowParameter.getFormId() != null ? formShowParameter.getFormId() : getEntityId();
        MainEntityType type = EntityMetadataCache.exists(entity) ? EntityMetadataCache.getDataEntityType(entity) : new MainEntityType(entity);
        if (formShowParameter instanceof BaseShowParameter && ((BaseShowParameter) formShowParameter).getPkId() != null) {
            DynamicObject stored = DataStore.get().load(entity, ((BaseShowParameter) formShowParameter).getPkId());
            if (stored != null) {
                return stored;
            }
        }
        return type.createInstance();
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return formShowParameter.getFormId();
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    /** The topmost view this one was opened from, or this view when it has no parent. */
    @Override
    public IFormView getMainView() {
        FormView view = this;
        while (view.parentView != null) {
            view = view.parentView;
        }
        return view;
    }

    @Override
    public IFormView getView(String pageId) {
        return VIEWS.get(pageId);
    }

    /**
     * The control of the key, made on first use: an image, label or anchor for the keys the module uses them
     * for, a card entry for an entry of the form's entity, a combo, date or other field control for its fields,
     * else a plain control. A caller may put its own first with addControl.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, this::createControl);
    }

    private Control createControl(String key) {
        switch (key) {
            case "photo":
                return new Image(key);
            case "labelap":
                return new Label(key);
            case "anchorrsmupdate":
                return new AnchorControl(key);
            default:
                break;
        }
        IDataEntityProperty property = model.getProperty(key);
        if (!(property instanceof DynamicProperty)) {
            return new Control(key);
        }
        if (((DynamicProperty) property).getKind() == Kind.ENTRY) {
            return new CardEntry(key, this);
        }
        if (property instanceof ComboProp) {
            return new ComboEdit(key, property);
        }
        if (((DynamicProperty) property).getKind() == Kind.DATE) {
            return new DateEdit(key, property);
        }
        return new FieldEdit(key, property);
    }

    /** Puts a control on the form in place of the one getControl would make, e.g. a container with its items. */
    public void addControl(Control control) {
        controls.put(control.getKey(), control);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            ((Control) getControl(key)).setVisible(visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            ((Control) getControl(key)).setEnable(enable);
        }
    }

    @Override
    public void updateView() {
        record("updateView");
    }

    @Override
    public void updateView(String key) {
        record("updateView", key);
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        ((Control) getControl(key)).getMetadata().putAll(metadata);
    }

    /** Opens the child view of the parameter (a list view for a list) and keeps the parameter. */
    @Override
    public void showForm(FormShowParameter parameter) {
        if (parameter.getAppId() == null) {
            parameter.setAppId(formShowParameter.getAppId());
        }
        parameter.setRootPageId(getMainView().getPageId());
        shownForms.add(parameter);
        if (parameter instanceof ListShowParameter) {
            new ListView((ListShowParameter) parameter, this);
        } else {
            new FormView(parameter, this);
        }
    }

    @Override
    public void sendFormAction(IFormView view) {
        record("sendFormAction", view);
    }

    @Override
    public OperationResult invokeOperation(String operationKey) {
        return invokeOperation(operationKey, OperateOption.create());
    }

    /** Runs the operation on the form's data entity; a successful refresh then reloads it from the store. */
    @Override
    public OperationResult invokeOperation(String operationKey, OperateOption option) {
        OperationResult result = OperationServiceHelper.executeOperate(operationKey, getEntityId(),
                new DynamicObject[]{model.getDataEntity()}, option, this);
        record("invokeOperation", operationKey, result);
        DynamicObject data = model.getDataEntity();
        if ("refresh".equals(operationKey) && result.isSuccess() && data.getLong("id") != 0L) {
            DynamicObject stored = DataStore.get().load(data.getDataEntityType().getName(), data.getPkValue());
            if (stored != null) {
                model.setDataEntity(stored);
            }
        }
        return result;
    }

    @Override
    public void showTipNotification(String message) {
        record("tipNotification", message);
    }

    @Override
    public void showSuccessNotification(String message) {
        record("successNotification", message);
    }

    @Override
    public void showErrorNotification(String message) {
        record("errorNotification", message);
    }

    @Override
    public void showMessage(String message, MessageTypes type, ConfirmCallBackListener listener) {
        record("message", message, type, listener);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(message, null, options, null, listener, null);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        showConfirm(message, null, options, type, listener, null);
    }

    /** Recorded as "confirm" with the message, detail, options, type, listener and button names. */
    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
                            ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        record("confirm", message, detail, options, type, listener, buttonNames);
    }

    @Override
    public void showFieldTip(FieldTip fieldTip) {
        record("fieldTip", fieldTip);
    }

    @Override
    public void showOperationResult(OperationResult result) {
        record("operationResult", result);
    }

    @Override
    public void showLoading(LocaleString text) {
        record("showLoading", text);
    }

    @Override
    public void hideLoading() {
        record("hideLoading");
    }

    /** Recorded with a copy of the custom params as they are now. */
    @Override
    public void cacheFormShowParameter() {
        record("cacheFormShowParameter", new HashMap<>(formShowParameter.getCustomParams()));
    }

    @Override
    public void close() {
        record("close");
    }

    /** Whether the view was asked to close. */
    public boolean isClosed() {
        return !getRecords("close").isEmpty();
    }

    /** The parameters of the forms this view opened, in order. */
    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    /** Everything the view was asked to show or do, in order. */
    public List<Record> getRecords() {
        return records;
    }

    /**
     * The records of one kind: tipNotification, successNotification, errorNotification, message, confirm,
     * fieldTip, operationResult, showLoading, hideLoading, updateView, sendFormAction, invokeOperation,
     * cacheFormShowParameter or close.
     */
    public List<Record> getRecords(String kind) {
        return records.stream().filter(r -> r.getKind().equals(kind)).collect(Collectors.toList());
    }

    private void record(String kind, Object... args) {
        records.add(new Record(kind, args));
    }

    /** One thing the view was asked to do: its kind and the arguments it was given. */
    public static class Record {
        private final String kind;
        private final Object[] args;

        Record(String kind, Object[] args) {
            this.kind = kind;
            this.args = args;
        }

        public String getKind() {
            return kind;
        }

        public Object[] getArgs() {
            return args;
        }

        /** The first argument when it is a text (the message of a notification or box), else null. */
        public String getText() {
            return args.length > 0 && args[0] instanceof String ? (String) args[0] : null;
        }

        @Override
        public String toString() {
            return kind + Arrays.toString(args);
        }
    }

    private static class PageCache implements IPageCache {
        private final Map<String, String> values = new HashMap<>();

        @Override
        public String get(String key) {
            return values.get(key);
        }

        @Override
        public void put(String key, String value) {
            values.put(key, value);
        }

        @Override
        public void remove(String key) {
            values.remove(key);
        }
    }
}
