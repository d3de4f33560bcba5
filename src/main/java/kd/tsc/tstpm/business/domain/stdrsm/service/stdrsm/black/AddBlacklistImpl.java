/*
 * Records a single add-to-blacklist operation for one object id. The constructor fills in the
 * captions a page shows and the target id. checkDataPermission is expected to pass before
 * operateBlacklist builds a new tstpm_blacklist record and runs its save operation, and both
 * methods report back to the caller through inherited fields.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.black;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tsc.tsrbd.common.enums.BlackListOpEnum;
import kd.tsc.tsrbd.common.enums.BlackListSourceEnum;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmBusiAppHelper;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.AbstractOperateBlacklist;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 标准人才-黑名单-加入黑名单实现
 */
public class AddBlacklistImpl extends AbstractOperateBlacklist {
    private static final long serialVersionUID = 1L;

    public AddBlacklistImpl(long operateObjId) {
        this.pageCaption = ResManager.loadKDString("加入黑名单", "CandidateDetailPagePlugin_13", "tsc-tstpm-formplugin");
        this.operateReasonFieldCaption = ResManager.loadKDString("加入黑名单原因", "BlacklistOperatePlugin_1", "tsc-tstpm-formplugin");
        this.operateObjId = operateObjId;
    }

    @Override
    public boolean checkDataPermission() {
        // A non-empty message from the status check blocks the addition; the message is kept in
        // dataCheckDesc for the caller to show, and the check returns false.
        String checkResult = StdRsmBusiAppHelper.checkStdRsmDataStatus(operateObjId);
        if (ObjectUtils.isNotEmpty(checkResult)) {
            dataCheckDesc = checkResult;
            return false;
        }
        return true;
    }

    @Override
    public OperationResult operateBlacklist(String operateReason) {
        DynamicObject blackList = BusinessDataServiceHelper.newDynamicObject("tstpm_blacklist");
        blackList.set("objid", operateObjId);
        // Unlike the removal operation, this one stamps the current request user as creator.
        blackList.set("creator", RequestContext.get().getCurrUserId());
        blackList.set("addsource", BlackListSourceEnum.TSC.getSource());
        blackList.set("opertype", BlackListOpEnum.ADD_BLACK_LIST.getOperateType());
        blackList.set("blareason", operateReason);
        // The entity's save operation is run rather than a direct write; if it fails, the result
        // is returned unchanged and operateSuccessDesc is not set.
        OperationResult operationResult = OperationServiceHelper.executeOperate("save", "tstpm_blacklist", new DynamicObject[]{blackList}, OperateOption.create());
        if (operationResult.isSuccess()) {
            operateSuccessDesc = ResManager.loadKDString("加入黑名单操作成功。", "BlacklistOperatePlugin_4", "tsc-tstpm-formplugin");
        }
        return operationResult;
    }
}
