/*
 * Reads application-file records of entity "tspr_appfile" by id, by a list of ids or by resume id
 * held in the field "appres". Every public lookup builds a QFilter and goes through the private
 * query, which fetches only the named properties when a property list is given and loads full
 * objects otherwise. The single-result lookups return the first match or null.
 */
package kd.tsc.tstpm.business.domain.rsm.common.mhelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

public class RsmAppFileHelper {
    /**
     * Obtained from ServiceHelperCache rather than constructed, and shared by all queries here.
     */
    private static final HRBaseServiceHelper APPFILEDAO = ServiceHelperCache.getHrBaseServiceHelper("tspr_appfile");


    private RsmAppFileHelper(){
        throw new IllegalStateException("Utility class");
    }

    public static DynamicObject queryOneById(long id){
        // An empty property list makes query load the full object.
        return queryOneById(id, "");
    }

    public static DynamicObject queryOneById(long id, String queryProp){
        QFilter qFilter = new QFilter("id", QCP.equals, id);
        DynamicObject[] appfiles = RsmAppFileHelper.query(qFilter.toArray(), queryProp);
        // Returns the first match, or null when the query gives null or an empty array.
        if (null != appfiles && appfiles.length > 0){
            return appfiles[0];
        }
        return null;
    }

    public static DynamicObject[] queryByIds(List<Long> ids){
        return queryByIds(ids, "");
    }

    public static DynamicObject[] queryByIds(List<Long> ids, String queryProp){
        QFilter qFilter = new QFilter("id", QCP.in, ids);
        return RsmAppFileHelper.query(qFilter.toArray(), queryProp);
    }

    public  static DynamicObject findAppFileByRsmId(Long rsmId){
        // This fixed projection is the same in both findAppFileByRsmId overloads, so callers get
        // only these fields.
        String queryProp = "id,name,number,isbinddelyrec,phone,email,jobstatus,birthday,highesteduschool,"+
                "highesteducation,appres,deliveryrec,applytime,resacqmthd,recruchnlnm,highestspecialty";
        QFilter qFilter = new QFilter("appres", QCP.equals, rsmId);
        DynamicObject[] appFile=  query(qFilter.toArray(),queryProp);
        return null != appFile && appFile.length>0 ? appFile[0] : null;
    }

    public  static DynamicObject[] findAppFileByRsmId(List<Long> rsmIdList){
        String queryProp = "id,name,number,isbinddelyrec,phone,email,jobstatus,birthday,highesteduschool,"+
                "highesteducation,appres,deliveryrec,applytime,resacqmthd,recruchnlnm,highestspecialty";
        QFilter qFilter = new QFilter("appres", QCP.in, rsmIdList);
        return  query(qFilter.toArray(),queryProp);
    }

    private static DynamicObject[] query(QFilter[] qFilters, String queryProp){
        // A non-empty queryProp selects a projected query; null or empty selects a full load via
        // loadDynamicObjectArray.
        if (HRStringUtils.isNotEmpty(queryProp)){
            return APPFILEDAO.query(queryProp, qFilters);
        }
        return APPFILEDAO.loadDynamicObjectArray(qFilters);
    }


    public static boolean appFileIsInProcess(long appFileId) {
        DynamicObject appFileDy = queryOneById(appFileId, "filestatus");
        if (appFileDy == null) {
            return false;
        }
        // Only the property "filestatus" is read; true only when it equals "A", and a missing
        // record gives false.
        return "A".equals(appFileDy.getString("filestatus"));
    }
}
