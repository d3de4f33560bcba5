// Stand-in for the host platform's coding rules: numbers each entity in sequence; numbers given back are reused first.
package kd.bos.servicehelper.coderule;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {
    private static final Map<String, Integer> LAST = new HashMap<>();
    private static final Map<String, TreeSet<String>> RECYCLED = new HashMap<>();
    private static final Map<String, Set<String>> ISSUED = new HashMap<>();

    /**
     * The next number of the entity: the lowest number given back, else the next in its sequence
     * (six digits: "000001", "000002", ...). One sequence per entity, whatever the object and org.
     */
    public static synchronized String getNumber(String entityNumber, DynamicObject dataEntity, String orgId) {
        TreeSet<String> recycled = RECYCLED.computeIfAbsent(entityNumber, key -> new TreeSet<>());
        String number = recycled.pollFirst();
        if (number == null) {
            int next = LAST.merge(entityNumber, 1, Integer::sum);
            number = String.format("%06d", next);
        }
        ISSUED.computeIfAbsent(entityNumber, key -> new HashSet<>()).add(number);
        return number;
    }

    /** Gives a number of the entity back for reuse; false when it was not handed out (or is back already). */
    public static synchronized boolean recycleNumber(String entityNumber, DynamicObject dataEntity, String orgId, String number) {
        Set<String> issued = ISSUED.get(entityNumber);
        if (issued == null || !issued.remove(number)) {
            return false;
        }
        RECYCLED.computeIfAbsent(entityNumber, key -> new TreeSet<>()).add(number);
        return true;
    }
}
