// Stand-in for the host platform's permission service: answers from grants held in memory, which a caller sets.
package kd.bos.servicehelper.permission;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionServiceHelper {
    private static final Set<Long> SUPER_USERS = ConcurrentHashMap.newKeySet();
    private static final Set<String> GRANTS = ConcurrentHashMap.newKeySet();

    /** Makes the user a super user, who has every permission. */
    public static void setSuperUser(long userId) {
        SUPER_USERS.add(userId);
    }

    /** Grants the user the permission item on the entity in the org. */
    public static void grant(long userId, long orgId, String entityNumber, String permItemId) {
        GRANTS.add(key(userId, orgId, entityNumber, permItemId));
    }

    /** Takes every grant and super user back. */
    public static void clear() {
        SUPER_USERS.clear();
        GRANTS.clear();
    }

    public static boolean isSuperUser(long userId) {
        return SUPER_USERS.contains(userId);
    }

    /**
     * 1 when the user has the permission item on the entity in the org (a super user has all), else 0.
     * Grants are per entity, so the app the entity belongs to is not part of the lookup. A null item
     * asks whether the user has any item on the entity in the org.
     */
    public static int checkPermission(long userId, long orgId, String appId, String entityNumber, String permItemId) {
        if (permItemId == null) {
            String prefix = key(userId, orgId, entityNumber, "");
            return isSuperUser(userId) || GRANTS.stream().anyMatch(grant -> grant.startsWith(prefix)) ? 1 : 0;
        }
        return isSuperUser(userId) || GRANTS.contains(key(userId, orgId, entityNumber, permItemId)) ? 1 : 0;
    }

    private static String key(long userId, long orgId, String entityNumber, String permItemId) {
        return userId + "/" + orgId + "/" + entityNumber + "/" + permItemId;
    }
}
