/*
 * Reads the current user id and organization id from the current RequestContext and returns them
 * as primitive longs.
 */
package kd.tsc.tsrbd.common.utils;

import kd.bos.context.RequestContext;

/**
 * 当前请求上下文的用户与组织
 */
public class TSCRequestContext {

    private TSCRequestContext() {
    }

    public static long getUserId() {
        return RequestContext.get().getCurrUserId();
    }

    public static long getOrgId() {
        return RequestContext.get().getOrgId();
    }
}
