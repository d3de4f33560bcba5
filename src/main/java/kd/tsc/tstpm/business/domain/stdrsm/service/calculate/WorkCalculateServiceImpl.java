package kd.tsc.tstpm.business.domain.stdrsm.service.calculate;

/**
 * 工作经历的计算服务
 */
public class WorkCalculateServiceImpl implements CalculateService {
}
