package kd.tsc.tstpm.business.domain.rsm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;

import org.apache.commons.lang3.tuple.Pair;

public class SpecialValueConvertHelper {

    /**
     * @param formId 基础信息页面的formid
     * @param sourceFormId 专属页面的formid
     */
    public static void convert(String formId, String sourceFormId){

    }


    /**
     * 处理其他文本,如果选择的不是其他，将其文本字段置为空。
     * @param specialMapping 特殊映射  （基础信息中的其他id属性，其他特殊页面中的其他文本属性）
     * @param otherId 其他的id
     * @param entity 基础信息的实体
     */
    public static DynamicObject afterHandleOtherTxt(Pair<String,String> specialMapping,Long otherId, DynamicObject entity){

        // The Long is unboxed for this comparison, so a null otherId throws an exception.
        if(entity.getLong(specialMapping.getKey()) !=otherId){
            // The text is cleared whenever the chosen id is not the other id. The same entity is
            // changed in place and returned.
            entity.set(specialMapping.getValue(),null);
        }

        return entity;
    }
}
