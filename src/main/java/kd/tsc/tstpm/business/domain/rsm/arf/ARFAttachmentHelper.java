/*
 * Reads attachment rows of the tstpm_arfattachment entity, either by the arf resume they belong to
 * or through an application file's linked arf resume. The class extends HRBaseServiceHelper bound
 * to that entity, and getInstance returns one lazily created instance held in a nested holder
 * class.
 */
package kd.tsc.tstpm.business.domain.rsm.arf;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tstpm.business.domain.rsm.common.mservice.AppFileMService;

public class ARFAttachmentHelper extends HRBaseServiceHelper {
    public ARFAttachmentHelper(String entityName) {
        super(entityName);
    }

    public static ARFAttachmentHelper getInstance() {
        return Instance.INSTANCE;
    }

    private static class Instance {
        private static final ARFAttachmentHelper INSTANCE = new ARFAttachmentHelper("tstpm_arfattachment");
    }

    /**
     * 根据投递附件id获取arf附件数据
     *
     * @param appfileId 投递附件id
     * @return tstpm_arfattachment数据
     */
    public DynamicObject[] getArfAttachmentInfoByAppfileId(Long appfileId) {

        DynamicObject appfile = AppFileMService.queryAppfileById(appfileId, "id,arfrsm");
        // Returns null rather than an empty array when the application file is missing or has no
        // linked arf resume, so callers must check for null.
        if (Objects.isNull(appfile) || Objects.isNull(appfile.getDynamicObject("arfrsm"))) {
            return null;
        }
        Long arfRsmId = appfile.getDynamicObject("arfrsm").getLong("id");
        return getArfAttachmentInfoByArfRsmId(arfRsmId);
    }

    /**
     * 根据arf简历id查询arf简历附件信息
     *
     * @param arfRsmId arf简历id
     */
    public DynamicObject[] getArfAttachmentInfoByArfRsmId(Long arfRsmId) {

        // Matches attachments whose rsm field equals the arf resume id and reads only the listed
        // fields.
        return this.query(
                "id,attachmentname,ffileid,stagetype,attachmentsize,customfilename",
                new QFilter("rsm", "=", arfRsmId).toArray());
    }
}
