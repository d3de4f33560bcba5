package kd.tsc.tstpm.common.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import kd.bos.fileservice.FileServiceFactory;

/**
 * 附件工具
 */
public class AttachmentUtil {

    private AttachmentUtil() {
    }

    /**
     * 把外部地址（如第三方简历地址）的文件上传到附件服务器，返回附件服务器上的地址
     *
     * @param url      文件地址：带协议的 URL，或本地文件路径
     * @param pkId     所属单据id
     * @param fileName 文件名（含扩展名）
     * @param appId    应用标识
     * @param formId   单据标识
     * @param timeout  读取外部文件的连接和读取超时（毫秒），0 为不限
     * @return 附件服务器上的文件地址
     */
    public static String upLoadFile(String url, long pkId, String fileName, String appId, String formId, int timeout)
            throws IOException {
        URL source = url.contains("://") ? new URL(url) : new File(url).toURI().toURL();
        URLConnection connection = source.openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        String path = "/" + appId + "/" + formId + "/" + pkId + "/" + fileName;
        try (InputStream in = connection.getInputStream()) {
            return FileServiceFactory.getAttachmentFileService().upload(path, in);
        }
    }
}
