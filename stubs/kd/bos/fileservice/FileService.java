// Stand-in for the host platform's file service: file contents kept in memory by url.
package kd.bos.fileservice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileService {
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    FileService() {
    }

    /** Stores the stream's content under the url (replacing what was there) and returns the url. */
    public String upload(String url, InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        files.put(url, out.toByteArray());
        return url;
    }

    /** The content of the file at the url. */
    public InputStream getInputStream(String url) {
        byte[] content = url == null ? null : files.get(url);
        if (content == null) {
            throw new IllegalArgumentException("no file at " + url);
        }
        return new ByteArrayInputStream(content);
    }

    /** Removes the file at the url, if there is one. */
    public void delete(String url) {
        if (url != null) {
            files.remove(url);
        }
    }
}
