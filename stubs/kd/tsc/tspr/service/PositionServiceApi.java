// Replaces the remote "positionServiceApi" of the product's app tspr: positions and the current user's permission on them, on the store.
package kd.tsc.tspr.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Positions live in tspr_position. A user may work with a position when he is a super user or holds the
 * permission item "view" of tspr_position (app tspr) in the position's admin org.
 */
public class PositionServiceApi {
    static final String POSITION = "tspr_position";
    static final String PERM_ITEM_VIEW = "view";

    private final HRBaseServiceHelper positionHelper = new HRBaseServiceHelper(POSITION);

    public void updateCandidateNumByPositionId(Long positionId, Long candidateNum) {
        DynamicObject position = positionHelper.loadSingle(positionId);
        if (position == null) {
            throw new IllegalArgumentException("no position " + positionId);
        }
        position.set("candidatenum", candidateNum);
        positionHelper.updateOne(position);
    }

    public Boolean hasPositionPerm(Long positionId) {
        long userId = RequestContext.get().getCurrUserId();
        if (PermissionServiceHelper.isSuperUser(userId)) {
            return true;
        }
        DynamicObject position = positionHelper.loadSingle(positionId);
        return position != null && hasPerm(userId, position);
    }

    public List<Long> getHashPermPositionIds() {
        long userId = RequestContext.get().getCurrUserId();
        boolean superUser = PermissionServiceHelper.isSuperUser(userId);
        List<Long> ids = new ArrayList<>();
        for (DynamicObject position : positionHelper.query(new QFilter[0])) {
            if (superUser || hasPerm(userId, position)) {
                ids.add(position.getLong("id"));
            }
        }
        return ids;
    }

    private static boolean hasPerm(long userId, DynamicObject position) {
        String appId = AppMetadataCache.getAppInfo("tspr").getId();
        return PermissionServiceHelper.checkPermission(userId, position.getLong("adminorg_id"), appId, POSITION, PERM_ITEM_VIEW) == 1;
    }

    public DynamicObject queryOneByPositionId(Long positionId) {
        return positionHelper.loadSingle(positionId);
    }

    /**
     * The positions found by the search fields of a list: each map holds "fieldName" (a field of
     * tspr_position, or a list of them) and "value" (a text, or a list of them). A position is found when,
     * for every map, one of the fields contains one of the values.
     */
    public DynamicObject[] getPositionDts(List<Map<String, Object>> searchFieldsList) {
        List<QFilter> filters = new ArrayList<>();
        for (Map<String, Object> searchField : searchFieldsList) {
            QFilter filter = null;
            for (Object fieldName : asList(searchField.get("fieldName"))) {
                for (Object value : asList(searchField.get("value"))) {
                    QFilter one = new QFilter(fieldName.toString(), "like", "%" + value + "%");
                    if (filter == null) {
                        filter = one;
                    } else {
                        filter.or(one);
                    }
                }
            }
            if (filter != null) {
                filters.add(filter);
            }
        }
        return positionHelper.query(filters.toArray(new QFilter[0]));
    }

    private static Collection<?> asList(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        return value == null ? Collections.emptyList() : Collections.singletonList(value);
    }
}
