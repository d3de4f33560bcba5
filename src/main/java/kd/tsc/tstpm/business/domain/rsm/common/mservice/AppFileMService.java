/*
 * Forwards application-file operations to the remote biz service "appFileService" of app "tspr" in
 * cloud "tsc" through DispatchServiceHelper.invokeBizService, casting each result to the expected
 * type. Most wrappers log failures and rethrow them wrapped in TSCBizException, while several
 * rethrow the original exception unchanged. The two header-service getters call
 * "appFileDataServiceApi" in the apps "tssrm" and "tsrsc" instead. afterAppFileSaveHandle chains
 * post-save steps: the elimination check and candidate-count update for the position, then pushing
 * position, application file and channel ids onto the standard resume.
 */
package kd.tsc.tstpm.business.domain.rsm.common.mservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.tsc.tsrbd.business.domain.headtemplate.HeaderService;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveAppFileResult;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tsrbs.common.exception.TSCBizException;
import kd.tsc.tstpm.business.domain.rsm.sr.service.AddResumeService;

public class AppFileMService {
    private static final Log LOG = LogFactory.getLog(AppFileMService.class);
    private static final String APPID = "tspr";
    private static final String SERVICENAME = "appFileService";


    public static void updateOne(DynamicObject appFile) {
        // updateOne, update and saveOne all end in save, so every update goes through the remote
        // method "updateAppFiles".
        saveOne(appFile);
    }

    /**
     * 修改多个
     *
     * @param appfiles 多个求职方案
     */
    public static void update(DynamicObject[] appfiles) {
        save(appfiles);
    }

    public static void saveOne(DynamicObject appfile) {
        save(new DynamicObject[]{appfile});
    }

    private AppFileMService(){
        throw new IllegalStateException("Utility class");
    }

    /**
     * 保存多个
     *
     * @param appfiles 多个求职方案
     */
    public static void save(DynamicObject[] appfiles) {
        try {
            // The array is copied into an ArrayList because the remote method receives a list.
            DispatchServiceHelper.invokeBizService("tsc", APPID, SERVICENAME, "updateAppFiles", new Object[]{Lists.newArrayList(appfiles)});
        } catch (Exception ex) {
            LOG.error("AppFileMService=>tsc.tstpm.appFileService.updateAppFiles error", ex);
            throw new TSCBizException(ex);
        }
    }

    public static void addRsmUpdateOpRecord(long appFileId) {
        try {
            // The single id is wrapped in a list and paired with an empty map, so no change
            // details are sent with this record.
            List<Long> appFileIdList = Lists.newArrayListWithExpectedSize(1);
            appFileIdList.add(appFileId);
            DispatchServiceHelper.invokeBizService("tsc", APPID, SERVICENAME, "addRsmUpdateOpRecord", new Object[]{appFileIdList, new HashMap<>(appFileIdList.size())});
        } catch (Exception ex) {
            LOG.error("AppFileMService=>tsc.tstpm.appFileService.addRsmUpdateOpRecord error", ex);
            throw new TSCBizException(ex);
        }
    }

    public static void addRsmUpdateOpRecord(DynamicObject[] appFiles, Map<String, List<Map<String, String>>> changeListMap) {
        try {
            // Ids are collected from each application file in array order; changeListMap is passed
            // through unchanged.
            List<Long> appFileIdList = Arrays.stream(appFiles).map(dyo -> dyo.getLong("id")).collect(Collectors.toList());

            DispatchServiceHelper.invokeBizService("tsc", APPID, SERVICENAME, "addRsmUpdateOpRecord", new Object[]{Lists.newArrayList(appFileIdList), changeListMap});
        } catch (Exception ex) {
            LOG.error("AppFileMService=>tsc.tstpm.appFileService.addRsmUpdateOpRecord error", ex);
            throw new TSCBizException(ex);
        }
    }

    public static void addInviteRsmUpdateOpRecord(List<Long> appFileIdList) {
        try {
            DispatchServiceHelper.invokeBizService("tsc", APPID, SERVICENAME, "addInviteRsmUpdateOpRecord", new Object[]{appFileIdList});
        } catch (Exception ex) {
            LOG.error("AppFileMService=>tsc.tstpm.appFileService.addInviteRsmUpdateOpRecord error", ex);
            throw new TSCBizException(ex);
        }
    }

    /**
     * 是否有修改权限
     */
    public static boolean hasEditRight(Long appFileId) {
        try {
            // The result is unboxed to boolean; a null result would throw NullPointerException
            // inside the try and come back as TSCBizException.
            return (boolean) DispatchServiceHelper.invokeBizService("tsc", APPID, SERVICENAME, "hasEditRight", new Object[]{appFileId});
        } catch (Exception ex) {
            LOG.error("AppFileMService=>tsc.tstpm.appFileService.hasEditRight error", ex);
            throw new TSCBizException(ex);
        }
    }

