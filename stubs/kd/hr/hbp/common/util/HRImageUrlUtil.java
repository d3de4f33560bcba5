// Stand-in for the HR platform's image url helper: a stored image path made into a full url.
package kd.hr.hbp.common.util;

import kd.bos.context.RequestContext;

public final class HRImageUrlUtil {
    private HRImageUrlUtil() {
    }

    /** A full url stays as it is; a stored path is put under the client's context path. */
    public static String getImageFullUrl(String url) {
        if (url == null || url.isEmpty() || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String base = RequestContext.get().getClientFullContextPath();
        if (base.endsWith("/") && url.startsWith("/")) {
            return base + url.substring(1);
        }
        return base.endsWith("/") || url.startsWith("/") ? base + url : base + "/" + url;
    }
}
