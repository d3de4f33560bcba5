/*
 * Maps the id of a label target type to the entity that stores its label links. Only the
 * OUT_STDRSM type has an entry.
 */
package kd.tsc.tsrbd.common.constants.label;

import java.util.Collections;
import java.util.Map;

import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;

/**
 * 打标对象类型 -> 保存打标关系的实体
 */
public class LabelObjTypeMapperConstants {

    /**
     * singletonMap is immutable, so put throws UnsupportedOperationException, and any other type
     * id gets null.
     */
    public static final Map<Long, String> tagObjTypeMap =
            Collections.singletonMap(LabelTagObjTypeEnum.OUT_STDRSM.getId(), "tstpm_stdrsmlabel");

    private LabelObjTypeMapperConstants() {
    }
}
