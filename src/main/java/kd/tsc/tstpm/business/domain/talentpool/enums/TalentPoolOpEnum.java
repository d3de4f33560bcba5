package kd.tsc.tstpm.business.domain.talentpool.enums;

/**
 * 人才库操作类型，用于从工厂中取对应的服务
 */
public enum TalentPoolOpEnum {

    /**
     * 储备到人才库
     */
    RESERVE
}
