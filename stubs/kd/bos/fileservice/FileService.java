// Stand-in for the host platform's file service: file contents kept in memory by url.
package kd.bos.fileservice;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.common.io.ByteStreams;

public class FileService {
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    FileService() {
    }

    /** Stores the stream's content under the url (replacing what was there) and returns the url. */
    public String upload(String url, InputStream in) {
        try {
            files.put(url, ByteStreams.toByteArray(in));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return url;
    }

    /** The content of the file at the url. */
    public InputStream getInputStream(String url) {
        byte[] content = files.get(url);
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
