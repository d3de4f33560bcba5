package kd.tsc.tsrbd.business.domain.rule.service;

import java.util.List;
import java.util.Map;

/**
 * 自动规则：按业务应用与场景的规则配置执行规则引擎，并对命中的结果执行配置的处理。
 */
public interface AutoRuleService {

    /**
     * @param baseRequest    bizApp 业务应用、sceneNumber 场景编码、buNumber BU编码
     * @param inputParamList 规则引擎入参
     * @return 有策略命中且结果已处理时为 true；没有启用的规则配置、没有命中或处理失败时为 false
     */
    boolean executeBatch(Map<String, Object> baseRequest, List<Map<String, Object>> inputParamList);
}
