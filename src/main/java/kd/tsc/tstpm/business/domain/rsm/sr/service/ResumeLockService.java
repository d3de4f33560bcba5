/*
 * Static, non-instantiable helper for resume locking: getLockKey returns a new empty list for any
 * resume, and lock and unLock each accept a list of keys.
 */
package kd.tsc.tstpm.business.domain.rsm.sr.service;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class ResumeLockService {

    private ResumeLockService() {
    }

    public static List<String> getLockKey(DynamicObject rsm) {
        return Lists.newArrayList();
    }

    public static void lock(List<String> lockKeyList) {
        // no impl
    }

    public static void unLock(List<String> lockKeyList) {
        // no impl
    }
}
