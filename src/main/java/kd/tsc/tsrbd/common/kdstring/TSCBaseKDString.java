/*
 * Supplies localized prompt texts, and each method loads its text through ResManager by a resource
 * key within this project's resource group.
 */
package kd.tsc.tsrbd.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

/**
 * 招聘基础公共提示
 */
public class TSCBaseKDString {

    private static final String PROJECT = "tsc-tsrbd-common";

    private TSCBaseKDString() {
    }

    public static String dataChangedTip() {
        return ResManager.loadKDString("数据已发生变化，请刷新后重试。", "TSCBaseKDString_0", PROJECT);
    }
}
