/*
 * Builds the nodes of the talent-pool tree. The hidden root has id "0" and parent "", and the
 * "人才库" root and "我的关注" node both hang under it. Talent-pool nodes take the pool id as a string
 * and a caller-given parent id, so a pool with parent "0" sits under the hidden root and one with
 * parent "talentpoolroot" sits under the pool root.
 */
package kd.tsc.tsrbs.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;

/**
 * 人才库树节点。
 * The hidden root has id "0", so talent pools without a parent (parent 0) hang under it.
 */
public class TscTreeUtils {

    /** 不渲染的根节点 */
    private static final String UNRENDER_ROOT_ID = "0";

    /** 人才库根节点 */
    private static final String RENDER_ROOT_ID = "talentpoolroot";

    /** 我的关注节点 */
    private static final String ATTENTION_ROOT_ID = "attentionroot";

    private TscTreeUtils() {
    }

    /**
     * 人才库节点：id 和名称取自人才库，上级为 parentId。
     */
    public static TreeNode getTreeNode(DynamicObject talentPool, String parentId) {
        // The long id is turned into a string so it can serve as the parent id of child nodes.
        return new TreeNode(parentId, String.valueOf(talentPool.getLong("id")), talentPool.getString("name"));
    }

    /**
     * 带创建组织的人才库节点，名称后附创建组织，例如“校招储备（华东公司）”。
     */
    public static TreeNode getCreateTreeNode(DynamicObject talentPool, String parentId) {
        DynamicObject org = talentPool.getDynamicObject("org");
        String text = talentPool.getString("name");
        // Without a creating organization the node text is the plain pool name.
        if (org != null) {
            // For example, name "校招储备" and org "华东公司" give "校招储备（华东公司）".
            text = ResManager.loadKDString("{0}（{1}）", "TscTreeUtils_0", "tsc-tsrbs-common", text, org.getString("name"));
        }
        return new TreeNode(parentId, String.valueOf(talentPool.getLong("id")), text);
    }

    /**
     * 不渲染的根节点，其子节点为人才库根节点、我的关注等。
     */
    public static TreeNode unRenderRoot() {
        // The empty parent id marks this node as the top of the tree.
        TreeNode root = new TreeNode("", UNRENDER_ROOT_ID, "");
        // Opened so its child nodes show without the user expanding it.
        root.setIsOpened(true);
        return root;
    }

    public static TreeNode renderRoot() {
        // Its parent is the hidden root id, so it shows as a top-level visible node.
        TreeNode root = new TreeNode(UNRENDER_ROOT_ID, RENDER_ROOT_ID,
                ResManager.loadKDString("人才库", "TscTreeUtils_1", "tsc-tsrbs-common"));
        root.setIsOpened(true);
        return root;
    }

    public static TreeNode attentionRoot() {
        // Unlike the two roots above, this node is not set opened.
        return new TreeNode(UNRENDER_ROOT_ID, ATTENTION_ROOT_ID,
                ResManager.loadKDString("我的关注", "TscTreeUtils_2", "tsc-tsrbs-common"));
    }
}
