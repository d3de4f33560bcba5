// Stand-in for the host platform's text resources: the default text, formatted with its arguments ({0}, {1}, ...).
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public final class ResManager {
    private ResManager() {
    }

    public static String loadKDString(String text, String key, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        return MessageFormat.format(text.replace("'", "''"), args);
    }
}
