/*
 * Keeps a resume business object in step with its delivery, application file and sub-page rows,
 * and copies or saves it. save runs in one transaction. It saves the delivery, writes the delivery
 * id onto the resume, saves the resume with a code-rule number when it has none, updates the
 * linked application file, and then replaces the stored sub-page rows; a failure rolls all of it
 * back. The setDeliveryIsDisplay methods decide which deliveries stop being shown and set or clear
 * the resume's appfile; their in-memory changes are stored only when save runs. copy builds a
 * duplicate with new ids and audit fields.
 */
package kd.tsc.tstpm.business.domain.rsm.common.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.constants.rsm.ResumeConstants;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.rsm.common.RsmCommonService;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tsrbs.common.exception.TSCBizException;
import kd.tsc.tstpm.business.domain.rsm.common.mhelper.RsmAppFileHelper;
import kd.tsc.tstpm.business.domain.rsm.common.mservice.AppFileMService;

/**
 * 简历服务类统一api
 */
public class ResumeBoHelper {

	/**
	 * Service helper for "tstpm_srrsm", used here to save resumes, deliveries and sub-page rows
	 * and to create empty objects of named entity types.
	 */
	private static final HRBaseServiceHelper RSM_HELPER = new HRBaseServiceHelper("tstpm_srrsm");

	private ResumeBoHelper() {

	}

	public static AppResumeBo getAppResumeBo(Long rsmId) {
		return RsmCommonService.getAppResumeBo(rsmId);
	}

	/**
	 * 同步投递的isfiledisplay字段
	 *
	 * @param appFileId 申请文件id
	 * @param resumeBo 简历
	 */
	public static void setDeliveryIsDisplayNew(long appFileId, AppResumeBo resumeBo) {
		DynamicObject appFile = null;
		if (appFileId != 0L) {
			String selStr = "id,name,number,deliveryrec,isbinddelyrec";
			appFile = RsmAppFileHelper.queryOneById(appFileId, selStr);
		}
		// The file is used only when the id is non-zero and the lookup returns data; an id of 0 or
		// a missing file falls to the else branch, which hides the resume's own delivery in memory
		// and clears appfile.
		if (appFileId != 0L && !HRObjectUtils.isEmpty(appFile)) {
			//有申请文件
			resumeBo.getRsm().set("appfile", appFile.get("id"));
			DynamicObject delivery = resumeBo.getDelivery();
			if (delivery == null) {
				// Without a delivery the appfile link is still set, but no display flag is
				// touched.
				return;
			}
			//根据appFile主键，查询所有关联的简历，拿到投递
			QFilter qFilter = new QFilter("appfile", "=", appFileId);
			DynamicObject[] rsmArr = ResumeUtilsHelper.getServiceHelper("tstpm_srrsm")
					.query("id,appfile,delivery", new QFilter[]{qFilter});
			List<Long> deliveryIdList = Lists.newArrayListWithExpectedSize(rsmArr.length);
			for (DynamicObject dy : rsmArr) {
				DynamicObject deliveryDy = dy.getDynamicObject("delivery");
				if (deliveryDy != null) {
					deliveryIdList.add(deliveryDy.getLong("id"));
				}
			}
			//如果存在投递，刷新全部的显示状态为false
			if (deliveryIdList != null && !deliveryIdList.isEmpty()) {
				HRBaseServiceHelper serviceHelper = ResumeUtilsHelper.getServiceHelper("tstpm_srrdelivery");
				QFilter idQFilter = new QFilter("id", "in", deliveryIdList);
				DynamicObject[] deliveryDyArr = serviceHelper.query("id,isfiledisplay", new QFilter[]{idQFilter});
				for (DynamicObject deliveryDy : deliveryDyArr) {
					deliveryDy.set("isfiledisplay", Boolean.FALSE);
				}
				// Every delivery of every resume on the file is set not shown and updated in one
				// call; the resume's own in-memory delivery is not changed here. Example: a file
				// with three resumes, two of them holding deliveries, updates those two records.
				serviceHelper.update(deliveryDyArr);
			}
		} else {
			//如果前端传递的是无申请文件id(申请文件不存在)或者不是数据库查出来的申请文件
			//说明简历没有文件
			setDeliveryDisplayFalse(resumeBo);
			resumeBo.getRsm().set("appfile", null);
		}

	}

