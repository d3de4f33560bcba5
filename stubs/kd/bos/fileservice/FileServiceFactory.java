// Stand-in for the host platform's file service factory: one in-memory attachment store.
package kd.bos.fileservice;

public final class FileServiceFactory {
    private static final FileService ATTACHMENTS = new FileService();

    private FileServiceFactory() {
    }

    public static FileService getAttachmentFileService() {
        return ATTACHMENTS;
    }
}
