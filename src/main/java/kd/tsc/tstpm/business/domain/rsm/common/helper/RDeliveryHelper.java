/*
 * Builds, loads and saves delivery records of "tstpm_srrdelivery" through one shared service
 * helper. New deliveries come either from copying the delivery an application file points at, or
 * from AddResumeService.generateDeliveryDt with fixed media, method and acquisition ids.
 * getLastDeliveryByStdRsmId takes the channel name id from an existing resume's delivery when the
 * standard resume has a resume. getDeliveryListByAppFileId goes from an application file to its
 * resumes and then to their deliveries, newest first.
 */
package kd.tsc.tstpm.business.domain.rsm.common.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tstpm.business.domain.rsm.sr.service.AddResumeService;

public class RDeliveryHelper {

    /**
     * Static and shared by every method, created once when the class loads.
     */
    private static final HRBaseServiceHelper DELIVERYDAO = ServiceHelperCache.getHrBaseServiceHelper("tstpm_srrdelivery");

    private RDeliveryHelper() {

    }

    /**
     * @param appFileDy 申请文件动态对象
     * @return 新的投递动态对象
     */
    public static DynamicObject getNewDeliveryByAppFile(DynamicObject appFileDy) {
        // Returns null when the file is null or has no linked delivery; otherwise the delivery is
        // reloaded by id, so the copy takes the stored field values.
        if(appFileDy != null){
            DynamicObject deliveryDy = appFileDy.getDynamicObject("deliveryrec");
            if (deliveryDy != null) {
                long deliveryId = deliveryDy.getLong("id");
                DynamicObject lastDy = getDeliveryById(deliveryId);
                // The copy gets the current time as apply time and a freshly generated id, so it
                // does not carry the source record's id.
                DynamicObject newDelivery = ResumeUtilsHelper.copyObj(lastDy, "tstpm_srrdelivery", Sets.newHashSet());
                newDelivery.set("applytime", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
                newDelivery.set("id", ID.genLongId());
                return newDelivery;
            }
        }
        return null;
    }

    public static DynamicObject getDeliveryById(long id) {
        return DELIVERYDAO.queryOne(id);
    }

    public static void saveDelivery(DynamicObject deliveryDy) {
        if (null != deliveryDy) {
            DELIVERYDAO.saveOne(deliveryDy);
        }
    }

    public static DynamicObject getLastDeliveryByStdRsmId(long stdRsmId) {
        DynamicObject[] rsmDyArr = RsmHelper.findRsmByStdRsmIds(Lists.newArrayList(stdRsmId));
        // Only the first resume found is used; with no resume, the channel name id stays 0 and the
        // three other fixed ids are passed unchanged.
        Long resacqmthdId = 1080L;
        Long recruchnlMediaId = 1010L;
        Long appmthdId = 1010L;
        Long recruchnlnmId = 0L;
        if (null != rsmDyArr && rsmDyArr.length > 0) {
            DynamicObject rsmDy = rsmDyArr[0];
            DynamicObject deliveryDy = rsmDy.getDynamicObject("delivery");
            long deliveryId = deliveryDy.getLong("id");
            DynamicObject lastDeliveryDy = getDeliveryById(deliveryId);
            recruchnlnmId = lastDeliveryDy.getLong("recruchnlnm.id");
        }
        DynamicObject deliveryDt = AddResumeService.generateDeliveryDt(recruchnlMediaId, appmthdId, resacqmthdId, recruchnlnmId);
        // The result is marked not shown on the file and gets a new id, while
        // getStdRsmDeliverDelivery marks its result shown and assigns no id itself.
        deliveryDt.set("assignstatus", "2");
        deliveryDt.set("isfiledisplay", Boolean.FALSE);
        deliveryDt.set("id", ID.genLongId());
        return deliveryDt;
    }

    public static DynamicObject getStdRsmDeliverDelivery() {
        Long resacqmthdId = 1080L;
        Long recruchnlMediaId = 1010L;
        Long appmthdId = 1010L;
        // Same fixed ids as getLastDeliveryByStdRsmId except the channel name id, which is fixed
        // here rather than looked up.
        Long recruchnlnmId = 1180L;
        DynamicObject deliveryDt = AddResumeService.generateDeliveryDt(recruchnlMediaId, appmthdId, resacqmthdId, recruchnlnmId);
        deliveryDt.set("assignstatus", "2");
        deliveryDt.set("isfiledisplay", Boolean.TRUE);
        return deliveryDt;
    }


    /**
     * 根据申请文件id查询全部简历，获取投递id，按投递时间排序
     * @param appFileId 申请文件id
     * @return 投递动态对象数组
     */
    public static DynamicObject[] getDeliveryListByAppFileId(Long appFileId){
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tstpm_srrsm");
        QFilter qFilter = new QFilter("appfile", "=", appFileId);
        DynamicObject[] resumeDatas = hrBaseServiceHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
        List<DynamicObject> resumeDataList = Arrays.asList(resumeDatas);
        List<Long> deliveryIdList = new ArrayList<>();
        // Resumes without a delivery are skipped, so the result can hold fewer deliveries than the
        // file has resumes.
        for (DynamicObject dynamicObject: resumeDataList) {
            if(dynamicObject.getDynamicObject("delivery") != null) {
                deliveryIdList.add((Long) dynamicObject.getDynamicObject("delivery").get("id"));
            }
        }
        QFilter deliveryFilter = new QFilter("id", "in", deliveryIdList);
        // Newest apply time first; only the listed fields are selected.
        String orderByTime = "applytime desc";
        String queryProp = "id,applytime,deliveryper,recruchnlmedia,appmthd,resacqmthd,recruchnlnm,isfiledisplay";
        return DELIVERYDAO.query(queryProp,deliveryFilter.toArray(),orderByTime);
    }


}
