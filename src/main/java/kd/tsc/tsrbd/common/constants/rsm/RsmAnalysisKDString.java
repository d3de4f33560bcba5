/*
 * Supplies localized message templates for candidate phone and email checks. Each template is
 * loaded through ResManager under its own key in the tsc-tsrbd-common project, and callers fill in
 * the placeholder, for example with String.format.
 */
package kd.tsc.tsrbd.common.constants.rsm;

import kd.bos.dataentity.resource.ResManager;

/**
 * 简历解析与校验提示。以下格式串的 %s 为候选人姓名。
 */
public class RsmAnalysisKDString {

    private static final String PROJECT = "tsc-tsrbd-common";

    private RsmAnalysisKDString() {
    }

    public static String errorCPhoneEmail() {
        return ResManager.loadKDString("候选人%s的手机号和邮箱格式不正确，请修改后再发送。", "RsmAnalysisKDString_0", PROJECT);
    }

    public static String errorCPhone() {
        return ResManager.loadKDString("候选人%s的手机号格式不正确，请修改后再发送。", "RsmAnalysisKDString_1", PROJECT);
    }

    public static String errorCEmail() {
        return ResManager.loadKDString("候选人%s的邮箱格式不正确，请修改后再发送。", "RsmAnalysisKDString_2", PROJECT);
    }
}
