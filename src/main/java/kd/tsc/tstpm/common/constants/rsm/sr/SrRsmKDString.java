/*
 * Supplies the localized texts of the resume pages, one static method per text. Each method looks
 * its text up by its own key in the tsc-tstpm-common resource project on every call, with the
 * Chinese literal as the default. Because nothing is cached, the result follows the language of
 * the current request. Some results are format strings that callers fill with String.format, and
 * some are section anchor labels.
 */
package kd.tsc.tstpm.common.constants.rsm.sr;

import kd.bos.dataentity.resource.ResManager;

/**
 * 简历相关的多语言文本
 */
public class SrRsmKDString {

    /**
     * Resource project shared by every key below. Keys run from SrRsmKDString_0 to
     * SrRsmKDString_40 in method order, so a new text needs a new, unused key.
     */
    private static final String PROJECT = "tsc-tstpm-common";

    private SrRsmKDString() {
    }

    /**
     * 锚点：基本信息
     */
    public static String baseInfo() {
        // Anchor labels are bare nouns with no punctuation, unlike the message texts, which end in
        // a full stop.
        return ResManager.loadKDString("基本信息", "SrRsmKDString_0", PROJECT, new Object[0]);
    }

    /**
     * 数据变更提示的前缀，后接变更内容
     */
    public static String billIsChange() {
        // The prefix ends in a full-width colon with nothing after it, so the caller appends the
        // changed items directly.
        return ResManager.loadKDString("以下内容已修改：", "SrRsmKDString_1", PROJECT, new Object[0]);
    }

    /**
     * 黑名单详情页标题
     */
    public static String blacklistDetailCaption() {
        return ResManager.loadKDString("黑名单详情", "SrRsmKDString_2", PROJECT, new Object[0]);
    }

    public static String candidateNotExist() {
        return ResManager.loadKDString("候选人不存在。", "SrRsmKDString_3", PROJECT, new Object[0]);
    }

    public static String clickUpImage() {
        return ResManager.loadKDString("点击上传照片", "SrRsmKDString_4", PROJECT, new Object[0]);
    }

    /**
     * 换行以转义文本（两个反斜杠加r、两个反斜杠加n）表示，由调用方替换为换行符
     */
    public static String confirmSaveChange() {
        // If shown without the caller's replacement, the backslash sequences appear literally
        // between the two sentences instead of a line break.
        return ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\\\\r\\\\n若不保存，将丢失这些更改。", "SrRsmKDString_5", PROJECT, new Object[0]);
    }

    public static String coverResumeConfirm() {
        return ResManager.loadKDString("上传的简历将覆盖已填写的内容，是否继续？", "SrRsmKDString_6", PROJECT, new Object[0]);
    }

    public static String dataIsChange() {
        return ResManager.loadKDString("数据已变更，请刷新后重试。", "SrRsmKDString_7", PROJECT, new Object[0]);
    }

    public static String deleteOneDataTip() {
        return ResManager.loadKDString("确定删除该条数据吗？", "SrRsmKDString_8", PROJECT, new Object[0]);
    }

    public static String directQuit() {
        return ResManager.loadKDString("直接退出", "SrRsmKDString_9", PROJECT, new Object[0]);
    }

    public static String editInProcess() {
        return ResManager.loadKDString("应聘档案不在处理中，不能编辑简历。", "SrRsmKDString_10", PROJECT, new Object[0]);
    }

    /**
     * 锚点：教育经历
     */
    public static String eduExp() {
        return ResManager.loadKDString("教育经历", "SrRsmKDString_11", PROJECT, new Object[0]);
    }

    /**
     * 格式串，%s为邮箱
     */
    public static String email() {
        // For example, String.format(email(), value) puts the address after the label; the
        // full-width colon is part of the text.
        return ResManager.loadKDString("邮箱：%s", "SrRsmKDString_12", PROJECT, new Object[0]);
    }

    public static String emailError() {
        return ResManager.loadKDString("邮箱格式不正确。", "SrRsmKDString_13", PROJECT, new Object[0]);
    }

    public static String inviteDeliverDesc() {
        return ResManager.loadKDString("邀请您投递简历，请完善简历信息后提交。", "SrRsmKDString_14", PROJECT, new Object[0]);
    }

    /**
     * 锚点：求职意向
     */
    public static String jobIntentionExp() {
        return ResManager.loadKDString("求职意向", "SrRsmKDString_15", PROJECT, new Object[0]);
    }

    /**
     * 锚点：语言能力
     */
    public static String langAblExp() {
        return ResManager.loadKDString("语言能力", "SrRsmKDString_16", PROJECT, new Object[0]);
    }

