/*
 * Drives a batch. It finds the enabled config for the request's bizApp and sceneNumber and runs
 * IRuleModal over the inputs with the request's buNumber. It then groups the hits by the subject
 * object found in each input under the config's subjectkey. For each distinct subject, in
 * first-hit order, it calls the configured handler method once with the subject and its
 * de-duplicated result records. The handler is loaded and instantiated by reflection on each call,
 * so it needs a public no-argument constructor and a public method taking (DynamicObject,
 * DynamicObject[]).
 */
package kd.tsc.tsrbd.business.domain.rule.service;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tsrbd.business.domain.rule.BatchRuleContext;
import kd.tsc.tsrbd.business.domain.rule.RuleResult;
import kd.tsc.tsrbd.business.domain.rule.helper.RuleConfigHelper;
import kd.tsc.tsrbd.business.domain.rule.modal.IRuleModal;

/**
 * 默认自动规则服务。命中结果按处理对象（入参中 subjectkey 对应的对象）归并，每个对象调用一次配置的
 * handlerclass.handlermethod(处理对象, 结果对象数组)。
 */
public class IAutoRuleService implements AutoRuleService {

    private static final Log LOG = LogFactory.getLog(IAutoRuleService.class);

    @Override
    public boolean executeBatch(Map<String, Object> baseRequest, List<Map<String, Object>> inputParamList) {
        // The request values are cast to String, so a non-String value under these keys throws
        // ClassCastException.
        String bizApp = (String) baseRequest.get("bizApp");
        String sceneNumber = (String) baseRequest.get("sceneNumber");
        String buNumber = (String) baseRequest.get("buNumber");
        DynamicObject ruleConfig = RuleConfigHelper.getRuleConfig(bizApp, sceneNumber);
        if (ruleConfig == null) {
            LOG.info("IAutoRuleService.executeBatch: no enabled rule config for bizApp[{}] scene[{}]", bizApp, sceneNumber);
            return false;
        }
        BatchRuleContext context = new BatchRuleContext();
        context.setAutoRulesConfig(ruleConfig);
        context.setBuNumber(buNumber);
        context.setInputParamList(inputParamList);
        new IRuleModal().batchCallRuleEngine(context);
        if (context.getRuleResults().isEmpty()) {
            return false;
        }
        String subjectKey = ruleConfig.getString("subjectkey");
        Map<Object, DynamicObject> subjects = new LinkedHashMap<>(16);
        Map<Object, List<DynamicObject>> subjectResults = new LinkedHashMap<>(16);
        for (RuleResult ruleResult : context.getRuleResults()) {
            // The subject must be a DynamicObject. An input without one is skipped, and its hits
            // are dropped.
            DynamicObject subject = (DynamicObject) ruleResult.getInput().get(subjectKey);
            if (subject == null) {
                continue;
            }
            // Both maps are keyed by the subject's primary key, so two inputs carrying the same
            // record are merged, and putIfAbsent keeps the first object seen.
            subjects.putIfAbsent(subject.getPkValue(), subject);
            List<DynamicObject> results = subjectResults.computeIfAbsent(subject.getPkValue(), key -> new ArrayList<>());
            for (DynamicObject result : ruleResult.getResults()) {
                // Results are de-duplicated by primary key across policies. For example, if
                // policies A and B both hit subject S with result R, S receives R only once.
                boolean exists = results.stream().anyMatch(added -> added.getPkValue().equals(result.getPkValue()));
                if (!exists) {
                    results.add(result);
                }
            }
        }
        // Reached when every hit lacked a subject; in that case no handler class is loaded.
        if (subjects.isEmpty()) {
            return false;
        }
        try {
            Class<?> handlerClass = Class.forName(ruleConfig.getString("handlerclass"));
            Method method = handlerClass.getMethod(ruleConfig.getString("handlermethod"), DynamicObject.class, DynamicObject[].class);
            // One handler instance is created per executeBatch call and reused for all of its
            // subjects.
            Object handler = handlerClass.newInstance();
            for (Map.Entry<Object, DynamicObject> subject : subjects.entrySet()) {
                List<DynamicObject> results = subjectResults.get(subject.getKey());
                method.invoke(handler, subject.getValue(), results.toArray(new DynamicObject[0]));
            }
        } catch (InvocationTargetException e) {
            // Exceptions thrown inside the handler arrive wrapped, so the cause is logged.
            // Subjects handled before the failure stay handled, and the remaining subjects are
            // skipped.
            LOG.error("IAutoRuleService.executeBatch: handler of rule config " + ruleConfig.getString("number") + " failed", e.getCause());
            return false;
        } catch (ReflectiveOperationException e) {
            // Covers a missing class or method, an inaccessible or abstract class, and other
            // instantiation failures.
            LOG.error("IAutoRuleService.executeBatch: handler of rule config " + ruleConfig.getString("number") + " not found", e);
            return false;
        }
        return true;
    }
}
