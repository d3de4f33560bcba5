/*
 * Helpers that build show parameters for forms around a standard resume and open them from a given
 * view. The child-page loaders copy id, datastatus, sourcevid and isSimpleStdRsm from the calling
 * view's show parameters. They then open the child inside a container of that view and cache its
 * page id under formId + "pageid". A simple resume, or a status equal to the blacklist status,
 * adds extra or changed parameters. The remaining methods open the operation record list, merge,
 * save, recycle-detail and plain container forms.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * 简历form help类
 */
public class ResumeFormHelper {
    /**
     * Private constructor, so the helper cannot be instantiated and is used only through its
     * static methods.
     */
    private ResumeFormHelper() {

    }

    /**
     * show OR
     * @param view 视图
     * @param stdRsmId 标准简历id
     */
    public static void showResumeORForm(IFormView view, Long stdRsmId) {
        // Opens the operation record list inside the container tabpageapor, filtered by the stdrsm
        // entity type and the resume id passed as a string.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsrbs_oprecord_list");
        showParameter.getOpenStyle().setTargetKey("tabpageapor");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setCustomParam("entitytype", "tstpm_stdrsm");
        showParameter.setCustomParam("bizobj", String.valueOf(stdRsmId));
        showParameter.setSendToClient(true);
        view.showForm(showParameter);
    }

    /**
     * 打开合并人才操作页面
     * @param view 当前页面视图
     * @param curId 当前简历
     * @param susId 要合并的人才
     * @param closeCallBack 回调方法
     */
    public static void showMergeCandidate(IFormView view, Object curId, Object susId, CloseCallBack closeCallBack) {
        // The two ids are passed to the merge form exactly as given under curId and susId, and
        // closeCallBack is notified when the modal closes.
        FormShowParameter mergerPerson = new FormShowParameter();
        mergerPerson.setFormId("tstpm_mergercandidates");
        mergerPerson.getOpenStyle().setShowType(ShowType.Modal);
        mergerPerson.setCloseCallBack(closeCallBack);
        Map<String, Object> params = new HashMap<>();
        params.put("curId", curId);
        params.put("susId", susId);
        mergerPerson.setCustomParams(params);
        view.showForm(mergerPerson);
    }

    /**
     * 加载页面
     *
     * @param view
     * @param formId
     * @param targetKey
     */
    public static void loadPage(IFormView view, String formId, String targetKey) {
        FormShowParameter childPageParameter = new FormShowParameter();
        childPageParameter.setFormId(formId);
        childPageParameter.getOpenStyle().setTargetKey(targetKey);
        childPageParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // The cast unboxes, so the view's "id" parameter must be a non-null Long; a missing value
        // throws NullPointerException and an Integer throws ClassCastException.
        long stdRsmId = (long) view.getFormShowParameter().getCustomParam("id");
        if (StringUtils.equals("tsrbd_label_show", formId)) {
            // The label page is keyed by the resume's sourcevid rather than its own id, so the
            // record must exist and queryOne must return non-null.
            DynamicObject stdRsmDy = StandardResumeDataHelper.queryOne(stdRsmId);

            Long sourceVid = stdRsmDy.getLong("sourcevid");

            childPageParameter.setCustomParam("id", sourceVid);
            childPageParameter.setCustomParam("type", String.valueOf(LabelTagObjTypeEnum.OUT_STDRSM.getId()));
            // Buttons start visible here; the restricted branch below can turn them off again.
            childPageParameter.setCustomParam("isshowbutton", Boolean.TRUE);
            childPageParameter.setCustomParam("pagetype", "detail");
        } else {
            // Every form other than the label page receives the resume id itself.
            childPageParameter.setCustomParam("id", stdRsmId);
        }
        String isSimpleStdRsm = (String) view.getFormShowParameter().getCustomParam("isSimpleStdRsm");
        // Only the detail form is left without the send-to-client flag.
        if (!StringUtils.equals("tstpm_stdrsm_detail", formId)) {
            childPageParameter.setSendToClient(Boolean.TRUE);
        }
        String dataStatus = (String) view.getFormShowParameter().getCustomParam("datastatus");
        // Restricted branch, taken when isSimpleStdRsm is present with any value or when
        // datastatus matches the blacklist status. Example: isSimpleStdRsm "1" with formId
        // tsrbd_label_show sets isshowbutton back to FALSE and passes isSimpleStdRsm as Integer 1.
        if (null != isSimpleStdRsm || StringUtils.equals(ResumeHisDataStatusEnum.BLACK_LIST.getStatus(), dataStatus)) {
            if (StringUtils.equals("tstpm_stdrsm_detail", formId)) {
                DynamicObject stdRsmDy = StandardResumeDataHelper.queryOne(stdRsmId);
                long vid = stdRsmDy.getLong("sourcevid");
                // The detail form also receives the record's sourcevid as vid.
                childPageParameter.setCustomParam("vid", vid);
            }
            if (StringUtils.equals("tsrbd_label_show", formId)) {
                childPageParameter.setCustomParam("isshowbutton", Boolean.FALSE);
            }
            if (null != isSimpleStdRsm) {
                // Integer.valueOf throws NumberFormatException if the cached string is not a whole
                // number.
                childPageParameter.setCustomParam("isSimpleStdRsm", Integer.valueOf(isSimpleStdRsm));
            }
        }
        // The raw datastatus is forwarded even when it is null.
        childPageParameter.setCustomParam("datastatus", view.getFormShowParameter().getCustomParam("datastatus"));

        //简历页统一标签，使用2
        if (StringUtils.equals("tstpm_head_template", formId)) {
            // Page type "2" is used for the head template here, while loadHeadPage sends "6".
            childPageParameter.setCustomParam("page_type", "2");
        }
        // Like id, sourcevid must be present on the calling view as a Long or this unboxing cast
        // fails.
        long sourceId = (long) view.getFormShowParameter().getCustomParam("sourcevid");
        childPageParameter.setCustomParam("sourcevid", sourceId);
        view.showForm(childPageParameter);
        // Storing the child's page id after showing, e.g. under "tstpm_head_templatepageid", lets
        // later code look up the child view by form id.
        view.getPageCache().put(formId + "pageid", childPageParameter.getPageId());
    }

