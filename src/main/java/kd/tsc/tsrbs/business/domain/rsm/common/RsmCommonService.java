/*
 * Shared resume handling. getAppResumeBo loads a resume together with its delivery, and
 * loadAllListData fills in the sub-page rows not yet held. The two application-file methods copy
 * resume and delivery data onto a file object without saving it. getOpenAppFileEntityId picks the
 * first application-file view form the current user may open. All loading goes through
 * ResumeUtilsHelper's service helper for the entity named.
 */
package kd.tsc.tsrbs.business.domain.rsm.common;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.AppMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tsrbd.common.constants.rsm.ResumeConstants;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;

/**
 * 简历（tstpm_srrsm）与其投递、子页面数据和应聘档案之间的公共处理。
 */
public class RsmCommonService {

    private static final String RSM = "tstpm_srrsm";
    private static final String DELIVERY = "tstpm_srrdelivery";
    private static final String APP_FILE = "tspr_appfile";

    /** 应聘档案不从简历同步的属性：标识、审计字段以及与简历、投递的关联 */
    private static final Set<String> APP_FILE_IGNORE_KEYS = Sets.newHashSet("id", "number", "creator", "createtime",
            "modifier", "modifytime", "stdrsm", "appfile", "delivery", "recrutyp", "tpsys", "tpdataid");

    /** 应聘档案从投递同步的属性 */
    private static final String[] APP_FILE_DELIVERY_KEYS = {"applytime", "resacqmthd", "recruchnlnm",
            "recruchnlmedia", "appmthd"};

    /** 打开应聘档案的表单，及其所属应用 */
    private static final String[][] APP_FILE_FORMS = {{"tssrm", "tssrm_appfile_view"}, {"tsrsc", "tsrsc_appfile_view"}};

    /** 查看权限项 */
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    private RsmCommonService() {
    }

    /**
     * 简历及其投递组成的业务对象；简历不存在时为 null。子页面数据由 loadAllListData 加载。
     */
    public static AppResumeBo getAppResumeBo(Long rsmId) {
        DynamicObject rsm = ResumeUtilsHelper.getServiceHelper(RSM).loadSingle(rsmId);
        if (rsm == null) {
            return null;
        }
        return new AppResumeBo(rsm, getDelivery(rsm));
    }

    /**
     * 加载业务对象中还没有的子页面数据
     */
    public static void loadAllListData(AppResumeBo resumeBo) {
        for (String subPage : ResumeConstants.SUBPAGES) {
            // Sub-pages that already have an entry are skipped, so rows set earlier, for example
            // by AddResumeBizServiceHelper.loadExpEntity, are not replaced by stored ones.
            if (!resumeBo.getDyoCollMap().containsKey(subPage)) {
                resumeBo.setEntry(subPage, getRsmList(resumeBo, subPage));
            }
        }
    }

    /**
     * 简历在子页面实体 subPage 中的行（已保存的）
     */
    public static DynamicObjectCollection getRsmList(AppResumeBo resumeBo, String subPage) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        long rsmId = resumeBo.getRsm().getLong("id");
        // With an id of 0 no query runs, and the collection comes back empty.
        if (rsmId != 0L) {
            QFilter filter = new QFilter("rsm", "=", rsmId);
            rows.addAll(Arrays.asList(ResumeUtilsHelper.getServiceHelper(subPage).loadDynamicObjectArray(new QFilter[]{filter})));
        }
        return rows;
    }

    /**
     * 业务对象的投递；业务对象没有投递时取简历的投递。
     */
    public static DynamicObject getDelivery(AppResumeBo resumeBo) {
        // A delivery already on the business object takes precedence over the one the resume
        // points to.
        if (resumeBo.getDelivery() != null) {
            return resumeBo.getDelivery();
        }
        return getDelivery(resumeBo.getRsm());
    }

    /**
     * 简历关联的投递（重新加载的完整对象）；没有投递时为 null。
     */
    public static DynamicObject getDelivery(DynamicObject rsm) {
        // A delivery id of 0 is taken as no delivery and returns null without a query.
        long deliveryId = ResumeUtilsHelper.getId(rsm, "delivery");
        if (deliveryId == 0L) {
            return null;
        }
        return ResumeUtilsHelper.getServiceHelper(DELIVERY).loadSingle(deliveryId);
    }

    /**
     * 用简历的信息更新应聘档案：姓名取简历的 fullname，其余为两者同名的属性（标识、审计字段和关联除外）。
     * 只改对象，不保存。
     */
    public static void updateAppFileByAppResume(DynamicObject appFile, AppResumeBo resumeBo) {
        DynamicObject rsm = resumeBo.getRsm();
        // The resume's fullname is set explicitly because the file holds the name under a
        // different field, name, which a same-name copy would not reach.
        appFile.set("name", rsm.getString("fullname"));
        ResumeUtilsHelper.copyObj(rsm, appFile, APP_FILE_IGNORE_KEYS);
    }

    /**
     * 应聘档案的投递记录改为业务对象的投递，并同步申请时间和渠道等信息。只改对象，不保存。
     */
    public static void updateAppFileDeliveryByAppResume(DynamicObject appFile, AppResumeBo resumeBo) {
        DynamicObject delivery = getDelivery(resumeBo);
        // Without any delivery the file is left untouched, including its delivery reference.
        if (delivery == null) {
            return;
        }
        appFile.set("deliveryrec", delivery);
        for (String key : APP_FILE_DELIVERY_KEYS) {
            // Each key is copied only when both entities declare it, so a key missing on either
            // side is skipped instead of failing. For example, a delivery without appmthd leaves
            // the file's own appmthd as it was.
            if (appFile.getDataEntityType().getProperties().containsKey(key)
                    && delivery.getDataEntityType().getProperties().containsKey(key)) {
                appFile.set(key, delivery.get(key));
            }
        }
    }

    /**
     * 当前用户可以打开应聘档案的表单；应聘档案不存在或没有任何一个表单的查看权限时为空串。
     */
    public static String getOpenAppFileEntityId(Object appFileId) {
        // Existence is checked before any permission lookup, so a null or unknown id returns ""
        // without reading app metadata.
        if (appFileId == null || !ResumeUtilsHelper.getServiceHelper(APP_FILE).isExists(appFileId)) {
            return "";
        }
        RequestContext context = RequestContext.get();
        // Forms are tried in array order, checked in the request's current organization, and a
        // result of 1 counts as granted. A user allowed on both forms therefore gets the first
        // form's id.
        for (String[] appForm : APP_FILE_FORMS) {
            String appId = AppMetadataCache.getAppInfo(appForm[0]).getId();
            if (PermissionServiceHelper.checkPermission(context.getCurrUserId(), context.getOrgId(), appId, appForm[1],
                    VIEW_PERM_ITEM) == 1) {
                return appForm[1];
            }
        }
        return "";
    }
}
