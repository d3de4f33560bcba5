/*
 * Runs follow-up work after a candidate save, as a Runnable that carries the save result, position
 * record, resume object and an existence flag. The constructor stores the four values, and run
 * passes them to afterHandlerOperation. That method acts only on a non-null, successful result. It
 * first calls RsmCommonHelper.outTransaction with the result's resume id, then
 * AppFileMService.afterAppFileSaveHandle. Any failure is logged, rethrown and then wrapped by run
 * in a TSCBizException.
 */
package kd.tsc.tstpm.business.domain.rsm.sr.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tsrbs.common.exception.TSCBizException;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RsmCommonHelper;
import kd.tsc.tstpm.business.domain.rsm.common.mservice.AppFileMService;

public class AfterTransHandlerService implements Runnable {

    private static final Log logger = LogFactory.getLog(AfterTransHandlerService.class);

    private SaveCandidateResult result;
    private DynamicObject positionDt;
    private AppResumeBo resumeBo;
    private boolean isExist;


    /**
     * The setters are final, so calling them here cannot be redirected by a subclass override
     * during construction.
     */
    public AfterTransHandlerService(SaveCandidateResult result, DynamicObject positionDt,
                                    AppResumeBo resumeBo, boolean isExist) {
        this.setResult(result);
        this.setPositionDt(positionDt);
        this.setResumeBo(resumeBo);
        this.setExist(isExist);
    }

    @Override
    public void run() {
        try {
            afterHandlerOperation(getResult(), getPositionDt(), getResumeBo(), isExist());
        } catch (Exception ex) {
            // run cannot declare checked exceptions, so every failure is rethrown unchecked on
            // whichever thread executes this Runnable.
            throw new TSCBizException(ex);
        }
    }

    /**
     * add candidate operate
     *
     * @param result candidate add complete
     * @param positionDt position
     * @param resumeBo resumeBo
     * @param isExist isExist
     */
    private void afterHandlerOperation(SaveCandidateResult result, DynamicObject positionDt, AppResumeBo resumeBo,
                                       boolean isExist) {
        logger.info("AddCandidate afterHandlerOperation");
        // A null or failed result only produces the log line above, and nothing else runs.
        if (result != null && result.isSuccess()) {
            try {
                // This runs before the app-file handling, so if it throws, afterAppFileSaveHandle
                // is never reached.
                RsmCommonHelper.outTransaction(result.getRsmId(), true);
                logger.info("AddCandidate afterHandlerOperation publishRsmMsgToAILabel");
                AppFileMService.afterAppFileSaveHandle(result, positionDt, resumeBo);
            } catch (Exception ex) {
                logger.error("afterHandlerOperation.error", ex);
                // Rethrowing after logging lets run wrap the same exception, so the error is both
                // logged here and propagated.
                throw ex;
            }
        }
    }

    public SaveCandidateResult getResult() {
        return result;
    }

    public final void setResult(SaveCandidateResult result) {
        this.result = result;
    }

    public DynamicObject getPositionDt() {
        return positionDt;
    }

    public final void setPositionDt(DynamicObject positionDt) {
        this.positionDt = positionDt;
    }

    public AppResumeBo getResumeBo() {
        return resumeBo;
    }

    public final void setResumeBo(AppResumeBo resumeBo) {
        this.resumeBo = resumeBo;
    }

    public boolean isExist() {
        return isExist;
    }

    public final void setExist(boolean exist) {
        isExist = exist;
    }
}