	public static void setDeliveryIsDisplay(long appFileId, AppResumeBo resumeBo) {
		DynamicObject appFile = null;
		if (appFileId != 0L) {
			String selStr = "id,name,number,deliveryrec,isbinddelyrec";
			appFile = RsmAppFileHelper.queryOneById(appFileId, selStr);
			if (null != appFile) {
				// For a file not bound to its delivery, the file's own delivery is hidden and
				// updated directly, but only when it has a non-zero id and was loaded from the
				// database. For a bound file, only the resume's delivery is hidden in memory.
				if (!appFile.getBoolean("isbinddelyrec")) {
					//非绑定关系才处理,查询投递，将投递的显示状态改为false
					DynamicObject deliveryDy = appFile.getDynamicObject("deliveryrec");
					if (null != deliveryDy && deliveryDy.getLong("id") != 0 && deliveryDy.getDataEntityState()
							.getFromDatabase()) {
						deliveryDy.set("isfiledisplay", Boolean.FALSE);
						ResumeUtilsHelper.getServiceHelper("tstpm_srrdelivery").updateOne(deliveryDy);
					}
				} else {
					//绑定关系时，将简历投递改成显示状态false
					setDeliveryDisplayFalse(resumeBo);
				}
			}
		} else {
			//未选择申请文件，将当前投递的显示状态改为false
			setDeliveryDisplayFalse(resumeBo);
		}

		// A non-zero id whose file is not found changes no display flag and clears appfile, the
		// same as passing 0 except that the delivery stays shown.
		if (null == appFile) {
			resumeBo.getRsm().set("appfile", null);
		} else {
			resumeBo.getRsm().set("appfile", appFile.get("id"));
		}

	}

	/**
	 * Changes only the in-memory object; nothing is saved here.
	 */
	public static void setDeliveryDisplayFalse(AppResumeBo resumeBo) {
		DynamicObject deliveryDy = resumeBo.getDelivery();
		if (null != deliveryDy) {
			deliveryDy.set("isfiledisplay", Boolean.FALSE);
		}
	}

	public static void save(AppResumeBo resumeBo) {
		DynamicObject rsm = resumeBo.getRsm();
		DynamicObject delivery = resumeBo.getDelivery();
		TXHandle txHandle = TX.required();
		try {
			if (delivery != null) {
				RSM_HELPER.saveOne(delivery);
			}
			// Must run before saveOneRsm so the resume is saved with the delivery id in both
			// delivery and delivery_id.
			beforeSaveOpRsm(resumeBo);
			saveOneRsm(rsm);
			// Runs after the resume is saved because it reads the resume's appfile and may store
			// the resume on the file as appres.
			handlerAppFile(resumeBo);
			handlerSubForm(resumeBo);
		} catch (Exception ex) {
			// Any exception marks the transaction for rollback and is rethrown wrapped in
			// TSCBizException; the handle is closed in every case.
			txHandle.markRollback();
			throw new TSCBizException(ex);
		} finally {
			txHandle.close();
		}
	}

	public static void handlerSubForm(AppResumeBo resumeBo) {
		//遍历子实体，删除子实体
		DynamicObject rsm = resumeBo.getRsm();
		if (null == rsm) {
			return;
		}
		// Existing rows of each sub-page are deleted by resume id before the map's collections are
		// saved, so stored rows are replaced, not merged, and a sub-page missing from the map ends
		// with no rows. Keys starting with "tsirm" are skipped, so their rows are never deleted
		// here, yet any such collection in the map is still saved below.
		for (String pagekey : ResumeConstants.SUBPAGES) {
			if(pagekey.startsWith("tsirm")){
				continue;
			}
			ServiceHelperCache.getHrBaseServiceHelper(pagekey)
					.deleteByFilter(new QFilter[]{new QFilter("rsm", "=",
							rsm.getLong("id"))});
		}
		for (DynamicObjectCollection coll : resumeBo.getDyoCollMap().values()) {
			if (coll != null && !coll.isEmpty()) {
				RSM_HELPER.save(coll);
			}
		}
	}

