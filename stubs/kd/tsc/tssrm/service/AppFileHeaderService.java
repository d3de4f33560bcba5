// Replaces the header of the app-file pages of the product's app tssrm: a header service over tspr_appfile.
package kd.tsc.tssrm.service;

import java.util.Collections;
import java.util.List;

import com.google.common.collect.Lists;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.headtemplate.AbstractHeaderService;

/**
 * The header of a page about one app file: the candidate's name, number, contacts and photo, the position
 * applied for, the file status, the channel and apply time of the resume, and the candidate's similar and
 * blacklist marks. The page's custom param "id" is the app file id, or, for the type "rsm", the id of a
 * resume (tstpm_srrsm) whose app file is shown. The portrait icon opens the candidate, the blacklist mark
 * its blacklist details; an uploaded photo goes to the app file's resume.
 */
public class AppFileHeaderService extends AbstractHeaderService {
    private static final long serialVersionUID = 6302209371742081183L;
    static final String TYPE_RSM = "rsm";
    private static final String KEY_PORTRAIT = "vectorap6";
    private static final String KEY_ATTENTION_PANEL = "flexpanelap73";

    private final String type;

    public AppFileHeaderService(String type) {
        this.type = type;
    }

    @Override
    public List<String> getHideItemList(IFormView view) {
        setPhotoHide(view, false);
        return Lists.newArrayList(KEY_ATTENTION_PANEL);
    }

    @Override
    public List<String> getClickListeners() {
        return Lists.newArrayList(KEY_PORTRAIT, KEY_BLACKLIST_PANEL);
    }

    @Override
    public List<String> getItemClickListeners() {
        return Collections.emptyList();
    }

    @Override
    public void initData(IFormView view) {
        DynamicObject appFile = appFile(view.getFormShowParameter().getCustomParam("id"));
        if (appFile == null) {
            return;
        }
        IDataModel model = view.getModel();
        model.setValue("fullname", appFile.getString("name"));
        model.setValue("number", appFile.getString("number"));
        model.setValue("phone", appFile.getString("phone"));
        model.setValue("email", appFile.getString("email"));
        DynamicObject position = appFile.getDynamicObject("position");
        model.setValue("applyposition", position == null ? null : position.getString("name"));
        model.setValue("filestatus", appFile.getString("filestatus"));
        long rsmId = appFile.getLong("appres_id");
        DynamicObject rsm = rsmId == 0L ? null : new HRBaseServiceHelper("tstpm_srrsm").loadSingle(rsmId);
        setPhoto(view, rsm == null ? null : rsm.getString("photo"));
        setDeliveryInfo(model, rsmId);
        setStdRsmInfo(view, appFile.getLong("stdrsm_id"));
    }

    @Override
    public void click(IFormView view, String key) {
        long stdRsmId = appFile(view.getFormShowParameter().getCustomParam("id")).getLong("stdrsm_id");
        if (KEY_PORTRAIT.equals(key)) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("tstpm_candidate_detail");
            parameter.setCustomParam("id", stdRsmId);
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            view.showForm(parameter);
        } else if (KEY_BLACKLIST_PANEL.equals(key)) {
            openBlacklistInfoPage(view, stdRsmId);
        }
    }

    @Override
    public void savePhoto(Object objId, String url) {
        HRBaseServiceHelper rsmHelper = new HRBaseServiceHelper("tstpm_srrsm");
        DynamicObject rsm = rsmHelper.loadSingle(appFile(objId).getLong("appres_id"));
        rsm.set("photo", url);
        rsmHelper.updateOne(rsm);
    }

    private DynamicObject appFile(Object id) {
        if (id == null) {
            return null;
        }
        Object appFileId = id;
        if (TYPE_RSM.equals(type)) {
            DynamicObject rsm = new HRBaseServiceHelper("tstpm_srrsm").loadSingle(id);
            appFileId = rsm == null ? null : rsm.getLong("appfile_id");
        }
        return new HRBaseServiceHelper("tspr_appfile").loadSingle(appFileId);
    }
}
