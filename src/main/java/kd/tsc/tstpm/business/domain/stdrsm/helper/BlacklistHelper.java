/*
 * Answers whether a stdrsm resume is blacklisted and shows its blacklist details. isBlacklist asks
 * the status service built by the factory for the main-resume blacklist model and returns its
 * validation result. showBlacklistDetail reloads the record first. It opens the modal detail form
 * only while the record's datastatus still equals the blacklist status, and otherwise shows a
 * data-changed notification.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbd.common.kdstring.TSCBaseKDString;
import kd.tsc.tstpm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tstpm.business.domain.stdrsm.factory.RsmPrototypeFactory;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.ResumeStatusService;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

/**
 * 黑名单业务辅助类
 * 
 */
public class BlacklistHelper {

	/**
	 * 判断简历是否加入黑名单
	 * 
	 * @param stdrsmid
	 *            简历ID
	 * @return true 加入了黑名单 false未加入黑名单
	 */
	public static boolean isBlacklist(long stdrsmid) {
		ResumeStatusService service = RsmPrototypeFactory.getResumeStatusService(ModelType.MAIN_RSM_BLACK_LIST);
		// Points the service at the tstpm_stdrsm entity before it validates the id.
		service.setEntryNumber("tstpm_stdrsm");
		return service.validateStatusChange(stdrsmid);
	}

	/**
	 * 展示人才的黑名单信息
	 */
	public static void showBlacklistDetail(Long stdRsmId, IFormView view) {
		HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tstpm_stdrsm");
		DynamicObject stdRsm = helper.queryOne(stdRsmId);
		// The status is read fresh from storage, so a resume that left the blacklist after the
		// page was drawn gets the notification instead of a stale detail form.
		if (ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(stdRsm.getString("datastatus"))) {
			FormShowParameter showParameter = new FormShowParameter();
			showParameter.setFormId("tstpm_blacklistdetail");
			showParameter.setCaption(SrRsmKDString.blacklistDetailCaption());
			showParameter.getOpenStyle().setShowType(ShowType.Modal);
			// The detail form receives the resume id through the custom parameter key "stdrsm.id".
			showParameter.setCustomParam("stdrsm.id", stdRsmId);
			view.showForm(showParameter);
		} else {
			view.showTipNotification(TSCBaseKDString.dataChangedTip());
		}
	}
}