    public static void mergeCandidate(long mergeToId, long mergeFromId) {
        try {
            DispatchServiceHelper.invokeBizService("tsc", APPID, SERVICENAME, "mergeCandidate", new Object[]{mergeToId, mergeFromId});
        } catch (Exception ex) {
            LOG.error("AppFileMService=>tsc.tstpm.appFileService.mergeCandidate error", ex);
            throw new TSCBizException(ex);
        }
    }

    public static SaveAppFileResult saveAppFileOperation(DynamicObject appFile, DynamicObject position, AppResumeBo resumeBo) {
        try {
            // Unlike most wrappers here, the failure is logged and rethrown unwrapped, so callers
            // see the original exception type.
            return (SaveAppFileResult) DispatchServiceHelper.invokeBizService("tsc", APPID, SERVICENAME, "saveAppFile", new Object[]{appFile, position, resumeBo});
        } catch (Exception ex) {
            LOG.error("AppFileMService=>tsc.tstpm.appFileService.saveAppFile error", ex);
            throw ex;
        }
    }

    /**
     * 淘汰
     */
    public static void eliminateAppFile(DynamicObject[] appFiles, String type, Long reasonId, Map<String, String> detailedReason) {
        try {
            // The array is sent as a list; type, reasonId and detailedReason are forwarded as
            // given.
            DispatchServiceHelper.invokeBizService("tsc", APPID, SERVICENAME, "eliminateAppFile", new Object[]{Lists.newArrayList(appFiles), type, reasonId, detailedReason});
        } catch (Exception ex) {
            LOG.error("AppFileMService=>tsc.tstpm.appFileService.eliminateAppFile error", ex);
            throw new TSCBizException(ex);
        }
    }

    /**
     * 根据标准简历ID、岗位ID和申请时间查询求职信息
     */
    public static DynamicObject getAppFileByStdRsmIdAndPositionId(Long stdRsmId, Long positionId, Date applyTime) {
        try {
            return (DynamicObject) DispatchServiceHelper.invokeBizService("tsc", APPID, SERVICENAME, "getAppFileByStdRsmIdAndPositionId", new Object[]{stdRsmId, positionId, applyTime});
        } catch (Exception ex) {
            LOG.error("AppFileMService=>tsc.tstpm.appFileService.getAppFileByStdRsmIdAndPositionId error", ex);
            throw new TSCBizException(ex);
        }
    }

    /**
     * 更新标准简历信息
     */
    public static void updateStdRsmInfo(Long stdRsmId, Map<String, String> stdRsmInfoMap) {
        try {
            // Only RuntimeException is caught, and it is rethrown unwrapped after logging.
            DispatchServiceHelper.invokeBizService("tsc", APPID, SERVICENAME, "updateStdRsmInfo", new Object[]{stdRsmId, stdRsmInfoMap});

        } catch (RuntimeException ex) {
            LOG.error("AppFileMService=>tsc.tstpm.appFileService.updateStdRsmInfo error", ex);
            throw ex;
        }
    }

    /**
     * 求职信息保存后操作
     */
    public static void afterAppFileSaveHandle(SaveCandidateResult result, DynamicObject positionDt, AppResumeBo resumeBo){
        // Unpacks the application-file and resume ids from the save result and delegates to the
        // overload below.
        afterAppFileSaveHandle(result.getAppFileId(),result.getRsmId(), positionDt,resumeBo);
    }

    /**
     * 求职信息保存后操作
     */
    public static void afterAppFileSaveHandle(Long appFileId,Long rsmId, DynamicObject positionDt, AppResumeBo resumeBo){
        //校验是否需要淘汰
        if (positionDt != null){
            AddResumeService.filterEliminateCandidate(appFileId, rsmId,positionDt.getLong("id"));
            LOG.info("AddCandidate afterHandlerOperation filterEliminateCandidate");
            //更新岗位候选人
            AddResumeService.updatePositionCandidateNumber(positionDt);
            LOG.info("AddCandidate afterHandlerOperation updatePositionCandidateNumber");
        }

        // resumeBo.getRsm() must be non-null here; its "stdrsm" value is the id the collected info
        // is written to.
        Long stdRsmId = resumeBo.getRsm().getLong("stdrsm");
        updateStdRsmInfo(appFileId, positionDt, resumeBo, stdRsmId);
    }

