package kd.tsc.tstpm.business.domain.stdrsm.service.integrity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 计算简历完整度服务
 */
public interface ResumeIntegrityService {

    /**
     * 计算简历完整度得分
     * @param param 简历DY，Map<String, DynamicObjectCollection> Map<EntryNumber, DynamicObjectCollection>
     */
    int calculateResumeIntegrity(Map<String, DynamicObjectCollection> param);

    /**
     * 根据简历id计算简历完整度
     */
    int calculateResumeIntegrity(Long resumeId);

    /**
     * 设置分录实体
     */
    void setEntryNumberList(List<String> entryNumberList);

    /**
     * 设置主实体编码
     */
    void setMainEntryNumber(String entryNumber);

}
