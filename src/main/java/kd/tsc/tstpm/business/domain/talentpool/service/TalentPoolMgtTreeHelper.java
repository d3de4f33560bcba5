/*
 * Builds the TreeNode objects for the talent pool navigation tree. These are a root with id "0",
 * nodes built from pool records, and three fixed category nodes that take "0" as their first
 * constructor argument so they hang under that root. Node ids are always strings of numeric ids.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;

public class TalentPoolMgtTreeHelper {

    public static TreeNode createRoot() {
        TreeNode root = new TreeNode();
        root.setText(TalentPoolMgtEnum.TPM_21.getValue());
        root.setId("0");
        root.setIsOpened(true);
        return root;
    }
    /**
     * Reads the parent from the "parent" property and copies longnumber onto the node, which the
     * masked overload below does not do.
     */
    public static TreeNode getTreeNode(DynamicObject dyc) {
        TreeNode treeNode = new TreeNode();
        treeNode.setId(String.valueOf(dyc.getLong("id")));
        treeNode.setText(dyc.getString("name"));
        treeNode.setParentid(String.valueOf(dyc.getLong("parent")));
        treeNode.setLongNumber(dyc.getString("longnumber"));
        return treeNode;
    }

    /**
     * When encryption is true, the pool name is replaced by asterisks while id and parent still
     * come through, so the tree shape stays visible; the parent id is read from "parent.id".
     */
    public static TreeNode getTreeNode(DynamicObject dyc, boolean encryption) {
        TreeNode treeNode = new TreeNode();
        treeNode.setId(String.valueOf(dyc.getLong("id")));
        treeNode.setText(encryption?"******":dyc.getString("name"));
        treeNode.setParentid(String.valueOf(dyc.getLong("parent.id")));
        return treeNode;
    }

    /**
     * The public and private category nodes open expanded; the shared node is left with the
     * default open state.
     */
    public static TreeNode getPublicTalentPoolTreeNode() {
        TreeNode treeNode = new TreeNode("0","1020",TalentPoolMgtEnum.TPM_28.getValue());
        treeNode.setIsOpened(true);
        return treeNode;
    }

    public static TreeNode getPrivateTalentPoolTreeNode() {
        TreeNode treeNode = new TreeNode("0","1030",TalentPoolMgtEnum.TPM_29.getValue());
        treeNode.setIsOpened(true);
        return treeNode;
    }

    public static TreeNode getSharTalentPoolTreeNode() {
        return new TreeNode("0","1040",TalentPoolMgtEnum.TPM_30.getValue());
    }
}
