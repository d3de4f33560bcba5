/*
 * Records a single remove-from-blacklist operation for one object id. It follows AddBlacklistImpl
 * but uses its own captions, its own status check and the REMOVE_BLACK_LIST operation type.
 * checkDataPermission reports a failure message through dataCheckDesc, and operateBlacklist
 * reports success through operateSuccessDesc and returns the operation result.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.black;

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

public class RemoveBlacklistImpl extends AbstractOperateBlacklist {

    private static final long serialVersionUID = 1L;

    /**
     * Only the captions and the target id are set here; the reason typed on the page reaches
     * operateBlacklist as its argument.
     */
    public RemoveBlacklistImpl (long operateObjId) {
        this.pageCaption = ResManager.loadKDString("移除黑名单", "BlacklistOperatePlugin_0", "tsc-tstpm-formplugin");
        this.operateReasonFieldCaption = ResManager.loadKDString("移除黑名单原因", "BlacklistOperatePlugin_2", "tsc-tstpm-formplugin");
        this.operateObjId = operateObjId;
    }

    @Override
    public boolean checkDataPermission() {
        // This uses the status check for the blacklist detail page rather than the general check
        // used when adding; any non-empty message blocks the removal and is kept for display.
        String checkResult = StdRsmBusiAppHelper.checkBlacklistDetailPageStdRsmDataStatus(operateObjId);
        if (ObjectUtils.isNotEmpty(checkResult)) {
            dataCheckDesc = checkResult;
            return false;
        }
        return true;
    }
    @Override
    public OperationResult operateBlacklist(String operateReason) {
        // 更新黑名单操作记录
        DynamicObject blackList = BusinessDataServiceHelper.newDynamicObject("tstpm_blacklist");
        // Unlike the add operation, no creator is set on this record; the source is still TSC, and
        // only the operation type marks the record as a removal.
        blackList.set("objid", operateObjId);
        blackList.set("addsource", BlackListSourceEnum.TSC.getSource());
        blackList.set("opertype", BlackListOpEnum.REMOVE_BLACK_LIST.getOperateType());
        blackList.set("blareason", operateReason);
        // This runs the "save" operation on the newly built record, as the add does. On failure the
        // result is returned as is and operateSuccessDesc is left unset.
        OperationResult operationResult = OperationServiceHelper.executeOperate("save", "tstpm_blacklist", new DynamicObject[]{blackList}, OperateOption.create());
        if (operationResult.isSuccess()) {
            operateSuccessDesc = ResManager.loadKDString("移除黑名单操作成功。", "BlacklistOperatePlugin_5", "tsc-tstpm-formplugin");
        }
        return operationResult;
    }
}
