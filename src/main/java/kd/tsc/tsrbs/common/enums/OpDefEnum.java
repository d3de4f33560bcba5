/*
 * Lists the operation codes written to operation records, one fixed code string per constant,
 * returned by getCode. The enum does not implement CommonEnum and has no display value, so
 * EnumUtils.getEnumByCode cannot look it up; callers compare getCode() themselves.
 */
package kd.tsc.tsrbs.common.enums;

/**
 * 操作记录的操作定义：编码即操作记录中的操作编码（opnumber）。
 */
public enum OpDefEnum {

    /** 加入黑名单 */
    JOIN_BLACKLIST("joinBlacklist"),
    /** 移除黑名单 */
    REMOVE_BLACKLIST("removeBlacklist"),
    /** 删除标准简历 */
    DELETE_STDRSM("deleteStdRsm"),
    /** 从简历回收站恢复 */
    RECOVERY_STDRSM("recoveryStdRsm"),
    /** 合并候选人 */
    MERGE_CANDIDATES("mergeCandidates"),
    /** 取消疑似 */
    CANCEL_SUSPECTED("cancelSuspected"),
    /** 候选人主动投递 */
    ACTIVE_DELIVER("activeDeliver"),
    /** 推荐 */
    RECOMMEND("recommend"),
    /** 手动新增 */
    HANDLER_SAVE("handlerSave"),
    /** 更新标准简历 */
    STD_RSM_UPDATE("stdRsmUpdate"),
    /** 更新应聘信息 */
    APP_FILE_UPDATE("appFileUpdate"),
    /** 设置显示版本 */
    SET_DISPLAY_VERSION("setDisplayVersion"),
    /** 储备到人才库 */
    RESERVE_TO_STDRSM("reserveToStdRsm"),
    /** 转移人才库 */
    TRANSFER_POOL("transferPool"),
    /** 推荐到职位 */
    RECOMMEND_TO_POSITION("recommendToPosition"),
    /** 候选人通过邀请更新简历 */
    INTVI_UPDATE_RSM("intviUpdateRsm"),
    /** 创建标准简历 */
    FOUND_STDRSM("foundStdRsm"),
    /** 标准简历被更新 */
    UPDATE_STDRSM("updateStdRsm"),
    /** 通知人才 */
    SEND_NOTICE("sendNotice"),
    /** 邀请更新简历 */
    INVITE_UPDATE_RESUME("inviteUpdateResume"),
    /** 邀请投递简历 */
    INVITE_SEND_RESUME("inviteSendResume"),
    /** 分享候选人 */
    SHARE_CANDIDATES("shareCandidates");

    /**
     * Stored as the record's operation code, so changing a string here stops it matching records
     * already saved with the old code.
     */
    private final String code;

    OpDefEnum(String code) {
        this.code = code;
    }

    /**
     * Returns the code as written, for example JOIN_BLACKLIST gives "joinBlacklist".
     */
    public String getCode() {
        return code;
    }
}
