/*
 * Helpers for the resume sub-record API, mainly work experience: splitting incoming maps into new
 * and existing records and filling them, building the comma-separated field name list of an open
 * API configuration, and building the rsm filter that selects a resume's sub-records.
 * saveAndModifyRsmExpSortHandle drives loopHandleMap, which copies known fields and parses the
 * columns named in timeColumnList as dates; timeColumnList supplies the startdate and endingdate
 * pair.
 */
package kd.tsc.tstpm.business.domain.rsm.api.helper;

import com.google.common.base.Joiner;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsrbs.business.domain.base.BaseHelper;
import kd.tsc.tsrbs.common.exception.TSCBizException;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description 城市人才库_工作经历API
 *
 */
public class RsmExpApiHelper {

    private final static Log LOGGER = LogFactory.getLog(RsmExpApiHelper.class);

    /**
     * Entity number of the open API configuration read by queryConfigSelectFields.
     */
    public static final String PAGE_API_SERVICE = "open_apiservice_new";

    private static final String RESPONSE_ENTITY = "respentryentity";

    private static final String RESPONSE_NAME = "respparamname";

    private static final String KEY_RSM = "rsm";

    private RsmExpApiHelper(){
        throw new IllegalStateException("Utility class");
    }

    /**
     * Returns new objects on the left and loaded existing objects on the right, both filled from
     * their maps; nothing is written here, so the caller persists both sides. Example: maps with
     * ids 0 and 7 give one new object and loaded record 7.
     */
    public static Pair<DynamicObjectCollection, DynamicObject[]> saveAndModifyRsmExpSortHandle(List<Map<String, Object>> dataList,
                                                                                               List<String> timeColumnList, String pageNumber) {
        LOGGER.info("saveAndModifyRsmExpSortHandle : timeColumnList:{},pageNumber:{}",timeColumnList,pageNumber);
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(pageNumber);
        List<Long> expIdLists = new ArrayList<>(dataList.size());
        DynamicObjectCollection saveDynCollection = new DynamicObjectCollection();
        Map<Long, Map<String, Object>> updateMap = new HashMap<>(dataList.size());
        for (Map<String, Object> params : dataList) {
            Long expID = (Long) params.get("id");
            // A missing or 0 id marks a new record, created as an empty object of the pageNumber
            // entity.
            if (expID == null || expID == 0L) {
                DynamicObject dynamicObject = BaseHelper.createDynamicObject(pageNumber);
                loopHandleMap(timeColumnList, params, dynamicObject);
                saveDynCollection.add(dynamicObject);
            } else {
                expIdLists.add(expID);
                // If two maps share an id, the later map wins, while the id is listed twice for
                // loading.
                updateMap.put(expID, params);
            }
        }
        // When every map is new, the right side of the result is this empty array.
        DynamicObject[] updateExp = new DynamicObject[expIdLists.size()];
        if (!expIdLists.isEmpty()) {
            updateExp = hrBaseServiceHelper.loadDynamicObjectArray(expIdLists.toArray());
            for (DynamicObject updateDynObj : updateExp) {
                // Matches each loaded object back to its own input map by id.
                Map<String,Object> updateParams = updateMap.get(updateDynObj.getLong("id"));
                loopHandleMap(timeColumnList, updateParams, updateDynObj);
            }
        }
        return Pair.of(saveDynCollection, updateExp);
    }

    /**
     * Only keys that are properties of the entity are copied, and time columns are parsed from
     * their text with HRDateTimeUtils.parseDate. A parse failure stops the loop and is rethrown as
     * TSCBizException, leaving any fields already set on the object.
     */
    private static void loopHandleMap(List<String> timeColumnList, Map<String, Object> params, DynamicObject dy) {
        LOGGER.info("saveAndModifyRsmExpSortHandle timeColumnList:{}",timeColumnList);
        DataEntityPropertyCollection dpc = dy.getDataEntityType().getProperties();
        Set<String> allFields = dpc.stream().map(IMetadata::getName).collect(Collectors.toSet());
        try{
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                if (allFields.contains(key)) {
                    Object value = entry.getValue();
                    if(timeColumnList != null && timeColumnList.contains(entry.getKey())){
                        value = HRDateTimeUtils.parseDate(String.valueOf(value));
                    }
                    dy.set(key, value);
                }
            }
        }catch (ParseException pe){
            LOGGER.info("日期转换异常！", pe);
            throw new TSCBizException(pe);
        }
    }

    /**
     * @Description 多语言返回结果：所查询字段的中文名称
     *
     * @return 字符串拼接
     */
    public static String queryConfigSelectFields(String number) {
        HRBaseServiceHelper apiService = new HRBaseServiceHelper(PAGE_API_SERVICE);
        QFilter filter = new QFilter("number", "=", number);

        // Loads the configuration whose number matches, then joins the respparamname of each
        // response entry with commas, so entries name and age give name,age.
        DynamicObject openApiDy = apiService.loadDynamicObject(filter);
        DynamicObjectCollection resCollection = openApiDy.getDynamicObjectCollection(RESPONSE_ENTITY);
        List<String> nameList =
                resCollection.stream().map(dy -> dy.getString(RESPONSE_NAME)).collect(Collectors.toList());
        return Joiner.on(",").join(nameList);
    }

    public static List<QFilter> getRsmSubInfoQFilter(Map<String, Object> params){
        List<QFilter> qFilters = new ArrayList<>(1);
        // The id may be a Long or numeric text because it is parsed from toString; non-numeric
        // text throws NumberFormatException.
        QFilter qFilter =new QFilter("rsm", "=", Long.parseLong(params.get("id").toString()));
        qFilters.add(qFilter);
        return qFilters;
    }

    public static List<String> timeColumnList(){
        // Fixed-size list, so callers cannot add or remove columns.
        return  Arrays.asList("startdate", "endingdate");
    }
}