    private static void updateStdRsmInfo(Long appFileId, DynamicObject positionDt, AppResumeBo resumeBo, Long stdRsmId) {
        try {
            LOG.info("afterHandlerOperation.updateStdRsmInfo.start:{}", stdRsmId);
            // Keys are "position", "appfile" and "recruchnlnm"; "appfile" is added only with a
            // position and a non-zero appFileId. Example: position 100, appFileId 0 and channel
            // Long 7 give {position: "100", recruchnlnm: "7"}.
            Map<String, String> stdRsmInfoMap = Maps.newHashMapWithExpectedSize(4);
            if (positionDt != null) {
                stdRsmInfoMap.put("position", positionDt.getString("id"));
                if (appFileId != null && appFileId != 0L) {
                    stdRsmInfoMap.put("appfile", String.valueOf(appFileId));
                }
            }
            // The channel may be held either as a raw Long id or as a DynamicObject; both become
            // an id string, and any other type leaves the key out.
            Object recChannelObj = resumeBo.getDelivery().get("recruchnlnm");
            if (resumeBo.getDelivery().get("recruchnlnm") instanceof Long) {
                stdRsmInfoMap.put("recruchnlnm", ((Long) recChannelObj).toString());
            } else if (recChannelObj instanceof DynamicObject) {
                stdRsmInfoMap.put("recruchnlnm", ((DynamicObject) recChannelObj).getString("id"));
            }
            LOG.info("afterHandlerOperation.updateStdRsmInfo.info:{}", stdRsmInfoMap);
            updateStdRsmInfo(stdRsmId, stdRsmInfoMap);
        } catch (Exception ex) {
            // Any failure, including one rethrown by the remote overload, is logged and wrapped in
            // TSCBizException.
            LOG.error("afterHandlerOperation.updateStdRsmInfo.error", ex);
            throw new TSCBizException(ex);
        }
    }

    /**
     * 根据标准简历ID查询多个求职方案信息
     *
     * @param stdRsmId 标准简历ID
     */
    public static DynamicObject[] getAppFilesByStdRsmId(Long stdRsmId) {
        try {
            return (DynamicObject[]) DispatchServiceHelper.invokeBizService("tsc", APPID, SERVICENAME, "getAppFilesByStdRsmId", new Object[]{stdRsmId});
        } catch (RuntimeException ex) {
            LOG.error("AppFileMService=>tsc.tstpm.appFileService.getAppFilesByStdRsmId error", ex);
            throw ex;
        }
    }

    public static HeaderService getAppFileHeaderService(String type) {
        try {
            // Targets app "tssrm" and service "appFileDataServiceApi", not the tspr
            // application-file service.
            return (HeaderService) DispatchServiceHelper.invokeBizService("tsc", "tssrm", "appFileDataServiceApi", "getAppFileHeaderService", new Object[]{type});
        } catch (RuntimeException ex) {
            LOG.error("AppFileMService=>tsc.tstpm.appFileService.getAppFileHeaderService error", ex);
            throw ex;
        }
    }

    public static HeaderService getRscAppFileHeaderService(String type) {
        try {
            // Same call as getAppFileHeaderService but against app "tsrsc".
            return (HeaderService) DispatchServiceHelper.invokeBizService("tsc", "tsrsc", "appFileDataServiceApi", "getAppFileHeaderService", new Object[]{type});
        } catch (RuntimeException ex) {
            LOG.error("AppFileMService=>tsc.tstpm.appFileService.getRscAppFileHeaderService error", ex);
            throw ex;
        }
    }

    /**
     * 查看求职画像页面
     */
    public static void showAppFilePortraitForm(IFormView view, Long appFileId) {
        try {
            DispatchServiceHelper.invokeBizService("tsc", APPID, SERVICENAME, "showAppFilePortraitForm", new Object[]{view,appFileId});
        } catch (RuntimeException ex) {
            LOG.error("AppFileMService=>tsc.tstpm.appFileService.showAppFilePortraitForm error", ex);
            throw ex;
        }
    }

    public static DynamicObject queryAppfileById(Long appfileId, String properties) {
        DynamicObject appfile = null;
        try{
            // Returns whatever the remote "queryOne" yields, with only the listed properties
            // requested.
            appfile = (DynamicObject) DispatchServiceHelper.invokeBizService("tsc", APPID, SERVICENAME, "queryOne", new Object[]{appfileId,properties});
        } catch (Exception e) {
            LOG.error("AppFileMService=>tsc.tstpm.appFileService.eliminateAppFile error", e);
            throw new TSCBizException(e);
        }
        return appfile;
    }

    public static DynamicObject[] queryAppFileByFilter(QFilter qFilter, String properties) {
        DynamicObject[] appfile = null;
        try{
            appfile = (DynamicObject[]) DispatchServiceHelper.invokeBizService("tsc", APPID, SERVICENAME, "queryAppFileByFilter", new Object[]{qFilter,properties});
        } catch (Exception e) {
            LOG.error("AppFileMService=>tsc.tstpm.appFileService.eliminateAppFile error", e);
            throw new TSCBizException(e);
        }
        return appfile;
    }


    public static Map<String, Long> getAppFileByTpDataId(List<String> tpDataIdList) {
        Map<String, Long> resultMap = new HashMap<>(8);
        try{
            // The empty map created above is always replaced by the remote result or discarded
            // when the call throws; the cast is unchecked, so entry types are not verified here.
            resultMap = (Map<String, Long>) DispatchServiceHelper.invokeBizService("tsc", APPID, SERVICENAME, "getAppFileByTpdataid", new Object[]{tpDataIdList});
        } catch (Exception e) {
            LOG.error("AppFileMService=>tsc.tstpm.appFileService.saveAppFile getAppFileByTpdataid", e);
            throw new TSCBizException(e);
        }
        return resultMap;
    }
}
