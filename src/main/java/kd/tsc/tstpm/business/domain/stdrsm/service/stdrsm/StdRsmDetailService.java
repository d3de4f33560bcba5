package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 标准简历详情页的分录服务
 */
public interface StdRsmDetailService {

    /**
     * 按数据初始化页面分录
     */
    void initEntryData(IFormView view, DynamicObjectCollection collection, String entryName);

    /**
     * 设置分录实体
     */
    void setEntryNumber(String entryNumber);

    /**
     * 分录卡片上的点击事件
     */
    void entryClick(AbstractFormPlugin plugin, String operateKey);

    /**
     * 页面字段与实体属性的映射
     */
    Map<String, String> getFieldMapping();

    /**
     * 是否需要按经历时间排序
     */
    boolean isNeedSort();
}
