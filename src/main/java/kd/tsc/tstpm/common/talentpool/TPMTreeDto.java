/*
 * Immutable carrier of the app id, page number, permission item and selected tree node for
 * talent-pool tree queries. All four are fixed at construction and may be null, because the
 * constructor does not check them.
 */
package kd.tsc.tstpm.common.talentpool;

import kd.bos.entity.tree.TreeNode;

/**
 * 人才库树查询参数：应用、页面、权限项及选中的树节点
 */
public class TPMTreeDto {

    private final String appId;

    private final String pageNumber;

    private final String permissionItem;

    private final TreeNode treeNode;

    public TPMTreeDto(String appId, String pageNumber, String permissionItem, TreeNode treeNode) {
        this.appId = appId;
        this.pageNumber = pageNumber;
        this.permissionItem = permissionItem;
        this.treeNode = treeNode;
    }

    public String getAppId() {
        return appId;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public String getPermissionItem() {
        return permissionItem;
    }

    public TreeNode getTreeNode() {
        return treeNode;
    }
}
