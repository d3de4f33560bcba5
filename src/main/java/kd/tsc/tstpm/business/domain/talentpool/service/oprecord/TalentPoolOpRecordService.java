/*
 * Builds and sends operation records when a talent pool is created or edited. Both public methods
 * read the pool from the form's data model and the operator from the current request context. Each
 * composes a localized text, wraps it in one record through buildModel and passes a single-element
 * list to the standard-resume op-record sender. The edit path also reads the added and removed
 * sharers from the page cache through TalentPoolMgtHelper and appends their names to the text. The
 * service is a lazily created singleton reached through getInstance.
 */
package kd.tsc.tstpm.business.domain.talentpool.service.oprecord;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.StdRsmOpRecordService;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtHelper;
import kd.tsc.tstpm.common.talentpool.UserDto;

/**
 * 人才库操作记录：新建、编辑人才库时发送操作记录
 */
public class TalentPoolOpRecordService {

    /**
     * 业务实体：人才库
     */
    private static final String BIZ_ENTRY = "tstpm_talentpoolmgt";

    /**
     * 操作编码：新建人才库
     */
    private static final String OP_NEW_TALENT_POOL = "newTalentPool";

    /**
     * 操作编码：编辑人才库
     */
    private static final String OP_EDIT_TALENT_POOL = "editTalentPool";

    /**
     * Separates sharer names in the record text, so users A and B appear as "A、B".
     */
    private static final String DELIMITER = "、";

    public static TalentPoolOpRecordService getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * The holder class is initialized, and the instance built, only on the first getInstance call;
     * JVM class initialization makes this creation thread-safe.
     */
    private static class Instance {
        private static final TalentPoolOpRecordService INSTANCE = new TalentPoolOpRecordService();
    }

    private TalentPoolOpRecordService() {
    }

    /**
     * 新建人才库的操作记录
     *
     * @param dataModel 人才库数据模型
     */
    public void newOPRecord(IDataModel dataModel) {
        DynamicObject talentPool = dataModel.getDataEntity();
        String operatorName = RequestContext.get().getUserName();
        // The operator name fills the first %s and the pool name the second.
        String opText = String.format(ResManager.loadKDString("%s新建了人才库%s。", "TalentPoolOpRecordService_0",
                "tsc-tstpm-business", new Object[0]), operatorName, talentPool.getString("name"));
        StdRsmOpRecordService.getInstance().sendStdRsmOpRecord(
                Collections.singletonList(buildModel(talentPool, OP_NEW_TALENT_POOL, opText)));
    }

    /**
     * 编辑人才库的操作记录，页面缓存中有共享人变化时一并记录
     *
     * @param view      人才库编辑页面
     * @param dataModel 人才库数据模型
     */
    public void editOPRecord(IFormView view, IDataModel dataModel) {
        DynamicObject talentPool = dataModel.getDataEntity();
        String operatorName = RequestContext.get().getUserName();
        // The base sentence comes first and each sharer clause is appended only when it is
        // non-empty, so an edit with no sharer changes records only the "edited" sentence.
        StringBuilder opText = new StringBuilder(String.format(ResManager.loadKDString("%s编辑了人才库%s。",
                "TalentPoolOpRecordService_1", "tsc-tstpm-business", new Object[0]),
                operatorName, talentPool.getString("name")));
        // "sharers" and "deleteSharers" are page-cache keys; when either list is empty,
        // getUserNames returns an empty string and its clause is skipped.
        String sharers = getUserNames(view, "sharers");
        if (!sharers.isEmpty()) {
            opText.append(String.format(ResManager.loadKDString("共享人：%s。", "TalentPoolOpRecordService_2",
                    "tsc-tstpm-business", new Object[0]), sharers));
        }
        String deleteSharers = getUserNames(view, "deleteSharers");
        if (!deleteSharers.isEmpty()) {
            opText.append(String.format(ResManager.loadKDString("取消共享：%s。", "TalentPoolOpRecordService_3",
                    "tsc-tstpm-business", new Object[0]), deleteSharers));
        }
        StdRsmOpRecordService.getInstance().sendStdRsmOpRecord(
                Collections.singletonList(buildModel(talentPool, OP_EDIT_TALENT_POOL, opText.toString())));
    }

    private String getUserNames(IFormView view, String cacheKey) {
        List<UserDto> users = TalentPoolMgtHelper.getUsers(view, UserDto.class, cacheKey);
        return users.stream().map(UserDto::getName).collect(Collectors.joining(DELIMITER));
    }

    private OprecordMessageModel buildModel(DynamicObject talentPool, String opNumber, String opText) {
        OprecordMessageModel model = new OprecordMessageModel();
        // The operator id and name are read again from the request context, not passed in by the
        // caller; optime is taken at the moment the model is built.
        model.setOperator(RequestContext.get().getCurrUserId());
        model.setOperatorname(RequestContext.get().getUserName());
        model.setBizobjname(talentPool.getString("name"));
        model.setBizentry(BIZ_ENTRY);
        // bizobj holds the pool's primary key and bizobjname its current name, so the record names
        // the pool as it was when this call ran.
        model.setBizobj(talentPool.getLong("id"));
        model.setOpnumber(opNumber);
        model.setOptime(DateUtils.nowDateTime());
        model.setOprtext(opText);
        return model;
    }
}
