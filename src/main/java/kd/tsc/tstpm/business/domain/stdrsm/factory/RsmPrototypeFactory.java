/*
 * Keeps one instance of each main-resume operation service keyed by ModelType, created when the
 * class loads: add, update, void, blacklist and a default service. The three getters read the same
 * map and differ only in the type the caller receives. The cast is unchecked, so a service that
 * does not implement the requested type fails with a ClassCastException where the caller uses the
 * result, and an unregistered ModelType gives null.
 */
package kd.tsc.tstpm.business.domain.stdrsm.factory;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.tsc.tstpm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.IPrototype;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.ResumeDao;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.ResumeService;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.ResumeStatusService;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.black.IBlackListService;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.black.IDeleteService;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.prototype.AddStdRsmPrototype;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.prototype.UpdateStdRsmPrototype;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.resume.IResumeService;

/**
 * 【关键点】主实体 - 业务操作的工厂
 */
public class RsmPrototypeFactory {

    private static final Map<ModelType, ResumeDao> PROTOTYPES = Maps.newHashMapWithExpectedSize(16);

    static {
        // 新增简历
        PROTOTYPES.put(ModelType.MAIN_RSM_ADD, new AddStdRsmPrototype());
        // 更新简历
        PROTOTYPES.put(ModelType.MAIN_RSM_UPDATE, new UpdateStdRsmPrototype());
        // 作废
        PROTOTYPES.put(ModelType.MAIN_RSM_DELETE, new IDeleteService());
        // 拉黑
        PROTOTYPES.put(ModelType.MAIN_RSM_BLACK_LIST, new IBlackListService());
        // 默认服务
        PROTOTYPES.put(ModelType.MAIN_RSM_DEFAULT_SERVICE, new IResumeService());
    }

    /**
     * 获取Prototype
     *
     * @param modelType 标记
     * @return Prototype
     */
    @SuppressWarnings("unchecked")
    public static <T extends IPrototype> T getInstance(ModelType modelType) {
        // T is inferred from the assignment target, so the caller chooses the interface through
        // which it sees the shared instance.
        return (T) PROTOTYPES.get(modelType);
    }

    /**
     * 获取简历状态服务
     */
    @SuppressWarnings("unchecked")
    public static <T extends ResumeStatusService> T getResumeStatusService(ModelType modelType) {
        return (T) PROTOTYPES.get(modelType);
    }

    /**
     * 获取简历服务
     */
    @SuppressWarnings("unchecked")
    public static <T extends ResumeService> T getResumeService(ModelType modelType) {
        return (T) PROTOTYPES.get(modelType);
    }
}
