// Stand-in for the host platform's base-data service: which base data an org may use.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    /** Base data of the entity that the org may use: in this stand-in, those the org created (createorg). */
    public static QFilter getBaseDataFilter(String entityNumber, long orgId) {
        return new QFilter("createorg", "=", orgId);
    }
}