	private static void beforeSaveOpRsm(AppResumeBo resumeBo) {
		DynamicObject rsm = resumeBo.getRsm();
		DynamicObject delivery = resumeBo.getDelivery();
		if (null != delivery) {
			rsm.set("delivery", delivery.getLong("id"));
			rsm.set("delivery_id", delivery.getLong("id"));
		}
	}

	private static void handlerAppFile(AppResumeBo resumeBo) {
		DynamicObject rsm = resumeBo.getRsm();
		// 获取申请文件ID
		long appFileId = ResumeUtilsHelper.getId(rsm, "appfile");
		// A resume without a file (id 0) is left alone. For a file not bound to a delivery, the
		// file's delivery is also updated from the resume and the resume is set as appres. In both
		// cases recrutyp is copied from the resume before the file is saved.
		if (appFileId != 0L) {
			DynamicObject appFile = RsmAppFileHelper.queryOneById(appFileId);
			RsmCommonService.updateAppFileByAppResume(appFile, resumeBo);
			if (!appFile.getBoolean("isbinddelyrec")) {
				RsmCommonService.updateAppFileDeliveryByAppResume(appFile, resumeBo);
				appFile.set("appres", resumeBo.getRsm());
			}
			long recrutypId = resumeBo.getRsm().getLong("recrutyp");
			appFile.set("recrutyp", recrutypId);
			AppFileMService.saveOne(appFile);
		}
	}

	public static AppResumeBo copy(AppResumeBo resumeBo) {
		DynamicObject rsm = resumeBo.getRsm();
		Date currDate = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
		Set<String> rsmIgnoreKeys = Sets.newHashSet();
		handleIgnoreKeys(rsmIgnoreKeys);
		// The links to the application file and delivery are left out, so the new resume starts
		// with no file and gets its delivery only through the new AppResumeBo.
		rsmIgnoreKeys.add("appfile");
		rsmIgnoreKeys.add("delivery");
		rsmIgnoreKeys.add("appfile_id");
		rsmIgnoreKeys.add("delivery_id");
		DynamicObject newRsm = RSM_HELPER.generateEmptyDynamicObject();
		HRDynamicObjectUtils.copy(rsm, newRsm, rsmIgnoreKeys);
		handleDyo(newRsm, currDate);

		Set<String> deliveryIgnoreKeys = Sets.newHashSet();
		handleIgnoreKeys(deliveryIgnoreKeys);
		DynamicObject delivery = getDelivery(resumeBo);
		DynamicObject newDelivery = RSM_HELPER.generateEmptyDynamicObject(delivery.getDataEntityType().getName());
		HRDynamicObjectUtils.copy(delivery, newDelivery, deliveryIgnoreKeys);
		handleDyo(newDelivery, currDate);
		newDelivery.set("applytime", currDate);

		AppResumeBo newAppResumeBo = new AppResumeBo(newRsm, newDelivery);
		// Loads every sub-page into the source object first, so copying changes the source's map
		// as a side effect.
		loadAllListData(resumeBo);
		Map<String, DynamicObjectCollection> dyoCollMap = resumeBo.getDyoCollMap();
		for (Map.Entry<String, DynamicObjectCollection> entry : dyoCollMap.entrySet()) {
			DynamicObjectCollection oldColl = entry.getValue();
			if (oldColl == null || oldColl.isEmpty()) {
				continue;
			}
			DynamicObjectCollection newColl = new DynamicObjectCollection();
			for (DynamicObject oldDyo : oldColl) {
				DynamicObject newDyo = RSM_HELPER.generateEmptyDynamicObject(entry.getKey());
				Set<String> dyoIgnoreKeys = new HashSet<>();
				dyoIgnoreKeys.add("rsm");
				handleIgnoreKeys(dyoIgnoreKeys);
				HRDynamicObjectUtils.copy(oldDyo, newDyo, dyoIgnoreKeys);
				newDyo.set("rsm", newRsm.getLong("id"));
				handleDyo(newDyo, currDate);
				newColl.add(newDyo);
			}
			newAppResumeBo.setEntry(entry.getKey(), newColl);
		}
		return newAppResumeBo;
	}

