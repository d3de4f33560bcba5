/*
 * Gives the two ways a resume assignment rule matches: code "1" for the email subject and code "2"
 * for the attachment name.
 */
package kd.tsc.tsrbs.common.enums.rsm;

import kd.bos.dataentity.resource.ResManager;
import kd.tsc.tsrbs.common.enums.CommonEnum;

/**
 * 简历分配规则的分配方式：按邮件主题或按附件名称中的职位（和城市）分配。
 */
public enum RsmAssignTypeEnum implements CommonEnum {

    /**
     * The display text is loaded through ResManager when the enum class is initialized and then
     * stays fixed for the constant.
     */
    EMAIL("1", ResManager.loadKDString("邮件主题", "RsmAssignTypeEnum_0", "tsc-tsrbs-common")),
    Attachment("2", ResManager.loadKDString("附件名称", "RsmAssignTypeEnum_1", "tsc-tsrbs-common"));

    private final String code;
    private final String value;

    RsmAssignTypeEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }

    /**
     * Because the enum implements CommonEnum, EnumUtils.getEnumByCode("2",
     * RsmAssignTypeEnum.class) returns Attachment.
     */
    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getValue() {
        return value;
    }
}
