/*
 * Builds the table rows and status checks behind a standard-resume detail page. The record lists
 * gather the main standard resume and its merged ones through ResumeDyUtil and load their
 * delivered resumes. They then join application files, positions and deliveries, and flag a row as
 * merged ("1") when its stdrsm id is in mergeIds. The eligibility checks read the tspr_appfile
 * record for a resume and position: delivery is allowed when none exists, or when it has status
 * "B" and was eliminated more than 180 days ago. The data-status checks turn the standard resume's
 * datastatus into a localized message, where an empty string means the check passed, and the view
 * overload closes the page when it fails.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbd.common.utils.PageUtils;
import kd.tsc.tstpm.business.domain.rsm.common.helper.RDeliveryHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.ResumeBoHelper;
import kd.tsc.tstpm.business.domain.rsm.common.mhelper.RsmAppFileHelper;
import kd.tsc.tstpm.business.domain.rsm.common.service.AILabelMsgHelper;
import kd.tsc.tstpm.business.domain.sendmessage.service.SendMsgServiceHelper;
import kd.tsc.tstpm.common.utils.ResumeDyUtil;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class StdRsmBusiAppHelper {

	private static final Log logger = LogFactory.getLog(StdRsmBusiAppHelper.class);

	private static final String KEY_RESUME = "resume";

	private static final String KEY_DELIVERY = "rdelivery";

	private static final String KEY_MERGE = "merge";

	private static final String KEY_CREATE_ORG = "createorg";

	private static final String KEY_ADMIN_ORG = "adminorg";

	private static final String KEY_POSPRIN = "posprin";

	private static final String KEY_POSITION_STATUS = "positionstatus";

	private static final String KEY_APPFILE_STATUS = "appfilestatus";

	private static final String KEY_RECRUSTG_STATUS = "recrustgstatus";

	private static final String KEY_APPLY_TIME = "applytime";

	private static final String KEY_POSITION_ID = "positionid";

	private static final String KEY_APPFILE_ID = "appfileid";

	/**
	 * Column keys in the same order as the values passed to addRow in
	 * getMainStdRsmApplyRecordList. Rows are positional, so adding or moving a key means changing
	 * that call in step.
	 */
	private static final String[] APPLY_RECORD_FIELDS = { "applyposition", KEY_CREATE_ORG, KEY_ADMIN_ORG, KEY_POSPRIN,
			KEY_POSITION_STATUS, KEY_APPFILE_STATUS, KEY_RECRUSTG_STATUS, KEY_APPLY_TIME, KEY_MERGE, KEY_POSITION_ID,
			KEY_APPFILE_ID };

	/**
	 * Column keys matched by position to the seven values added per row in getStdRsmHisEntryData.
	 */
	private static final String[] STD_RSM_HIS_ENTRY_FIELDS = { "fullname", "phone", "email", "vid", "version",
			"operatedate", "stdrsm" };

	/**
	 * Column keys matched by position to the six values added per row in
	 * getMainStdRsmDeliveryRecordList.
	 */
	private static final String[] DELIVERY_RECORD_FIELDS = { "resume", "name", "fromposition", "rdelivery", "merge",
			"datefield" };

	/**
	 * 查询当前主标准简历及其合并标准简历的投递简历信息
	 * 
	 * @param mainStdRsmId 主标准简历id
	 * @param mergeIds     已合并的标准简历Id
	 */
	public static TableValueSetter getMainStdRsmDeliveryRecordList(Long mainStdRsmId, List<Long> mergeIds) {
		List<Long> stdRsmIds = ResumeDyUtil.getStdRsmIds(mainStdRsmId, mergeIds);

		DynamicObject[] rsmDys = ResumeBoHelper.getRsmByStdRsmIds(stdRsmIds);
		// With no delivered resumes the setter comes back with no fields and no rows, while the
		// normal path declares all six columns even if later filtering were to leave rows out.
		if (rsmDys.length == 0) {
			return new TableValueSetter();
		}

		// Ids may include 0 for resumes without an application file; those are skipped in the loop
		// below rather than filtered here.
		List<Long> appFileIds = Arrays.stream(rsmDys).map(dy -> dy.getLong("appfile"))
				.collect(Collectors.toList());

		DynamicObject[] appFileList = RsmAppFileHelper.queryByIds(appFileIds);

		// Keyed by application file id, so each resume's position is found in the loop without
		// another query.
		Map<Long, DynamicObject> appMap = getPositionByAppFile(appFileList);

		TableValueSetter vs = new TableValueSetter();
		for (String field : DELIVERY_RECORD_FIELDS) {
			vs.addField(field);
		}

		for (DynamicObject rsmDy : rsmDys) {
			Long appFileId = rsmDy.getLong("appfile");
			DynamicObject position = null;
			String numberAndName = "";
			// appfile 0 means no application file: position text stays "" and no map lookup is
			// made. An application file not yet bound to a position also leaves it "".
			if (null != appFileId && appFileId != 0) {
				position = appMap.get(appFileId);
				numberAndName = null == position ? "" : getPositionText(position);
			}

			// 根据stdrsm获取是否合并
			long stdRsmId = rsmDy.getLong("stdrsm");
			logger.info("StdRsmBusiAppHelper.getMainStdRsmDeliveryRecordList.stdRsmId[{}]", stdRsmId);
			logger.info("StdRsmBusiAppHelper.getMainStdRsmDeliveryRecordList.mergeIds[{}]", mergeIds);

			String merge = "0";
			//stdRsm为已合并简历的stdRsmId是，就是合并；否则就不是
			if (null != mergeIds && mergeIds.contains(stdRsmId)) {
				merge = "1";
			}

			// applytime is read from the resume's delivery reference and formatted to minute
			// precision, so seconds are dropped, e.g. 14:05:59 is shown as 14:05.
			Date applytime = rsmDy.getDynamicObject("delivery").getDate("applytime");

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

			// Values follow DELIVERY_RECORD_FIELDS: resume id, full name, position text, delivery
			// id, merge flag, formatted apply time.
			vs.addRow(
					rsmDy.getLong("id"),
					rsmDy.getString("fullname"),
					numberAndName, rsmDy.getDynamicObject("delivery").getLong("id"), merge,
					simpleDateFormat.format(applytime));
		}

		return vs;
	}

	/**
	 * 简历申请表查出申请岗位
	 *
	 * @param dys
	 */
	public static Map<Long, DynamicObject> getPositionByAppFile(DynamicObject[] dys) {
		// Collectors.toMap throws on a duplicate id or a null value, so app files not yet bound to a
		// position are left out of the map.
		return Arrays.stream(dys).filter(dy -> null != dy.getDynamicObject("position"))
				.collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getDynamicObject("position")));
	}

	public static TableValueSetter getStdRsmHisEntryData(DynamicObject[] hisDys) {
		TableValueSetter tableValueSetter = new TableValueSetter();
		for (String field : STD_RSM_HIS_ENTRY_FIELDS) {
			tableValueSetter.addField(field);
		}

		// Walks the array from last to first, so rows come out in reverse array order.
		for (int index = hisDys.length - 1; index >= 0; index--) {
			DynamicObject hisRsmDy = hisDys[index];
			// Version labels come from the array position, not the loop order: with three entries
			// the rows read v3, v2, v1, and the first array element is always v1.
			int rowNum = index + 1;

			tableValueSetter.addRow(
					hisRsmDy.getString("fullname"),
					hisRsmDy.getString("phone"),
					hisRsmDy.getString("email"),
					hisRsmDy.getLong("id"),
					"v" + rowNum,
					hisRsmDy.get("createtime"),
					hisRsmDy.getLong("boid")
			);
		}
		return tableValueSetter;
	}

	/**
	 * 查询主标准简历及其合并标准简历的应聘记录，组装为表格数据
	 *
	 * @param mainStdRsmId
	 * @param mergeIds
	 */
	public static TableValueSetter getMainStdRsmApplyRecordList(Long mainStdRsmId, List<Long> mergeIds) {
		// This query returns null when no resumes are found, which the null check below covers.
		List<Map<String, Object>> applyRecordList = queryMainStdRsmApplyRecordList(mainStdRsmId, mergeIds);

		TableValueSetter vs = new TableValueSetter();
		// Fields are declared only when records exist, so an empty result is a setter with no
		// columns at all.
		if (null != applyRecordList && applyRecordList.size() > 0) {
			for (String field : APPLY_RECORD_FIELDS) {
				vs.addField(field);
			}

			for (Map<String, Object> applyRecordMap : applyRecordList) {
				Object applyPosition = applyRecordMap.get("applyposition");
				Object createOrg = applyRecordMap.get(KEY_CREATE_ORG);
				Object adminOrg = applyRecordMap.get(KEY_ADMIN_ORG);
				Object posprin = applyRecordMap.get(KEY_POSPRIN);
				Object positionStatus = applyRecordMap.get(KEY_POSITION_STATUS);
				Object appfileStatus = applyRecordMap.get(KEY_APPFILE_STATUS);
				Object recrustgStatus = applyRecordMap.get(KEY_RECRUSTG_STATUS);
				Object applyTime = applyRecordMap.get(KEY_APPLY_TIME);
				Object merge = applyRecordMap.get(KEY_MERGE);
				Object positionId = applyRecordMap.get(KEY_POSITION_ID);
				Object appfileId = applyRecordMap.get(KEY_APPFILE_ID);
				// Argument order must match APPLY_RECORD_FIELDS, because addRow is positional and
				// the map keys are not used to place values.
				vs.addRow(
						applyPosition,
						createOrg,
						adminOrg,
						posprin,
						positionStatus,
						appfileStatus,
						recrustgStatus,
						applyTime,
						merge,
						positionId,
						appfileId
				);
			}
		}

		return vs;
	}

	/**
	 * 查询当前主标准简历及其合并标准简历的应聘记录
	 *
	 * @param mainStdRsmId 主标准简历id
	 * @param mergeIds     已合并的标准简历Id
	 */
	public static List<Map<String, Object>> queryMainStdRsmApplyRecordList(Long mainStdRsmId, List<Long> mergeIds) {
		List<Long> stdRsmIds = ResumeDyUtil.getStdRsmIds(mainStdRsmId, mergeIds);

		DynamicObject[] rsmDys = ResumeBoHelper.getAppFileNotNullOfRsmByStdRsmIds(stdRsmIds);
		if (rsmDys == null || rsmDys.length == 0) {
			return null;
		}

		// Sized from the count before de-duplication, so it may be larger than the final list.
		List<Map<String, Object>> applyRecordList = Lists.newArrayListWithExpectedSize(rsmDys.length);

		// 按appfile去重
		rsmDys = reMoveDuplicateResume(rsmDys);

		for (DynamicObject rsmDy : rsmDys) {
			Map<String, Object> applyRecordMap = Maps.newHashMapWithExpectedSize(16);
			//投递简历应聘登记ID
			DynamicObject appFile = RsmAppFileHelper.queryOneById(rsmDy.getLong("appfile"));
			DynamicObject delivery = RDeliveryHelper.getDeliveryById(
					rsmDy.getDynamicObject("delivery").getLong("id")
			);

			// positionId stays 0 when the application file has no position, and that 0 is what
			// gets stored under positionid.
			Long positionId = 0L;
			DynamicObject position = null;
			if (appFile.getDynamicObject("position") != null) {
				positionId = appFile.getDynamicObject("position").getLong("id");
				position = SendMsgServiceHelper.getInstance()
						.queryPositionById(positionId);
			}

			String applyPosition = "";
			String createorg = "";
			String adminorg = "";
			String posprin = "";
			String positionstatus = "";
			//已绑定岗位时取岗位信息
			if (null != position) {
				applyPosition = getPositionText(position);
				createorg = position.getString("createorg.name");
				adminorg = position.getString("adminorg.name");
				posprin = getPosprin(position);
				positionstatus = position.getString("positionstatus");
			}

			// 根据stdrsm获取是否合并
			long stdRsmId = rsmDy.getLong("stdrsm");
			logger.info("StdRsmBusiAppHelper.getMainStdRsmApplyRecordList.stdRsmId[{}]", stdRsmId);
			logger.info("StdRsmBusiAppHelper.getMainStdRsmApplyRecordList.mergeIds[{}]", mergeIds);

			String merge = "0";
			//stdRsm为已合并简历的stdRsmId是，就是合并；否则就不是
			if (null != mergeIds && mergeIds.contains(stdRsmId)) {
				merge = "1";
			}

			applyRecordMap.put("applyposition", applyPosition);
			applyRecordMap.put(KEY_CREATE_ORG, createorg);
			applyRecordMap.put(KEY_ADMIN_ORG, adminorg);
			applyRecordMap.put(KEY_POSPRIN, posprin);
			applyRecordMap.put(KEY_POSITION_STATUS, positionstatus);
			applyRecordMap.put(KEY_APPFILE_STATUS, appFile.getString("filestatus"));
			//recrustg.name + “-” + recrustat.name
			applyRecordMap.put(KEY_RECRUSTG_STATUS, getLinkStatus(appFile));
			// Stored as the raw value from the delivery, unlike the delivery list, which formats
			// it to a string.
			applyRecordMap.put(KEY_APPLY_TIME, delivery.get("applytime"));
			applyRecordMap.put(KEY_MERGE, merge);
			applyRecordMap.put(KEY_POSITION_ID, positionId);
			applyRecordMap.put(KEY_APPFILE_ID, appFile.getLong("id"));

			applyRecordList.add(applyRecordMap);
		}

		return applyRecordList;
	}

	public static void printLabel(Long stdRsmId, Integer type) {
		// stdRsmId is passed as both of the first two arguments.
		AILabelMsgHelper.publishMsg(stdRsmId, stdRsmId, type);
	}

	//岗位的编号+"-"+岗位的名称
	private static String getPositionText(DynamicObject position) {
		String number = position.getString("number");
		String name = position.getString("name");

		// E.g. number P001 and name Engineer give "P001-Engineer".
		return number + "-" + name;
	}

	/**
	 * 按appfile去重
	 *
	 * @param rsmDys
	 */
	private static DynamicObject[] reMoveDuplicateResume(DynamicObject[] rsmDys) {
		List<DynamicObject> rsmDyList = Lists.newArrayListWithExpectedSize(rsmDys.length);
		Set<Long> rsmDyIdSet = Sets.newHashSetWithExpectedSize(rsmDys.length);
		for (DynamicObject rsmDy : rsmDys) {
			// Set.add returns false for an appfile already seen, so later duplicates are dropped
			// and order is kept: appfiles 5, 7, 5 keep the first two resumes.
			if (rsmDyIdSet.add(rsmDy.getLong("appfile"))) {
				rsmDyList.add(rsmDy);
			}
		}
		return rsmDyList.toArray(new DynamicObject[0]);
	}

	//获取岗位的岗位负责人
	private static String getPosprin(DynamicObject position) {
		// Reads the multi-valued responsible-person field; each element holds the person under
		// fbasedataid.
		DynamicObjectCollection collection = position.getDynamicObjectCollection("manageinfo.posprin");
		String posprinNames = "";
		if (null != collection && collection.size() > 0) {
			for (DynamicObject dy : collection) {
				DynamicObject baseData = dy.getDynamicObject("fbasedataid");
				// Elements with no person are skipped, so they add neither a name nor a comma.
				if (null == baseData) {
					continue;
				}

				// The first name starts the string and later ones are appended after a comma, e.g.
				// A, (none), B gives "A,B".
				if (HRStringUtils.isEmpty(posprinNames)) {
					posprinNames = baseData.getString("name");
				} else {
					posprinNames = posprinNames + "," + baseData.getString("name");
				}
			}
		}

		return posprinNames;
	}

	// recrustg.name + “-” + recrustat.name
	private static String getLinkStatus(DynamicObject dy) {
		List<String> nameList = Lists.newArrayListWithExpectedSize(2);

		String stageName = dy.getString("recrustg.name");
		nameList.add(stageName);

		String stateName = dy.getString("recrustat.name");
		nameList.add(stateName);

		// skipNulls leaves out a missing name together with its separator: stage "Interview" with
		// state "Passed" gives "Interview-Passed", and a null state gives just "Interview".
		return Joiner.on("-").skipNulls().join(nameList);
	}

	/**
	 * 根据标准简历id，查询该标准简历最新的投递记录
	 *
	 * @param stdRsmId
	 */
	public static DynamicObject queryLatestDeliveryByStdRsmId(Long stdRsmId) {
		HRBaseServiceHelper resumeHelper = new HRBaseServiceHelper("tstpm_rsm");
		QFilter qFilter = new QFilter("stdrsm", "=", stdRsmId);
		// Sorted by the delivery's applytime descending, so the first resume carries the latest
		// delivery.
		DynamicObject[] resumeDys = resumeHelper.query("delivery", new QFilter[]{qFilter}, "delivery.applytime desc");
		if (resumeDys.length > 0) {
			return resumeDys[0].getDynamicObject("delivery");
		}
		// Null when the standard resume has no resumes at all.
		return null;
	}

	/**
	 * 查询标准简历对某岗位是否可邀请投递
	 *
	 * @param stdRsmId
	 * @param positionId
	 * @return true:可投递
	 */
	public static boolean queryCandidateDeliveryStatus(long stdRsmId, long positionId) {
		boolean candidateDeliveryStatus = false;

		// The application file is looked up by the standard resume's mid value rather than by
		// stdRsmId itself.
		DynamicObject stdRsmDy = StandardResumeDataHelper.queryOne(stdRsmId);

		long mainStdRsmId = stdRsmDy.getLong("mid");

		HRBaseServiceHelper appfileHelper = new HRBaseServiceHelper("tspr_appfile");
		QFilter qFilter = new QFilter("stdrsm", "=", mainStdRsmId);
		qFilter.and("position", "=", positionId);
		// Loads a single application file for that main resume and position; null means the
		// position was never applied for.
		DynamicObject appfileDy = appfileHelper.loadDynamicObject(qFilter);

		if (appfileDy == null) {
			// 未应聘过该岗位，可投递简历。
			candidateDeliveryStatus = true;
		} else {
			String filestatus = appfileDy.getString("filestatus");
			// Any status other than "B" keeps the result false.
			if (HRStringUtils.equals("B", filestatus)) {
				Date eliminatetime = appfileDy.getDate("eliminatetime");
				Date now = new Date();
				// Whole days come from integer division, so 180.9 days counts as 180 and still
				// blocks. Only 181 or more full days allow a new delivery. Any status other than
				// "B" always blocks.
				// A missing eliminatetime counts as 0 days, as in the batch check, and blocks delivery.
				int days = null == eliminatetime ? 0 : (int) ((now.getTime() - eliminatetime.getTime()) / (1000 * 60 * 60 * 24));
				// 淘汰超过180天，可重新投递
				if (days > 180) {
					candidateDeliveryStatus = true;
				}
			}
		}

		return candidateDeliveryStatus;
	}

	public static Map<Long, Boolean> batchQueryCandidateDeliveryStatus(List<Long> stdRsmIdList, long positionId) {

		// Every requested id starts as deliverable; an id with no matching application file stays
		// TRUE.
		Map<Long, Boolean> candidateDeliveryStatusMap = Maps.newHashMapWithExpectedSize(stdRsmIdList.size());
		// 默认都可以投递
		for (Long stdRsmId : stdRsmIdList) {
			candidateDeliveryStatusMap.put(stdRsmId, Boolean.TRUE);
		}

		HRBaseServiceHelper appfileHelper = new HRBaseServiceHelper("tspr_appfile");
		// Unlike the single check, this filters on the given ids directly and does not look up
		// their mid.
		QFilter qFilter = new QFilter("stdrsm", "in", stdRsmIdList);
		qFilter.and("position", "=", positionId);
		DynamicObject[] appfileDys = appfileHelper.loadDynamicObjectArray(new QFilter[]{qFilter});

		Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());

		for (DynamicObject appfileDy : appfileDys) {
			String filestatus = appfileDy.getString("filestatus");
			Date eliminatetime = appfileDy.getDate("eliminatetime");

			int days = 0;
			if (eliminatetime != null) {
				// Whole days by integer division; a missing eliminatetime leaves 0, which blocks
				// delivery.
				days = (int) ((now.getTime() - eliminatetime.getTime()) / (1000 * 60 * 60 * 24));
			}

			// The owner is read from the application file's stdrsm reference, so it matches one of
			// the requested ids.
			long stdRsmId = appfileDy.getDynamicObject("stdrsm").getLong("id");

			// appFile.filestatus == B 且 eliminatetime 超过180天，则可重新投递；否则不可投递
			if (!HRStringUtils.equals("B", filestatus)
					|| days <= 180) {
				candidateDeliveryStatusMap.put(stdRsmId, Boolean.FALSE);
			}
		}

		return candidateDeliveryStatusMap;
	}

	public static DynamicObject[] queryAppFileByIds(List<Long> appFileIds) {
		HRBaseServiceHelper appFileHelper = new HRBaseServiceHelper("tspr_appfile");
		// Loads full records by primary key for all given ids in one call.
		return appFileHelper.loadDynamicObjectArray(appFileIds.toArray(new Long[0]));
	}

	public static DynamicObject queryAppFileById(Object appFileId) {
		HRBaseServiceHelper helper = new HRBaseServiceHelper("tspr_appfile");
		return helper.queryOne(appFileId);
	}

	/**
	 * 检查标准简历状态
	 * 
	 * @param stdRsmId
	 */
	public static String checkStdRsmDataStatus(long stdRsmId) {

		String checkResult = "";

		// Only datastatus is read; any status other than deleted or blacklisted leaves the result
		// empty, which callers treat as passing.
		DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);

		String dataStatus = stdRsmDy.getString("datastatus");

		if (ResumeHisDataStatusEnum.DELETED.getStatus().equals(dataStatus)) {
			// deleted
			checkResult = ResManager.loadKDString("您无法操作，标准简历已删除。", "StdRsmBusiAppHelper_0", "tsc-tstpm-business", new Object[0]);
		} else if (ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(dataStatus)) {
			// black_list
			checkResult = ResManager.loadKDString("您无法操作，人员已在黑名单。", "StdRsmBusiAppHelper_1", "tsc-tstpm-business", new Object[0]);
		}

		return checkResult;
	}

	/**
	 * 黑名单列表详情页检查标准简历信息 - 黑名单详情页面预期的简历状态跟详情页面的正好相反，不能用同一个方式检查
	 * 
	 * @param stdRsmId
	 */
	public static String checkBlacklistDetailPageStdRsmDataStatus(long stdRsmId) {

		String checkResult = "";

		DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);

		String dataStatus = stdRsmDy.getString("datastatus");

		// The blacklist detail page expects the blacklisted state, so here an effecting (active)
		// resume is the failure case, the reverse of checkStdRsmDataStatus(long).
		if (ResumeHisDataStatusEnum.DELETED.getStatus().equals(dataStatus)) {
			// deleted
			checkResult = ResManager.loadKDString("您无法操作，标准简历已删除。", "StdRsmBusiAppHelper_0", "tsc-tstpm-business", new Object[0]);
		} else if (ResumeHisDataStatusEnum.EFFECTING.getStatus().equals(dataStatus)) {
			// effecting
			checkResult = ResManager.loadKDString("您无法操作，人员已不在黑名单。", "StdRsmBusiAppHelper_2", "tsc-tstpm-business", new Object[0]);
		}

		return checkResult;
	}

	/**
	 * 检查标准简历状态，不通过时提示并关闭页面
	 * 
	 * @param candidateView 候选人页面
	 * @param currentView   当前页面
	 * @return 检查是否通过
	 */
	public static boolean checkStdRsmDataStatus(IFormView candidateView, IFormView currentView) {

		// Both the id and the status come from the candidate page's custom parameters; the id is
		// cast to Long and unboxed into a primitive.
		long stdRsmId = (Long) candidateView.getFormShowParameter().getCustomParam("id");

		String dataStatus = (String) candidateView.getFormShowParameter().getCustomParam("datastatus");

		String checkResult = "";

		// 针对黑名单列表详情页面 跟详情页面 简历状态判断处理相反
		if (StringUtils.equals(ResumeHisDataStatusEnum.BLACK_LIST.getStatus(), dataStatus)) {
			// 黑名单列表详情页检查标准简历信息
			checkResult = checkBlacklistDetailPageStdRsmDataStatus(stdRsmId);
		} else {
			checkResult = checkStdRsmDataStatus(stdRsmId);
		}

		// Any non-empty message means failure: the error is shown, the pages are closed, and false
		// is returned so the caller can stop.
		if (ObjectUtils.isNotEmpty(checkResult)) {
			PageUtils.showErrorNotificationAndClosePage(candidateView.getMainView(), currentView, candidateView,
					checkResult);
			return false;
		}
		return true;
	}

}
