/*
 * Writes one bos_attachment row that records an uploaded file and links it to a form and business
 * key, through a shared instance created on first use. saveAttachmentInfo fills a fresh empty
 * object with a generated id, the business link, timestamps, file name and extension, size,
 * creator, panel, source and description, then stores it with saveOne.
 */
package kd.tsc.tstpm.business.domain.rsm.common.service;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * bos_attachment附件表服务类，用于保存附件表数据
 */
public class BosAttachmentService extends HRBaseServiceHelper {

    /**
     * The constructor is public, so other entity names are possible, but getInstance is always
     * bound to bos_attachment.
     */
    public BosAttachmentService(String entityName) {
        super(entityName);
    }

    //单例模式
    public static BosAttachmentService getInstance() {
        // The nested holder class is initialized by the JVM on the first call here, which gives
        // lazy, thread-safe creation of the single instance.
        return Instance.HELPER;
    }

    private static class Instance {
        private static final BosAttachmentService HELPER = new BosAttachmentService("bos_attachment");
    }

    // 保存上传附件
    public void saveAttachmentInfo(String path, String formId, Long businessKey, String fileNameWithExt, String fileSize, String attachmentpanel, Integer stageType, String fdescription) {
        // 空动态对象通过generateEmptyDynamicObject方法获取
        DynamicObject attachment = generateEmptyDynamicObject();
        // The same generated id serves as the primary key and, as a string, as FNUMBER.
        long longId = ID.genLongId();
        attachment.set("id", longId);
        attachment.set("FNUMBER", String.valueOf(longId));
        attachment.set("FBillType", formId);
        // 上传附件业务编码，附件表字段是varchar类型
        attachment.set("FInterID", String.valueOf(businessKey));
        // 修改上传时间
        attachment.set("FModifyTime", new Date());
        // 创建时间
        attachment.set("fcreatetime", new Date());
        attachment.set("FaliasFileName", fileNameWithExt);
        attachment.set("FAttachmentName", fileNameWithExt);
        // 扩展名
        attachment.set("FExtName", fileNameWithExt.substring(fileNameWithExt.lastIndexOf('.') + 1));
        attachment.set("FATTACHMENTSIZE", fileSize);
        // 创建人
        attachment.set("FCREATEMEN", TSCRequestContext.getUserId());
        // 附件面板标识
        attachment.set("fattachmentpanel", attachmentpanel);
        // 描述
        attachment.set("fdescription", fileNameWithExt);
        attachment.set("FFileId", path);
        // The stage type is stored in the "filesource" field.
        attachment.set("filesource", stageType);
        // This second write replaces the file name set into fdescription above, so the stored
        // description is the fdescription argument.
        attachment.set("fdescription", fdescription);
        // 保存
        saveOne(attachment);
    }
}
