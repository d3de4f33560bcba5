package kd.tsc.tstpm.business.domain.stdrsm.service.calculate;

/**
 * 教育经历的计算服务
 */
public class EduCalculateServiceImpl implements CalculateService {
}
