/*
 * Supports the private talent pool forms. It carries pending sharer changes from the page cache
 * into operation options. It opens a modal user picker that hides the current sharers and the
 * current user. It also limits the parent-pool picker to private pools the current user created,
 * of the recruit type given by the page parameter, plus one fixed pool. getInstance builds a new
 * helper on every call, so no state is kept between calls.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tstpm.common.talentpool.UserDto;

public class TalentPoolMgtPriHelper extends TalentPoolMgtHelper {

    public static TalentPoolMgtPriHelper getInstance() {
        return new TalentPoolMgtPriHelper();
    }

    private TalentPoolMgtPriHelper() {
        // do nothing
    }

    /**
     * Copies the cached "sharers" and "deleteSharers" values into operation variables, so the
     * operation that runs with this option can read the sharer edits made on the page.
     */
    public OperateOption createOperateOption(IFormView view) {
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("sharers", view.getPageCache().get("sharers"));
        operateOption.setVariableValue("deleteSharers", view.getPageCache().get("deleteSharers"));
        return operateOption;
    }

    public void showSharerWindowForm(IFormView view, IFormPlugin plugin) {
        ListShowParameter listShowParameter = new ListShowParameter();
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        listShowParameter.getOpenStyle().setInlineStyleCss(css);
        listShowParameter.setShowTitle(false);
        listShowParameter.setLookUp(true);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setBillFormId("bos_user");
        listShowParameter.setFormId("bos_usertreelistf7");
        listShowParameter.setShowUsed(true);
        listShowParameter.setShowApproved(true);
        listShowParameter.setHasRight(true);
        // When the picker closes, the plugin gets a callback with the action id "sharer" and can
        // merge the chosen users.
        listShowParameter.setCloseCallBack(new CloseCallBack(plugin, "sharer"));

        // The current user is added to the excluded ids, so the "not in" filter stops users from
        // picking themselves or anyone already sharing the pool.
        List<Long> sharers = getUsers(view, UserDto.class, "sharers").stream().map(UserDto::getId).collect(Collectors.toList());
        sharers.add(TSCRequestContext.getUserId());
        QFilter qFilter = new QFilter("id", "not in", sharers);
        listShowParameter.getListFilterParameter().setFilter(qFilter);
        view.showForm(listShowParameter);
    }

    public void beforeF7SelectParent(BeforeF7SelectEvent beforeF7SelectEvent, IFormView view) {
        ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        formShowParameter.setShowTitle(false);
        QFilter defaultFilter = getDefaultFilter(view);
        // The OR is added after the default filter is built, so the pool with id 1030 is offered
        // even though it fails the creator and recruit-type conditions.
        defaultFilter.or(TalentPoolMgtQFilterHelper.getQFilterByID(1030L));
        formShowParameter.getListFilterParameter().setFilter(defaultFilter);
        formShowParameter.setCaption(TalentPoolMgtEnum.TPM_7.getValue());
    }

    /**
     * Static so other code can get the same parent filter without a form event: private pools
     * created by the current user, narrowed by the recruit-type filter for the page parameter.
     */
    public static QFilter getDefaultFilter(IFormView view) {
        QFilter qFilter = TalentPoolMgtQFilterHelper.privateTalentPoolQFilter();
        String pageParam = TalentPoolMgtHelper.getInstance().getPageParam(view);
        qFilter.and(TalentPoolMgtQFilterHelper.getRecrutypQFilter(pageParam, false));
        return qFilter;
    }


}
