/*
 * Classifies how a resume was created or updated, and each constant carries the
 * operation-definition code it is recorded under. Several constants share one code, so callers
 * that compare getOpDefEnum() treat EMAIL and INVITE alike, REFEREE and INTERPOLATE alike, and
 * FROM, ANALYSIS and UPLOAD alike.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord;

import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * 简历更新类型
 *
 *
 */
public enum ResumeTypeEnum {
    /**
     * 1、通过邮箱新建简历
     */
    EMAIL(OpDefEnum.ACTIVE_DELIVER),
    /**
     * 2、通过系统内部邀请更新简历
     */
    INVITE(OpDefEnum.ACTIVE_DELIVER),
    /**
     * 3、通过内推更新简历,更新标准简历时
     * 4、通过订阅补全简历时
     */
    REFEREE(OpDefEnum.RECOMMEND),
    INTERPOLATE(OpDefEnum.RECOMMEND),
    /**
     * 5、创建标准简历
     * 6、超聘解析创建
     * 7、手动上传附件创建
     */
    FROM(OpDefEnum.HANDLER_SAVE),
    ANALYSIS(OpDefEnum.HANDLER_SAVE),
    UPLOAD(OpDefEnum.HANDLER_SAVE),

    INVITE_UPDATE(OpDefEnum.INTVI_UPDATE_RSM),

    STD_RSM_UPDATE(OpDefEnum.STD_RSM_UPDATE),
    /**
     * 7、应聘时更新
     */
    APP_FILE_UPDATE(OpDefEnum.APP_FILE_UPDATE);


    private final OpDefEnum opDefEnum;

    ResumeTypeEnum(OpDefEnum opDefEnum){
        this.opDefEnum = opDefEnum;
    }

    public OpDefEnum getOpDefEnum() {
        return opDefEnum;
    }
}
