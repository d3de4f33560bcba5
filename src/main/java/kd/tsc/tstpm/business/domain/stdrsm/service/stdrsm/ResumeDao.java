package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm;

/**
 * 标准简历业务服务的公共类型：RsmPrototypeFactory 的服务池按此类型保存原型、状态服务和简历服务
 */
public interface ResumeDao {
}
