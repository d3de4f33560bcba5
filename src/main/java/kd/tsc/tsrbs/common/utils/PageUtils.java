package kd.tsc.tsrbs.common.utils;

/**
 * 页面工具。
 */
public class PageUtils {

    private PageUtils() {
    }

    /**
     * 生成页面id：同一主页面下、同一应用中以同一数据打开同一表单时得到相同的页面id，
     * so opening the same object again goes to the page already open.
     */
    public static String getPageId(String id, String appId, String formId, String rootPageId) {
        return rootPageId + "_" + appId + "_" + formId + "_" + id;
    }
}
