// Stand-in for the module's save operation of pools (its plugin is not in this repository): the pool is saved and shared with the page's sharers.
package kd.tsc.tstpm.opplugin;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationHandler;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tstpm.common.talentpool.UserDto;

/** Saves the pools; each saved pool gets a share row per user of "sharers" and loses those of "deleteSharers". */
public class TalentPoolSaveOp implements OperationHandler {
    private static final HRBaseServiceHelper SHARERS = new HRBaseServiceHelper("tstpm_sharer");

    @Override
    public OperationResult execute(String operationKey, String entityNumber, DynamicObject[] dataEntities,
                                   OperateOption option, IFormView view) {
        OperationResult result = OperationServiceHelper.executeBuiltIn(operationKey, entityNumber, dataEntities);
        for (Object poolId : result.getSuccessPkIds()) {
            for (UserDto user : users(option, "deleteSharers")) {
                SHARERS.deleteByFilter(new QFilter[]{new QFilter("talentpool", "=", poolId), new QFilter("user", "=", user.getId())});
            }
            for (UserDto user : users(option, "sharers")) {
                if (!SHARERS.isExists(new QFilter[]{new QFilter("talentpool", "=", poolId), new QFilter("user", "=", user.getId())})) {
                    DynamicObject sharer = SHARERS.generateEmptyDynamicObject();
                    sharer.set("user", user.getId());
                    sharer.set("talentpool", poolId);
                    sharer.set("shartime", new Date());
                    SHARERS.saveOne(sharer);
                }
            }
        }
        return result;
    }

    /** The users of the option's JSON list (as the page caches them), none when it has no list. */
    private static List<UserDto> users(OperateOption option, String name) {
        String users = option == null ? null : option.getVariableValue(name);
        return users == null || users.isEmpty() ? Collections.<UserDto>emptyList() : SerializationUtils.fromJsonStringToList(users, UserDto.class);
    }
}
