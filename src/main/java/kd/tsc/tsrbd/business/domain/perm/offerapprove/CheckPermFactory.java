/*
 * Singleton registry that maps type codes to shared CheckPerm instances, created eagerly when the
 * class loads.
 */
package kd.tsc.tsrbd.business.domain.perm.offerapprove;

import java.util.HashMap;
import java.util.Map;

/**
 * 权限校验工厂："rsm" 人才简历，"arfr" 应聘登记表
 */
public class CheckPermFactory {

    private static final CheckPermFactory INSTANCE = new CheckPermFactory();

    /**
     * Filled only in the constructor and only read afterwards, so the same instances serve every
     * caller.
     */
    private final Map<String, CheckPerm> checkPermMap = new HashMap<>(4);

    private CheckPermFactory() {
        checkPermMap.put("rsm", new RsmCheckPerm());
        checkPermMap.put("arfr", new ARFRCheckPerm());
    }

    public static CheckPermFactory getInstance() {
        return INSTANCE;
    }

    /**
     * 按类型取权限校验，未知类型返回 null
     */
    public CheckPerm getCheckPerm(String type) {
        // Keys are matched exactly, so "RSM" or an unknown code returns null.
        return checkPermMap.get(type);
    }
}
