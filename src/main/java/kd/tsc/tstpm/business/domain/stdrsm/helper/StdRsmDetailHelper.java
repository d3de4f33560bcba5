/*
 * Supports a standard-resume detail page. Entry initialisation and card clicks are dispatched to
 * the StdRsmDetailService that ResumeDetailFactory returns for an entry key. The class also sorts
 * entries, shows working years, and checks the current user's button permissions. getPermission
 * builds a map from localized label to boolean by calling setPermission once for each of three
 * buttons.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tstpm.business.domain.stdrsm.factory.ResumeDetailFactory;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.StdRsmDetailService;
import kd.tsc.tstpm.business.domain.talentpool.service.CheckPermissionHelper;

public class StdRsmDetailHelper {

	public static void initPageData(IFormView view, Map<String, DynamicObjectCollection> param) {
		for (Map.Entry<String, DynamicObjectCollection> entry : param.entrySet()) {
			String key = entry.getKey();
			DynamicObjectCollection collection = entry.getValue();
			StdRsmDetailService service = ResumeDetailFactory.getInstance(key);
			// Each map key selects the service and its page key, so each entry collection is
			// filled by the service registered for that key.
			service.initEntryData(view, collection, ResumeDetailFactory.getPageKey(key));
		}
	}

	//按变更时间降序
	public static void dataSort(DynamicObjectCollection langCollection) {
		langCollection.sort((o1, o2) -> {
			Date dt1 = o1.getDate("modifytime");
			Date dt2 = o2.getDate("modifytime");
			// The arguments are compared in reverse for descending order: rows changed on the 10th
			// and the 12th come out as the 12th, then the 10th.
			return Long.compare(dt2.getTime(), dt1.getTime());
		});
	}

	/**
	 * 设置标准简历工作年限的页面展示值
	 *
	 * @param model
	 * @param stdRsmDy
	 */
	public static void setWorkingYears(IDataModel model, DynamicObject stdRsmDy) {
		int workingYears = stdRsmDy.getInt("workingyears");
		model.setValue("showworkingyears", ResumeAnalysisHelper.getWorkYearShow(workingYears));
	}

	/**
	 * 标准简历的基础信息区域，每个卡片的可点击事件统一处理方式
	 *
	 * @param basePagePlugin
	 * @param operateKey
	 */
	public static void clickEntryEvent(AbstractBillPlugIn basePagePlugin, String operateKey) {
		String entryNumber = null;
		// The operate key's suffix picks the entry form, e.g. a key ending in "worklbl" maps to
		// tstpm_stdworkexp.
		if (operateKey.endsWith("edulbl")) {
			entryNumber = "tstpm_stdeduexp";
		} else if (operateKey.endsWith("worklbl")) {
			entryNumber = "tstpm_stdworkexp";
		} else if (operateKey.endsWith("prjlbl")) {
			entryNumber = "tstpm_stdprjexp";
		} else if (operateKey.endsWith("langlbl")) {
			entryNumber = "tstpm_stdlangabl";
		} else if (operateKey.endsWith("relationlbl")) {
			entryNumber = "tstpm_stdrelationwork";
		} else {
			// Any key without a known suffix falls back to the standard resume form itself.
			entryNumber = "tstpm_stdrsm";
		}
		StdRsmDetailService service = ResumeDetailFactory.getInstance(entryNumber);
		// The entry number is set on the service before entryClick runs.
		service.setEntryNumber(entryNumber);
		service.entryClick(basePagePlugin, operateKey);
	}

	/**
	 * 判断当前用户的权限
	 *
	 * @param stdRsm
	 */
	public static Map<String, Boolean> getPermission(Long stdRsm) {
		// Keys are localized button labels, so lookups must use the same loadKDString text.
		Map<String, Boolean> permission = new HashMap<>(16);

		// A null id yields an empty map, so a caller reading a label gets null, not false.
		if (stdRsm == null) {
			return permission;
		}
		List<Long> candidateIds = new ArrayList<>(1);
		candidateIds.add(stdRsm);
		String key = ResManager.loadKDString("人才库盘活-发通知", "CandidateDetailPagePlugin_10", "tsc-tstpm-formplugin",
				new Object[0]);
		permission.put(key, setPermission("btn_sendntfc",
				candidateIds, null));
		key = ResManager.loadKDString("人才库盘活-邀请更新简历", "CandidateDetailPagePlugin_11", "tsc-tstpm-formplugin",
				new Object[0]);
		permission.put(key, setPermission("btn_invite",
				candidateIds, null));
		key = ResManager.loadKDString("人才库盘活-邀请投递简历", "CandidateDetailPagePlugin_12", "tsc-tstpm-formplugin", new Object[0]);
		permission.put(key, setPermission("btn_invitedelivery",
				candidateIds, null));
		return permission;
	}

	/**
	 * 设置权限
	 *
	 * @param key 按钮标识
	 * @param candidateIds 简历id
	 * @param pageNumber 表名
	 */
	public static boolean setPermission(String key, List<Long> candidateIds, String pageNumber) {
		// An empty or null page number defaults to tstpm_stdrsm.
		if (HRStringUtils.isEmpty(pageNumber)) {
			pageNumber = "tstpm_stdrsm";
		}

		List<Long> checkButtonIds = CheckPermissionHelper.getInstance().getCurTalentAuth(key, candidateIds, pageNumber);
		// Permission is granted when the helper returns at least one id; with a single candidate
		// that means the candidate passed.
		if (checkButtonIds.size() == 0) {
			return false;
		}
		return true;
	}
}
