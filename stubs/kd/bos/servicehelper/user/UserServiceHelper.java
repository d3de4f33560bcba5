// Stand-in for the host platform's user service: reads users (bos_user) from the store.
package kd.bos.servicehelper.user;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.DataStore;
import kd.bos.orm.query.QFilter;

public class UserServiceHelper {
    private static final String[] FIELDS = {"id", "name", "number", "email", "phone"};

    /** The id of the user's main org (bos_user.mainorg), 0 when the user or the org is unknown. */
    public static long getUserMainOrgId(long userId) {
        DynamicObject user = DataStore.get().load("bos_user", userId);
        return user == null ? 0L : user.getLong("mainorg_id");
    }

    /** id, name, number, email and phone of each user found, in the order stored. */
    public static List<Map<String, Object>> get(List<Long> userIds) {
        List<Map<String, Object>> users = new ArrayList<>();
        for (DynamicObject user : DataStore.get().find("bos_user", new QFilter[]{new QFilter("id", "in", userIds)})) {
            users.add(info(user));
        }
        return users;
    }

    /** id, name, number, email and phone of the user; empty when the user is unknown. */
    public static Map<String, Object> getUserInfoByID(long userId) {
        DynamicObject user = DataStore.get().load("bos_user", userId);
        return user == null ? new LinkedHashMap<>() : info(user);
    }

    private static Map<String, Object> info(DynamicObject user) {
        Map<String, Object> info = new LinkedHashMap<>();
        for (String field : FIELDS) {
            info.put(field, user.get(field));
        }
        return info;
    }
}
