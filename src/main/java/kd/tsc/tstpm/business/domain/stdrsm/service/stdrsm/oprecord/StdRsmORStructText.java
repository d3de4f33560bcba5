/*
 * Builds localized sentences for operation records on standard resumes. getCommonORText picks a
 * resource template from the code of the given OpDefEnum and loads it through ResManager under its
 * resource key. It fills the template's %s placeholders in order from the variables, logs the
 * result and returns it. Callers reach the single shared instance through getInstance, because the
 * constructor is private.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord;

import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * <p> 候选人标准简历操作构造文本</>
 *
 */
public class StdRsmORStructText {
    private static final Log logger = LogFactory.getLog(StdRsmORStructText.class);

    /**
     * Codes with no case here leave opText null, and that null is logged and returned to the
     * caller. The variables fill placeholders strictly by position. Too few throws a
     * MissingFormatArgumentException, and extra ones are ignored. For example, "mergeCandidates"
     * needs three values (operator, merged-from text, merged-to text).
     */
    public String getCommonORText(OpDefEnum opDefEnum,Object... variables){
        String code = opDefEnum.getCode();
        String opText = null;
        switch (code){
            case "joinBlacklist":
                // Locale.ROOT keeps formatting independent of the server's default locale; the
                // localized wording comes only from the loaded template.
                opText = String.format(Locale.ROOT, ResManager.loadKDString(
                         "%s将候选人%s加入黑名单。", "StdRsmORStructText_01", "tsc-tstpm-business", new Object[0]), variables);
                break;
            case "removeBlacklist":
                opText = String.format(Locale.ROOT, ResManager.loadKDString(
                         "%s将候选人%s移除黑名单。", "StdRsmORStructText_02", "tsc-tstpm-business", new Object[0]), variables);
                break;
            case "deleteStdRsm":
                opText = String.format(Locale.ROOT,ResManager.loadKDString(
                         "%s将候选人%s的标准简历删除。", "StdRsmORStructText_03", "tsc-tstpm-business", new Object[0]), variables);
                break;
            case "recoveryStdRsm":
                opText = String.format(Locale.ROOT,ResManager.loadKDString(
                         "%s将候选人%s从简历回收站恢复。", "StdRsmORStructText_04", "tsc-tstpm-business", new Object[0]), variables);
                break;
            case "mergeCandidates":
                opText = String.format(Locale.ROOT,ResManager.loadKDString(
                         "%s将候选人%s标准简历合并到候选人%s标准简历。", "StdRsmORStructText_05", "tsc-tstpm-business", new Object[0]), variables);
                break;
            case "cancelSuspected":
                opText = String.format(Locale.ROOT,ResManager.loadKDString(
                         "%s将候选人%s和候选人%s取消疑似。", "StdRsmORStructText_06", "tsc-tstpm-business", new Object[0]), variables);
                break;
            // Unlike most cases, the first value here is the candidate and not the operator:
            // candidate, channel, position.
            case "activeDeliver":
                opText = String.format(Locale.ROOT,ResManager.loadKDString(
                         "候选人%s通过%s应聘%s，创建了标准简历。", "StdRsmORStructText_07", "tsc-tstpm-business", new Object[0]), variables);
                break;
            case "recommend":
                // Needs four values: candidate, channel, position and recommender.
                opText = String.format(Locale.ROOT,ResManager.loadKDString(
                         "候选人%s通过%s应聘%s，创建了标准简历，推荐人为%s。", "StdRsmORStructText_08", "tsc-tstpm-business", new Object[0]), variables);
                break;
            case "handlerSave":
                // Order is operator, channel source, candidate. Callers must pass them in that
                // order, not candidate first.
                opText = String.format(Locale.ROOT,ResManager.loadKDString(
                         "%s手动新增渠道来源为%s的候选人%s，创建了标准简历。", "StdRsmORStructText_09", "tsc-tstpm-business", new Object[0]), variables);
                break;
            case "stdRsmUpdate":
                opText = String.format(Locale.ROOT,ResManager.loadKDString(
                         "%s更新了候选人%s的标准简历", "StdRsmORStructText_10", "tsc-tstpm-business", new Object[0]), variables);
                break;
            case "appFileUpdate":
                opText = String.format(Locale.ROOT,ResManager.loadKDString(
                         "%s更新了%s候选人%s的应聘信息，标准简历被更新", "StdRsmORStructText_11", "tsc-tstpm-business", new Object[0]), variables);
                break;
            case "setDisplayVersion":
                // Needs four values: operator, candidate, chosen version and current display
                // version, e.g. "v2" and "v3".
                opText = String.format(Locale.ROOT,ResManager.loadKDString(
                         "%s将候选人%s的标准简历版本%s设为显示版本，当前显示版本为%s。", "StdRsmORStructText_12", "tsc-tstpm-business", new Object[0]), variables);
                break;
            case "reserveToStdRsm":
                opText = String.format(Locale.ROOT,ResManager.loadKDString(
                         "%s将候选人%s储备到%s。", "StdRsmORStructText_13", "tsc-tstpm-business", new Object[0]), variables);
                break;
            case "removeTalentPool":
                opText = String.format(Locale.ROOT,ResManager.loadKDString(
                         "%s将候选人%s移出%s。", "StdRsmORStructText_14", "tsc-tstpm-business", new Object[0]), variables);
                break;
            case "transferPool":
                // Needs four values: operator, candidate, source pool and target pool.
                opText = String.format(Locale.ROOT,ResManager.loadKDString(
                         "%s将候选人%s从%s转移到%s。", "StdRsmORStructText_15", "tsc-tstpm-business", new Object[0]), variables);
                break;
            case "recommendToPosition":
                opText = String.format(Locale.ROOT,ResManager.loadKDString(
                         "%s将候选人%s推荐到%s。", "StdRsmORStructText_16", "tsc-tstpm-business", new Object[0]), variables);
                break;
            default:
                break;
        }

        // Logged at info level on every call, including when no case matched and the text is null.
        logger.info("stdRsmOpText:{}",opText);

        return opText;
    }
    private StdRsmORStructText() {
    }
    /**
     * 得到实例对象
     * @return StdRsmORStructText
     */
    public static StdRsmORStructText getInstance() {
        // The nested holder class is initialized by the JVM only on the first call, and only once,
        // so every caller gets the same instance without explicit locking.
        return StdRsmORStructText.Instance.TEXT_INSTANCE;
    }
    /**
     * 实例对象
     */
    private static class Instance {
        private static final StdRsmORStructText TEXT_INSTANCE = new StdRsmORStructText();
    }

}
