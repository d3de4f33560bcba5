package kd.tsc.tsrbd.business.domain.perm.offerapprove;

import kd.bos.form.IFormView;

/**
 * 嵌入页面的权限校验
 */
public interface CheckPerm {

    /**
     * 用户在当前页面已有查看权时，嵌入的列表可跳过自身的权限校验
     *
     * @param view   当前页面
     * @param userId 用户id
     */
    boolean skipCheckPerm(IFormView view, long userId);
}
