/*
 * Captures, at construction, what a resume operation record needs: the resume, a position label,
 * the operation type, a channel name and the operator. Everything is resolved once in the
 * constructor from the resume and its application data, and the getters only return the stored
 * values.
 */
package kd.tsc.tstpm.business.domain.stdrsm.domain;

import java.io.Serializable;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;

public class ResumeOpRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    private final DynamicObject resume;
    private String position;
    private final ResumeTypeEnum typeEnum;
    private final String operate;
    private String channelType;

    public ResumeOpRecord(DynamicObject resume, AppResumeBo appResumeBo, ResumeTypeEnum typeEnum) {
        this.resume = resume;
        this.typeEnum = typeEnum;
        // 职位编号-名称
        if (Objects.nonNull(appResumeBo.getPosition())) {
            // The position label is the number and name joined by a hyphen, so number P01 and name
            // Engineer give "P01-Engineer"; it stays null when the application has no position.
            position = appResumeBo.getPosition().getString("number") + "-" + appResumeBo.getPosition().getString("name");
        }
        // 渠道
        if (Objects.nonNull(appResumeBo.getDelivery())) {
            Object resAcqMthd = appResumeBo.getDelivery().get("resacqmthd");
            if (Objects.nonNull(resAcqMthd)) {
                HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("hbss_resacqmthd");
                // The acquisition method may arrive as a loaded object or only as its id; an id is
                // loaded through the hbss_resacqmthd helper to read the name, and channelType
                // stays null when no delivery or method exists.
                if (resAcqMthd instanceof DynamicObject) {
                    channelType = ((DynamicObject)resAcqMthd).getString("name");
                } else {
                    DynamicObject dy = helper.loadSingle(resAcqMthd);
                    channelType = dy.getString("name");
                }
            }
        }
        // 操作人
        if (typeEnum == ResumeTypeEnum.INVITE || typeEnum == ResumeTypeEnum.INVITE_UPDATE) {
            operate = resume.getString("fullname");
        } else {
            operate = RequestContext.get().getUserName();
        }
    }

    public DynamicObject getResume() {
        return resume;
    }

    public String getPosition() {
        return position;
    }

    public ResumeTypeEnum getTypeEnum() {
        return typeEnum;
    }

    public String getOperate() {
        return operate;
    }

    public String getChannelType() {
        return channelType;
    }
}
