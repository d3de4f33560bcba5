package kd.tsc.tstpm.business.domain.stdrsm.service.calculate;

/**
 * 标准简历明细的计算服务，CalculateFactory 按明细标识缓存其实例
 */
public interface CalculateService {
}