    public static String leastCity() {
        return ResManager.loadKDString("请至少选择到市一级。", "SrRsmKDString_17", PROJECT, new Object[0]);
    }

    public static String leastCountry() {
        return ResManager.loadKDString("请至少选择到区县一级。", "SrRsmKDString_18", PROJECT, new Object[0]);
    }

    public static String notHaveAppFileRight() {
        return ResManager.loadKDString("没有应聘档案的查看权限。", "SrRsmKDString_19", PROJECT, new Object[0]);
    }

    public static String notNull() {
        return ResManager.loadKDString("值不能为空。", "SrRsmKDString_20", PROJECT, new Object[0]);
    }

    public static String notRepeatDeliver() {
        return ResManager.loadKDString("您已投递过该职位，不能重复投递。", "SrRsmKDString_21", PROJECT, new Object[0]);
    }

    /**
     * 格式串，%s为手机号码
     */
    public static String phone() {
        // Filled the same way as email(): the caller passes the number as the only format
        // argument.
        return ResManager.loadKDString("手机：%s", "SrRsmKDString_22", PROJECT, new Object[0]);
    }

    public static String phoneError() {
        return ResManager.loadKDString("手机号码格式不正确。", "SrRsmKDString_23", PROJECT, new Object[0]);
    }

    public static String phoneOrEmailMust() {
        return ResManager.loadKDString("手机号码和邮箱至少填写一项。", "SrRsmKDString_24", PROJECT, new Object[0]);
    }

    /**
     * 格式串，%s为未填写的字段名
     */
    public static String pleaseInputAs() {
        // For example, filling it with 姓名 gives "请填写姓名。".
        return ResManager.loadKDString("请填写%s。", "SrRsmKDString_25", PROJECT, new Object[0]);
    }

    public static String pleaseWait() {
        return ResManager.loadKDString("请稍候...", "SrRsmKDString_26", PROJECT, new Object[0]);
    }

    public static String positionClosed() {
        return ResManager.loadKDString("职位已关闭，不能投递。", "SrRsmKDString_27", PROJECT, new Object[0]);
    }

    /**
     * 锚点：项目经历
     */
    public static String prjExp() {
        return ResManager.loadKDString("项目经历", "SrRsmKDString_28", PROJECT, new Object[0]);
    }

    /**
     * 格式串，%s为年龄（数字或文本）
     */
    public static String regAgeYear() {
        // Because %s accepts any object, the age can be passed as a number:
        // String.format(regAgeYear(), 28) gives "28岁".
        return ResManager.loadKDString("%s岁", "SrRsmKDString_29", PROJECT, new Object[0]);
    }

    /**
     * 格式串，%s为工作年限文本
     */
    public static String regWorkYearMonth() {
        // The argument is an already formatted duration text; this method adds only the suffix.
        return ResManager.loadKDString("%s工作经验", "SrRsmKDString_30", PROJECT, new Object[0]);
    }

    public static String resultAnaFail() {
        return ResManager.loadKDString("简历解析失败。", "SrRsmKDString_31", PROJECT, new Object[0]);
    }

    public static String returnUpdate() {
        return ResManager.loadKDString("返回修改", "SrRsmKDString_32", PROJECT, new Object[0]);
    }

    public static String rsmUpdateOnce() {
        return ResManager.loadKDString("简历已提交，不能重复提交。", "SrRsmKDString_33", PROJECT, new Object[0]);
    }

    /**
     * 锚点：自我描述
     */
    public static String selfDesc() {
        return ResManager.loadKDString("自我描述", "SrRsmKDString_34", PROJECT, new Object[0]);
    }

    public static String sendSuccess() {
        return ResManager.loadKDString("发送成功。", "SrRsmKDString_35", PROJECT, new Object[0]);
    }

    public static String submitFailRepeat() {
        return ResManager.loadKDString("提交失败，不能重复投递。", "SrRsmKDString_36", PROJECT, new Object[0]);
    }

    public static String submitSuccess() {
        return ResManager.loadKDString("提交成功。", "SrRsmKDString_37", PROJECT, new Object[0]);
    }

    public static String updateRsm() {
        return ResManager.loadKDString("更新简历", "SrRsmKDString_38", PROJECT, new Object[0]);
    }

    /**
     * 锚点：工作经历
     */
    public static String workExp() {
        return ResManager.loadKDString("工作经历", "SrRsmKDString_39", PROJECT, new Object[0]);
    }

    /**
     * 锚点：亲属关系
     */
    public static String workRelaExp() {
        return ResManager.loadKDString("亲属关系", "SrRsmKDString_40", PROJECT, new Object[0]);
    }
}