    /**
     * 加载页面
     *
     * @param view
     * @param formId
     * @param targetKey
     */
    public static void loadHeadPage(IFormView view, String formId, String targetKey) {
        // Works like loadPage with two differences: the label page gets no sourcevid, type,
        // pagetype or isshowbutton TRUE, and the head template gets page_type "6".
        FormShowParameter childPageParameter = new FormShowParameter();
        childPageParameter.setFormId(formId);
        childPageParameter.getOpenStyle().setTargetKey(targetKey);
        childPageParameter.getOpenStyle().setShowType(ShowType.InContainer);
        long stdRsmId = (long) view.getFormShowParameter().getCustomParam("id");
        // Every form, including tsrbd_label_show, receives the resume id itself here.
        childPageParameter.setCustomParam("id", stdRsmId);
        String isSimpleStdRsm = (String) view.getFormShowParameter().getCustomParam("isSimpleStdRsm");
        if (!StringUtils.equals("tstpm_stdrsm_detail", formId)) {
            childPageParameter.setSendToClient(Boolean.TRUE);
        }
        String dataStatus = (String) view.getFormShowParameter().getCustomParam("datastatus");
        if (null != isSimpleStdRsm || StringUtils.equals(ResumeHisDataStatusEnum.BLACK_LIST.getStatus(), dataStatus)) {
            if (StringUtils.equals("tstpm_stdrsm_detail", formId)) {
                DynamicObject stdRsmDy = StandardResumeDataHelper.queryOne(stdRsmId);
                long vid = stdRsmDy.getLong("sourcevid");
                childPageParameter.setCustomParam("vid", vid);
            }
            if (StringUtils.equals("tsrbd_label_show", formId)) {
                childPageParameter.setCustomParam("isshowbutton", Boolean.FALSE);
            }
            if (null != isSimpleStdRsm) {
                childPageParameter.setCustomParam("isSimpleStdRsm", Integer.valueOf(isSimpleStdRsm));
            }
        }
        childPageParameter.setCustomParam("datastatus", view.getFormShowParameter().getCustomParam("datastatus"));

        if (StringUtils.equals("tstpm_head_template", formId)) {
            // Head template page type used by this loader.
            childPageParameter.setCustomParam("page_type", "6");
        }
        long sourceId = (long) view.getFormShowParameter().getCustomParam("sourcevid");
        childPageParameter.setCustomParam("sourcevid", sourceId);
        view.showForm(childPageParameter);
        view.getPageCache().put(formId + "pageid", childPageParameter.getPageId());
    }

    /**
     * 加载人才简历右侧概览下方页面
     *
     * @param view
     */
    public static void loadRightDownPage(IFormView view) {
        // tstpm_blacklist_info：黑名单页面 ;
        FormShowParameter parameter = view.getFormShowParameter();
        // Both values come from the calling view's show parameters; either may be null.
        String dataStatus = (String) parameter.getCustomParam("datastatus");
        String isSimpleStdRsm = (String) view.getFormShowParameter().getCustomParam("isSimpleStdRsm");
        // Calling equals on the enum status tolerates a null dataStatus. For a blacklisted resume
        // that is not simple, loadPage takes its restricted branch, but with this form id it only
        // forwards id, datastatus and sourcevid.
        if (ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(dataStatus) && isSimpleStdRsm == null) {
            loadPage(view, "tstpm_blacklist_info", "flexpanerightdown");
        }
    }

