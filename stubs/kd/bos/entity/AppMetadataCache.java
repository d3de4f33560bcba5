// Stand-in for the host platform's app metadata: an app by its number, with an id given once per number.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.id.ID;

public class AppMetadataCache {
    private static final Map<String, AppInfo> APPS = new ConcurrentHashMap<>();

    private AppMetadataCache() {
    }

    public static AppInfo getAppInfo(String appNumber) {
        return APPS.computeIfAbsent(appNumber, number -> new AppInfo(String.valueOf(ID.genLongId())));
    }

    /** An app: the id permissions are granted under. */
    public static class AppInfo {
        private final String id;

        AppInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
