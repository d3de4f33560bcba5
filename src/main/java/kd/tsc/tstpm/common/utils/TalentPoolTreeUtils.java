/*
 * Builds the blacklist node for the talent-pool list tree, placed under the unrendered root with
 * id "0" and given a localized label.
 */
package kd.tsc.tstpm.common.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;

/**
 * 人才库列表左树的特殊节点
 */
public class TalentPoolTreeUtils {

    /**
     * 不渲染的根节点id
     */
    private static final String UNRENDER_ROOT_ID = "0";

    /**
     * 黑名单节点id
     */
    private static final String BLACK_LIST_ROOT_ID = "blacklistroot";

    private TalentPoolTreeUtils() {
    }

    /**
     * 黑名单节点，挂在不渲染的根节点下
     *
     * @return 树节点
     */
    public static TreeNode blackListRoot() {
        // Each call builds a new node and loads the label again.
        return new TreeNode(UNRENDER_ROOT_ID, BLACK_LIST_ROOT_ID,
                ResManager.loadKDString("黑名单", "TalentPoolTreeUtils_0", "tsc-tstpm-common", new Object[0]));
    }
}