    /**
     * 加载页面
     *
     * @param view
     * @param formId
     * @param targetKey
     */
    public static void loadTabPage(IFormView view, String formId, String targetKey) {
        // Unlike the other loaders, this one forwards only the id and a permission map, not
        // datastatus or sourcevid.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        long stdRsmId = (long) view.getFormShowParameter().getCustomParam("id");
        formShowParameter.getOpenStyle().setTargetKey(targetKey);
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.setCustomParam("id", stdRsmId);
        // Permissions are computed from the resume id at open time and passed as a custom
        // parameter.
        Map<String, Boolean> permission = StdRsmDetailHelper.getPermission(stdRsmId);
        formShowParameter.setCustomParam("permission", permission);
        view.showForm(formShowParameter);
        view.getPageCache().put(formId + "pageid", formShowParameter.getPageId());
    }

    /**
     * 打开保存弹出页面
     *
     * @param plugin
     * @param view
     * @param formId
     * @param primaryKey
     */
    public static void openSaveModalPage(IFormPlugin plugin, IFormView view, String formId,Object primaryKey){
        // Opens a non-modal base form whose id comes from the page cache entry stdRsmId rather
        // than the show parameters, so that entry must be set beforehand.
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId(formId);
        baseShowParameter.getOpenStyle().setShowType(ShowType.NonModal);
        Object stdRsmId = view.getPageCache().get("stdRsmId");
        baseShowParameter.setCustomParam("id", stdRsmId);
        // A primary key is set only when one is given; a null key opens the form without a pkId.
        if (Objects.nonNull(primaryKey)){
            baseShowParameter.setPkId(primaryKey);
        }
        // The form id doubles as the callback action id, so the plugin's close handling can tell
        // which form closed.
        baseShowParameter.setCloseCallBack(new CloseCallBack(plugin,formId));
        view.showForm(baseShowParameter);
    }
    /**
     * 打开保存弹出页面
     *
     * @param plugin
     * @param view
     * @param formId
     * @param primaryKey
     * @param operationStatus
     */
    public static void openSaveModalPage(IFormPlugin plugin, IFormView view, String formId,Object primaryKey,OperationStatus operationStatus) {
        // Same as the overload above, but also sets the operation status of the opened form.
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId(formId);
        baseShowParameter.getOpenStyle().setShowType(ShowType.NonModal);
        Object stdRsmId = view.getPageCache().get("stdRsmId");
        baseShowParameter.setCustomParam("id", stdRsmId);
        if (Objects.nonNull(primaryKey)){
            baseShowParameter.setPkId(primaryKey);
        }
        baseShowParameter.setCloseCallBack(new CloseCallBack(plugin,formId));
        // The status is set last; this ordering has no effect, since the parameter is not shown
        // until the next line.
        baseShowParameter.setStatus(operationStatus);
        view.showForm(baseShowParameter);
    }

    /**
     * 简历回收签的详情打开方法
     * @param view
     * @param primaryKeyValue
     */
    public static void openShowRecycleFrom(IFormView view, Long primaryKeyValue) {
        // Opens a recycled resume's detail in a new main tab, marked with type "delete".
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tstpm_stdrsm_detail");
        // The record for primaryKeyValue must exist, because both id and vid are read from its
        // sourcevid.
        DynamicObject rsmDy =  StdRsmServiceHelper.getStdRsmDy(primaryKeyValue);
        showParameter.setCustomParam("id",rsmDy.getLong("sourcevid"));
        showParameter.setCustomParam("vid",rsmDy.getLong("sourcevid"));
        //添加回收标识
        showParameter.setCustomParam("type", "delete");
        //页面名称
        String caption = ResManager.loadKDString("标准简历-%s", "RecycleListPlugin_0", "tsc-tstpm-formplugin",new Object[0]);
        // The record is read again here to get the full name for the tab caption.
        DynamicObject dy = StdRsmServiceHelper.getStdRsmDy(primaryKeyValue);
        // Locale.ROOT keeps formatting independent of the server locale; for fullname "X" the
        // caption becomes "标准简历-X".
        showParameter.setCaption(String.format(Locale.ROOT,caption,dy.getString("fullname")));
        OpenStyle openStyle = showParameter.getOpenStyle();
        openStyle.setShowType(ShowType.MainNewTabPage);
        view.showForm(showParameter);
    }

    /**
     * 封装打开容器页
     * @param customMap 自定义参数
     * @param formId 表单id
     * @param targetKey 容器id
     * @return 容器页的显示参数
     */
    public static FormShowParameter openFormInContainer(Map<String,Object> customMap,String formId,String targetKey){
        // Only builds the in-container parameters; nothing is shown until the caller passes the
        // result to showForm.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        OpenStyle openStyle = showParameter.getOpenStyle();
        openStyle.setShowType(ShowType.InContainer);
        openStyle.setTargetKey(targetKey);
        // The caller's map becomes the custom parameters.
        showParameter.setCustomParams(customMap);
        return showParameter;
    }

}
