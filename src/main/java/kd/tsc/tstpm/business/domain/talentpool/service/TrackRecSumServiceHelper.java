/*
 * Removes duplicate ids while keeping the order in which they first appear, so [3,1,3,2] becomes
 * [3,1,2], returned as a new list.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 跟踪记录汇总帮助类
 */
public class TrackRecSumServiceHelper {

    private TrackRecSumServiceHelper() {
    }

    /**
     * 去除重复id，保留首次出现的顺序
     *
     * @param ids id集合
     * @return 去重后的新集合
     */
    public static List<Long> removeDuplicate(List<Long> ids) {
        return new ArrayList<>(new LinkedHashSet<>(ids));
    }
}