	private static void handleIgnoreKeys(Set<String> set) {
		set.add("id");
		set.add("createtime");
		set.add("creator");
		set.add("modifytime");
		set.add("modifier");
	}

	/**
	 * One currDate is passed through a whole copy, so the resume, delivery and rows share the same
	 * create time. The creator is the current request user, and the modify fields are cleared.
	 */
	private static void handleDyo(DynamicObject dyo, Date currDate) {
		dyo.set("id", ID.genLongId());
		dyo.set("createtime", currDate);
		dyo.set("creator", TSCRequestContext.getUserId());
		dyo.set("modifytime", null);
		dyo.set("modifier", null);
	}

	public static void loadAllListData(AppResumeBo resumeBo) {
		RsmCommonService.loadAllListData(resumeBo);
	}

	public static DynamicObject[] getRsmByStdRsmIds(List<Long> stdRsmIds) {
		// Ordered by the delivery's apply time, latest first, so the first row for a given
		// standard resume is its most recent one.
		QFilter filter = new QFilter("stdrsm", "in", stdRsmIds);
		return RSM_HELPER.query(
				"delivery, delivery.applytime, appfile,fullname,stdrsm",
				new QFilter[]{filter}, "delivery.applytime desc");
	}

	public static DynamicObject[] getAppFileNotNullOfRsmByStdRsmIds(List<Long> stdRsmIds) {
		QFilter filter = new QFilter("stdrsm", "in", stdRsmIds);
		// appfile != 0 keeps only resumes linked to an application file.
		filter.and("appfile", "!=", 0L);
		return RSM_HELPER.query(
				"delivery, appfile,fullname,stdrsm",
				new QFilter[]{filter}, "delivery.applytime desc");
	}

	public static void setResumeBoExp(AppResumeBo resumeBo, String expSubPage) {
		for (String subpage : ResumeConstants.SUBPAGES) {
			// Each sub-page except expSubPage is reloaded and overwrites the object's entry;
			// expSubPage keeps whatever the object already holds.
			if (!subpage.equals(expSubPage)) {
				DynamicObjectCollection collection = RsmCommonService.getRsmList(resumeBo, subpage);
				resumeBo.setEntry(subpage, collection);
			}
		}
	}

	public static void saveOneRsm(DynamicObject rsm) {
		if (null == rsm) {
			return;
		}
		String number = rsm.getString("number");
		// A resume without a number gets one from the "tstpm_rsm" code rule before saving; an
		// existing number is kept.
		if (HRStringUtils.isEmpty(number)) {
			String codeNumber = CodeRuleServiceHelper.getNumber("tstpm_rsm", rsm, null);
			rsm.set("number", codeNumber);
		}
		RSM_HELPER.saveOne(rsm);
	}

	public static DynamicObject getDelivery(AppResumeBo resumeBo) {
		return RsmCommonService.getDelivery(resumeBo);
	}

	public static DynamicObject getDelivery(DynamicObject rsmDt) {
		return RsmCommonService.getDelivery(rsmDt);
	}

	public static void updateAppFileDeliveryByAppResume(DynamicObject appFile, AppResumeBo resumeBo) {
		RsmCommonService.updateAppFileDeliveryByAppResume(appFile, resumeBo);
	}

	public static void updateAppFileByAppResume(DynamicObject appFile, AppResumeBo resumeBo) {
		RsmCommonService.updateAppFileByAppResume(appFile, resumeBo);
	}

}
