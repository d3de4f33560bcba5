package kd.tsc.tsrbd.common.constants.label;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;

/**
 * 打标对象类型 -> 保存打标关系的实体
 */
public class LabelObjTypeMapperConstants {

    public static final Map<Long, String> tagObjTypeMap;

    static {
        Map<Long, String> map = new HashMap<>(4);
        map.put(LabelTagObjTypeEnum.OUT_STDRSM.getId(), "tstpm_stdrsmlabel");
        map.put(LabelTagObjTypeEnum.OUT_RESUME.getId(), "tstpm_rsmlabel");
        map.put(LabelTagObjTypeEnum.APPFILE.getId(), "tspr_appfilelabel");
        tagObjTypeMap = Collections.unmodifiableMap(map);
    }

    private LabelObjTypeMapperConstants() {
    }
}
