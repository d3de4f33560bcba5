package kd.tsc.tsrbd.common.utils;

import kd.bos.form.IFormView;

/**
 * 页面工具
 */
public class PageUtils {

    private PageUtils() {
    }

    /**
     * 在主页面提示错误，并关闭当前页面与候选人页面
     *
     * @param mainView      主页面
     * @param currentView   当前页面
     * @param candidateView 候选人页面
     * @param message       错误信息
     */
    public static void showErrorNotificationAndClosePage(IFormView mainView, IFormView currentView, IFormView candidateView,
            String message) {
        mainView.showErrorNotification(message);
        if (currentView != candidateView) {
            currentView.close();
        }
        candidateView.close();
        currentView.sendFormAction(candidateView);
        currentView.sendFormAction(mainView);
    }
}
