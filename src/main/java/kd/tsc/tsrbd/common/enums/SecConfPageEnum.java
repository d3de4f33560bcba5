/*
 * Links a page identifier to the page id used in the security-level configuration, and
 * getPkIdByName scans the constants in declaration order and returns the first match.
 */
package kd.tsc.tsrbd.common.enums;

/**
 * 密级控制的页面（页面标识 -> 密级配置中的页面id）
 */
public enum SecConfPageEnum {

    /**
     * 人才库
     */
    TALENT_POOL_MGT("tstpm_talentpoolmgt", 1020L);

    private final String pageName;

    private final Long pkId;

    SecConfPageEnum(String pageName, Long pkId) {
        this.pageName = pageName;
        this.pkId = pkId;
    }

    /**
     * 页面标识对应的页面id，未配置密级的页面返回 null
     */
    public static Long getPkIdByName(String pageName) {
        for (SecConfPageEnum page : values()) {
            // Calling equals on the constant's own name means a null argument matches nothing and
            // gives null instead of failing.
            if (page.pageName.equals(pageName)) {
                return page.pkId;
            }
        }
        return null;
    }
}
