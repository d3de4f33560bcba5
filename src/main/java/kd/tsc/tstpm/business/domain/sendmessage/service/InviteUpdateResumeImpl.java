/*
 * Sends the invitation to update a resume. The constructor sets the message scene. For each
 * recipient, setParam adds a personal update link, its link text and a valid-until time on top of
 * the notification parameters.
 */
package kd.tsc.tstpm.business.domain.sendmessage.service;

import java.util.Collections;
import java.util.Map;

import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tstpm.business.domain.rsm.rsmupdate.service.InviteUpdateService;
import kd.tsc.tstpm.business.domain.sendmessage.pojo.Recipient;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

/**
 * @desc：发消息给候选人  ---B 已投简历，邀请候选人更新简历
 */
public class InviteUpdateResumeImpl extends SendNotificationImpl {

	private static final long serialVersionUID = 3391867513245176042L;

	/**
	 * 简历更新链接打开的页面，由其校验链接中的token后加载简历更新表单
	 */
	private static final String RSM_UPDATE_MAIN_FORM = "tstpm_srrsmupdatemain";

	/**
	 * Runs after the parent constructor, so the scene set here replaces any scene put there.
	 */
	public InviteUpdateResumeImpl() {
		//设置消息场景为 候选人，邀请更新简历
		this.paramMap.put("msgSceneType", CfgMsgScenes.TALENT_UPDATE_RESUME.getBaseDataId());
	}

	/**
	 * 设置发送给候选人需要的参数：联系方式、姓名，以及该候选人标准简历的更新链接（7天有效）
	 */
	@Override
	public void setParam(Recipient recipient, Map<String, Object> paramMap) {
		// The parent fills the contact and name parameters first, and the link keys below are
		// added after them.
		super.setParam(recipient, paramMap);
		// The link is tied to the recipient's standard resume ("stdrsm" record with the recipient
		// id), opens tstpm_srrsmupdatemain, and carries no extra parameters.
		String linkUrl = InviteUpdateService.getRsmUpdateLink(recipient.getId(), "stdrsm", RSM_UPDATE_MAIN_FORM,
				Collections.emptyMap());
		paramMap.put("resumeurl", linkUrl);
		paramMap.put("resumeurlname", SrRsmKDString.updateRsm());
		// The valid-until text is seven days after the time of sending, formatted by
		// HRDateTimeUtils.
		paramMap.put("resumevalidtime", HRDateTimeUtils.format(DateUtils.afterNowDateTime(7)));
	}

}
