/*
 * Shared steps for writing resume data into DynamicObjects: loading the existing records named by
 * a list of maps, copying map values onto an object's known fields with birthday parsed as a date,
 * and stamping creator and modifier audit fields. The class holds no state besides a fixed set of
 * date keys and cannot be instantiated.
 */
package kd.tsc.tstpm.business.domain.rsm.api.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.web.util.DateUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * @Description 城市人才库、招聘云简历公共操作类
 *
 */
public class ResumeCommonHelper {

    /**
     * Keys whose values tranValue parses from yyyy-MM-dd text instead of copying them as they are.
     */
    private  static  final Set<String> DATESET =  Sets.newHashSet();

    static {
        DATESET.add("birthday");
    }

    private ResumeCommonHelper(){
        throw new IllegalStateException("Utility class");
    }

    /**
     * 装载最新的修改MAP
     *
     *
     * @param list
     * @param primaryKey
     * @param serviceHelper
     * @return
     */
    public static Map<Long, DynamicObject> getEditMap(List<Map<String, Object>> list,
                                                String primaryKey, HRBaseServiceHelper serviceHelper) {
        List<Long> idList = Lists.newArrayListWithCapacity(list.size());
        for (Map<String, Object> map : list) {
            Long id = (Long) map.get(primaryKey);
            // Missing or 0 ids mark new records and are skipped, so maps with ids 5, 0 and null
            // load only record 5; a non-Long value under the key fails the cast above.
            if (id != null && id != 0L) {
                idList.add(id);
            }
        }
        Long[] idArr = new Long[idList.size()];
        idList.toArray(idArr);
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(idArr);
        Map<Long, DynamicObject> resultMap = Maps.newHashMapWithExpectedSize(list.size());
        for (DynamicObject dy : dynamicObjects) {
            // Keyed by the loaded object's own id, so a caller can find each input map's record by
            // its id.
            resultMap.put(dy.getLong("id"), dy);
        }
        return resultMap;
    }

    /**
     * @Description 将数据转换为DynamicObject并做部分处理
     */
    public static void tranValue(Map<String, Object> map, DynamicObject dy) {
        DataEntityPropertyCollection dpc = dy.getDataEntityType().getProperties();
        // Map keys that are not properties of the object's entity type are skipped.
        Set<String> allFields = dpc.stream().map(IMetadata::getName).collect(Collectors.toSet());

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            if (allFields.contains(key)) {
                if (DATESET.contains(key)){
                    // The value is turned into text and read with the pattern yyyy-MM-dd, for
                    // example 1990-05-20.
                    Date date = DateUtil.str2Date(String.valueOf(entry.getValue()),"yyyy-MM-dd");
                    dy.set(key, date);
                }else{
                    dy.set(key, entry.getValue());
                }
            }
        }

    }

    /**
     * 设置公共的变量
     *
     * @param dy
     * @param isCreate
     */
    public static void setCommonVal(DynamicObject dy,boolean isCreate) {
        // One timestamp serves both steps, so on create the create and modify times are equal; the
        // creator fields are set only when isCreate is true.
        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());

        if (isCreate){
            dy.set("createtime", now);
            dy.set("creator", TSCRequestContext.getUserId());
        }
        dy.set("modifytime", now);
        dy.set("modifier", TSCRequestContext.getUserId());
    }
}
