/*
 * Turns a completed share into operation-log messages and publishes them. buildOpModel reads the
 * candidates, sharer and receivers from a FormShowParameter and makes one model per candidate, and
 * sendShareOpRecord hands the list to OprecordMQ. A single shared instance is served through
 * getInstance.
 */
package kd.tsc.tstpm.business.domain.sendmessage.service;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * 分享操作记录工具类
 *
 */
public class ShareOpRecordHelper {


    private static final Log logger = LogFactory.getLog(ShareOpRecordHelper.class);


    public static ShareOpRecordHelper getInstance() {
        return ShareOpRecordHelper.Instance.SHARE_OP_RECORD_HELPER;
    }

    /**
     * Holder class: the instance is created on first use of getInstance, and the JVM's class
     * initialisation ensures that creation happens once.
     */
    private static class Instance {
        private static final ShareOpRecordHelper SHARE_OP_RECORD_HELPER = new ShareOpRecordHelper();

    }

    private ShareOpRecordHelper() {
    }


    /**
     * Expects the custom parameters 'candidate', 'operatorname', 'sharerID' and 'receiver' to be
     * set, as send does before calling. All models share one operation time and one receiver
     * string.
     */
    public List<OprecordMessageModel> buildOpModel(FormShowParameter parameter) {
        List<OprecordMessageModel> modelList = Lists.newArrayListWithExpectedSize(16);
        DynamicObject[] stdRsms = (DynamicObject[]) parameter.getCustomParam("candidate");
        //操作人名称
        String sharerName = parameter.getCustomParam("operatorname").toString();
        //操作人ID
        Long sharerId = Long.valueOf(parameter.getCustomParam("sharerID").toString());
        //分享时间
        Date opTime = DateUtils.nowDateTime();
        //获取收件人名称列表
        List<DynamicObject> receiverList = (List<DynamicObject>) parameter.getCustomParam("receiver");
        // Names are then joined with '、' and closed with '。'; for example, receivers A and B give
        // 'A、B。'.
        List<String> receiverNameList = receiverList.stream().map(dynamicObject -> dynamicObject.getString("name")).collect(Collectors.toList());
        //收件人名称
        String receiversName = String.join("、", receiverNameList) + "。";
        //分享文本，例如：姓名分享候选人姓名的标准简历给姓名1、姓名2、姓名3、姓名4、姓名5、姓名6。
        for (DynamicObject stdRsm : stdRsms) {
            OprecordMessageModel oprecordMessageModel = new OprecordMessageModel();
            //操作人
            oprecordMessageModel.setOperator(sharerId);
            //操作人名称
            oprecordMessageModel.setOperatorname(sharerName);
            //标准简历姓名
            oprecordMessageModel.setBizobjname(stdRsm.get("fullname").toString());
            //业务实体编码
            oprecordMessageModel.setBizentry("tstpm_stdrsm");
            //业务实体id（即标准简历id）
            oprecordMessageModel.setBizobj(stdRsm.getLong("id"));
            //操作编码
            oprecordMessageModel.setOpnumber(OpDefEnum.SHARE_CANDIDATES.getCode());
            //操作时间
            oprecordMessageModel.setOptime(opTime);
            //操作语义：例如：姓名分享候选人姓名的标准简历给姓名1、姓名2、姓名3、姓名4、姓名5、姓名6。
            String opText = getOpText(sharerName, stdRsm.get("fullname").toString(), receiversName);
            oprecordMessageModel.setOprtext(opText);
            modelList.add(oprecordMessageModel);
        }
        return modelList;
    }

    /*
     *
     * @param sharer 分享人姓名
     * @param stdRsmName 标准简历姓名
     * @param receivers 收件人名称列表
     * @return 分享语义
     */
    public String getOpText(String sharer, String stdRsmName, String receivers) {
        // For example, sharer S, candidate C and receivers 'A、B。' give 'S分享候选人C的标准简历给A、B。'.
        return String.format("%s分享候选人%s的标准简历给%s", sharer, stdRsmName, receivers);
    }

    public void sendShareOpRecord(List<OprecordMessageModel> modelList) {
        logger.info("sendShareOpRecord.modelList：{}", modelList);
        // Only KDException is caught and logged, so a failure of that kind does not surface after
        // the messages were already sent; other runtime exceptions still propagate to the caller.
        try {
            OprecordMQ.sendOpRecordChangeMessage(modelList);
        } catch (KDException ex) {
            logger.error("OprecordMQ.sendOpRecordChangeMessage.error:", ex);
        }
    }
}
