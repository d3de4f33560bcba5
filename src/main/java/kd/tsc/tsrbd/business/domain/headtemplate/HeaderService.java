package kd.tsc.tsrbd.business.domain.headtemplate;

import java.io.Serializable;
import java.util.List;

import kd.bos.form.IFormView;

/**
 * 候选人页面头部模板的业务服务：头部页面按它隐藏控件、注册点击、加载数据并响应点击。
 */
public interface HeaderService extends Serializable {

    /**
     * 需要隐藏的控件标识
     */
    List<String> getHideItemList(IFormView view);

    /**
     * 需要监听点击的控件标识
     */
    List<String> getClickListeners();

    /**
     * 需要监听菜单项点击的控件标识
     */
    List<String> getItemClickListeners();

    /**
     * 加载头部数据
     */
    void initData(IFormView view);

    /**
     * 响应控件点击
     */
    void click(IFormView view, String key);

    /**
     * 保存上传的头像
     *
     * @param objId 对象id
     * @param url   头像地址
     */
    void savePhoto(Object objId, String url);
}
