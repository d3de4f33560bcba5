/*
 * Supports the public talent pool forms. It limits the org and parent-pool pickers to the orgs the
 * user may act on. It keeps the resolved permission Pair on the instance so one helper reads it
 * only once. When the scope is restricted, it adds the security-level condition. setOrgValue and
 * setParentValue clear field values the user is not allowed to hold, and both use setValue for the
 * org test.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.business.domain.seclevel.service.SecuserHelper;

import org.apache.commons.lang3.tuple.Pair;

public class TalentPoolMgtPubHelper extends TalentPoolMgtHelper {

    public static TalentPoolMgtPubHelper getInstance() {
        return new TalentPoolMgtPubHelper();
    }

    private TalentPoolMgtPubHelper() {
        // do nothing
    }

    /**
     * Cached permission result for this instance; it stays null until checkHasPermOrgResult first
     * runs, and getInstance always returns a fresh instance with an empty cache.
     */
    private Pair<Boolean, List<Long>> permOrgResult = null;

    /**
     * Super users get the picker with no extra filter. For others, both the tree and the list are
     * limited to org ids in the returned list, and the left flag is not read here.
     */
    public void beforeF7SelectOrg(BeforeF7SelectEvent beforeF7SelectEvent) {
        if (!TalentPoolMgtPermHelper.isSuperUser()) {
            ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            Pair<Boolean, List<Long>> newPermOrgResult = TalentPoolMgtPermHelper.getAllPermOrg("1VTQC/MT+XX11");
            QFilter qFilter = TalentPoolMgtQFilterHelper.getQFilter(newPermOrgResult.getRight(), "id");
            formShowParameter.getTreeFilterParameter().setQFilters(Collections.singletonList(qFilter));
            formShowParameter.getListFilterParameter().setQFilters(Collections.singletonList(qFilter));
        }
    }

    public void beforeF7SelectParent(BeforeF7SelectEvent beforeF7SelectEvent, IFormView view) {
        ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        formShowParameter.setShowTitle(false);
        formShowParameter.getListFilterParameter().setFilter(getDefaultFilter(view));
        formShowParameter.setCaption(TalentPoolMgtEnum.TPM_7.getValue());
    }

    /**
     * Builds the parent filter: public pools ("A") whose org is in the permitted list, plus the
     * security-level condition only for restricted users, then the recruit type from the page
     * parameter.
     */
    public QFilter getDefaultFilter(IFormView view) {
        QFilter qFilter = TalentPoolMgtQFilterHelper.poolTypeQFilter("A");
        permOrgResult = checkHasPermOrgResult(view);
        qFilter.and(TalentPoolMgtQFilterHelper.getQFilter(permOrgResult.getRight(), "org"));
        if(!permOrgResult.getLeft()) {
            // The returned filter is not reassigned because isAndSecurityQFilter adds its
            // condition onto the filter passed in.
            TalentPoolMgtQFilterHelper.isAndSecurityQFilter(qFilter);
        }
        String pageParam = TalentPoolMgtHelper.getInstance().getPageParam(view);
        qFilter.and(TalentPoolMgtQFilterHelper.getRecrutypQFilter(pageParam, false));
        return qFilter;
    }


    public static boolean isLookUp(IFormView view) {
        FormShowParameter form = view.getFormShowParameter();
        return form instanceof ListShowParameter && ((ListShowParameter) form).isLookUp();
    }



    /**
     * Lookup list views check against one permission item and all other views against the default
     * item, so the same user can get different org scopes in the two modes.
     */
    public static String getPermissionItem(IFormView view) {
        return isLookUp(view)?"1VTQC/MT+XX11" : "47150e89000000ac";
    }

    /**
     * Cache check: the first call resolves the scope through getPermOrgResult with the page cache,
     * and later calls on the same instance return the stored Pair even if the view differs.
     */
    public Pair<Boolean, List<Long>> checkHasPermOrgResult(IFormView view) {
        if (permOrgResult == null) {
            String permissionItem = getPermissionItem(view);
            permOrgResult = getPermOrgResult(view.getPageCache(), permissionItem);
        }
        return permOrgResult;
    }


    /**
     * The same key is used as column key, list field key and field name, so it must name a real
     * field of the listed entity; colIndex sets the column's order.
     */
    public static ListColumn createListColumn(String key, String caption, int colIndex) {
        ListColumn col = new ListColumn();
        col.setCaption(new LocaleString(caption));
        col.setKey(key);
        col.setListFieldKey(key);
        col.setFieldName(key);
        col.setSeq(colIndex);
        return col;
    }

    /**
     * The org field keeps orgID only when it is in scope and is cleared otherwise; for example,
     * with scope (false, [10, 20]), orgID 30 sets org to null.
     */
    public void setOrgValue(IDataModel dataModel, Pair<Boolean, List<Long>> addPermItem, long orgID) {
        dataModel.setValue("org", setValue(addPermItem, orgID)?Long.valueOf(orgID):null);
    }
    public void setParentValue(IDataModel dataModel, Pair<Boolean, List<Long>> addPermItem) {
        // Unrestricted users keep any parent. Otherwise the parent is cleared if its org is out of
        // scope, or, when security config is on, if its level index is below the user's (or, for a
        // user without a level, if it is not of level 1, as getSecurityQFilter offers).
        if(!addPermItem.getLeft()) {
            DynamicObject dataEntity = dataModel.getDataEntity();
            long orgID = dataModel.getDataEntity().getLong("parent.org.id");
            if(!setValue(addPermItem, orgID)) {
                dataModel.setValue("parent", null);
            }else {
                if(TalentPoolMgtPermHelper.querySecurityConf()) {
                    DynamicObject userSecurityObj = TalentPoolMgtPermHelper.queryUserSecurityLevel();
                    long parentSecLevelId = dataEntity.getLong("parent.seclevel.id");
                    DynamicObject securityLevel = SecuserHelper.getSecurityLevel(parentSecLevelId);
                    // Worked case: a user with level index 3 and a parent whose level index is 2
                    // gives 2 < 3, so the parent is cleared; an index of 3 or more is kept.
                    if(userSecurityObj == null ? parentSecLevelId != 1L : securityLevel.getLong("index") < userSecurityObj.getLong("index")){
                        dataModel.setValue("parent", null);
                    }
                }
            }
        }
    }
    /**
     * True for an unrestricted scope or a listed org: with (false, [10, 20]), orgID 20 gives true
     * and 30 gives false.
     */
    public boolean setValue(Pair<Boolean, List<Long>> addPermItem, long orgID) {
        return addPermItem.getLeft() || addPermItem.getRight().contains(orgID);
    }
}
