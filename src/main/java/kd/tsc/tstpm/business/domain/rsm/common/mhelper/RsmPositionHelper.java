/*
 * Reads position records of entity "tspr_position" by id or by a list of ids, and counts the
 * application files that point at a single position.
 */
package kd.tsc.tstpm.business.domain.rsm.common.mhelper;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class RsmPositionHelper {
    private static final HRBaseServiceHelper POSITIONDAO = new HRBaseServiceHelper("tspr_position");

    private RsmPositionHelper() {
        throw new IllegalStateException("Utility class");
    }

    public static DynamicObject[] getPositionObjByPositionIds(List<Long> positionIds) {
        // The ids are passed straight through as primary keys; a null list throws
        // NullPointerException on toArray.
        return POSITIONDAO.loadDynamicObjectArray(positionIds.toArray());
    }

    public static DynamicObject queryOneById(Long positionId) {
        // A null or zero id returns null without querying.
        if (null != positionId && positionId != 0) {
            return POSITIONDAO.queryOne(positionId);
        }
        return null;
    }

    public static DynamicObject[] findPositions(List<Long> ids, String prop) {
        QFilter qFilter = new QFilter("id", QCP.in, ids);
        return POSITIONDAO.query(prop, qFilter.toArray());
    }

    public static Long getCountBySinglePositionId(Long positionId) {
        if (positionId == null) {
            return 0L;
        }
        Long result = 0L;
        HRBaseServiceHelper dbServiceAppFile = new HRBaseServiceHelper("tspr_appfile");
        // Application files are filtered to this one position id, then grouped by position.id and
        // counted. With one id there is at most one group, so the loop sets result once; no
        // matches leave 0. Both DataSets are closed by try-with-resources.
        try (DataSet dataSet = dbServiceAppFile.queryDataSet("getCountBySinglePositionId_0", "position.id",
                new QFilter("position.id", QCP.equals, positionId).toArray());
             DataSet groupSet = dataSet.groupBy(new String[]{"position.id"}).count().finish()) {
            for (Row row : groupSet) {
                result = row.getLong("count");
            }
        }
        return result;
    }
}
