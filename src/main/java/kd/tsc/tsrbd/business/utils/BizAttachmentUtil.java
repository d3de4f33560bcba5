/*
 * Builds plain map descriptions of uploaded files and turns them into bos_attachment rows tied to
 * a bill by entity number, bill id and attachment panel key. uploadAttachments reads url, name,
 * size and description from each map. It takes the bill type from its own argument and the times
 * from the current clock.
 */
package kd.tsc.tsrbd.business.utils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 业务附件：描述已上传的文件，并挂到单据的附件面板（bos_attachment）上
 */
public class BizAttachmentUtil {

    private BizAttachmentUtil() {
    }

    /**
     * 附件描述：entityNum 单据实体、url 文件地址、name 文件名、size 大小、description 描述、createdate 上传时间
     */
    public static Map<String, Object> buildAttachment(String entityNum, String url, String name, long size, String description) {
        Map<String, Object> attachment = new HashMap<>(8);
        attachment.put("entityNum", entityNum);
        attachment.put("url", url);
        attachment.put("name", name);
        attachment.put("size", size);
        attachment.put("description", description);
        // Stored as epoch milliseconds taken at build time, not as a Date.
        attachment.put("createdate", new Date().getTime());
        return attachment;
    }

    /**
     * 把附件挂到单据的附件面板上，没有文件地址的附件不挂
     *
     * @param entityNum   单据实体
     * @param pkId        单据id
     * @param attachKey   附件面板标识
     * @param attachments buildAttachment 生成的附件描述
     */
    public static void uploadAttachments(String entityNum, long pkId, String attachKey, List<Map<String, Object>> attachments) {
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("bos_attachment");
        for (Map<String, Object> attachment : attachments) {
            String url = (String) attachment.get("url");
            // Rows without a url are skipped silently, so fewer rows can be saved than maps were
            // passed.
            if (HRStringUtils.isEmpty(url)) {
                continue;
            }
            String name = (String) attachment.get("name");
            // The extension comes from the url path after any query string is dropped. For
            // example, a url ending in /report.pdf?x=1 gives pdf, so the name report is saved as
            // report.pdf, while report.pdf stays unchanged.
            String extName = getExtName(url);
            if (HRStringUtils.isNotEmpty(extName) && name != null && !name.endsWith("." + extName)) {
                name = name + "." + extName;
            }
            // Modify time and create time share one timestamp per row.
            Date now = new Date();
            DynamicObject row = helper.generateEmptyDynamicObject();
            // A fresh long id is generated for each row and is reused, as text, for FNUMBER.
            long id = ID.genLongId();
            row.set("id", id);
            row.set("FNUMBER", String.valueOf(id));
            row.set("FBillType", entityNum);
            row.set("FInterID", String.valueOf(pkId));
            row.set("FModifyTime", now);
            row.set("fcreatetime", now);
            row.set("FaliasFileName", name);
            row.set("FAttachmentName", name);
            row.set("FExtName", extName);
            // Size is stored as text, and a missing size key gives the text null.
            row.set("FATTACHMENTSIZE", String.valueOf(attachment.get("size")));
            row.set("FCREATEMEN", TSCRequestContext.getUserId());
            row.set("fattachmentpanel", attachKey);
            row.set("fdescription", attachment.get("description"));
            // The file id column holds the url itself.
            row.set("FFileId", url);
            helper.saveOne(row);
        }
    }

    private static String getExtName(String url) {
        String path = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
        // Takes the text after the last slash. A name with no dot has no extension, and a name
        // ending in a dot gives an empty extension, which skips renaming.
        String fileName = path.substring(path.lastIndexOf('/') + 1);
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }
}
