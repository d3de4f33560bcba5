/*
 * Static helpers for the resume form and its experience sub-forms. They load resumes through a
 * cached service helper for tstpm_srrsm, tie the start and end date pickers to each other and edit
 * serialized experience lists in the page cache. They also show delete and unsaved-change
 * confirmations, format experience list cells and check whether the linked application file still
 * allows editing. Finally, they reopen the experience lists inside their containers. Most methods
 * take the current IFormView and act directly on its model, controls, parent view or page cache.
 */
package kd.tsc.tstpm.business.domain.rsm.common.helper;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.field.DateEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.business.domain.perm.offerapprove.CheckPermFactory;
import kd.tsc.tsrbd.business.domain.perm.offerapprove.RsmCheckPerm;
import kd.tsc.tsrbd.business.domain.rsmmetadata.service.ResumeMetadataService;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tsrbs.common.enums.NeedDisposeEmptyFieldEnum;
import kd.tsc.tstpm.business.domain.rsm.common.mhelper.RsmAppFileHelper;
import kd.tsc.tstpm.business.domain.rsm.common.mservice.AppFileMService;
import kd.tsc.tstpm.common.constants.rsm.sr.SrRsmKDString;

import org.apache.commons.lang3.ObjectUtils;

public class RsmHelper {
	
	private static final String KEY_OPSTATUS = "operationstatus";

	/**
	 * Matched literally by String.replace, not as a regex, in the confirm-save message, where it
	 * is swapped for a real carriage return and line feed.
	 */
	private static final String LINEFEED = "\\\\r\\\\n";

	private static final String LINEFEED_REPLACE = "\r\n";

	/**
	 * Columns whose formatted value is prefixed with the column's display name and a full-width
	 * colon, giving for example "Title：-" when the value is empty.
	 */
	private static final List<String> haveTitleFiledList = ImmutableList.of("listandspkabl.name","spoken.name","read.name","literacy.name");

	/**
	 * Also used by RsmEduExpHelper to update a resume after its highest education changes.
	 */
	public static final HRBaseServiceHelper rsmServiceHelper =
			ServiceHelperCache.getHrBaseServiceHelper("tstpm_srrsm");

	/**
	 * 查询简历主实体属性
	 */
	public static final String RSM_QUERY_PROP = "id,highesteduschool,highesteducation,hestspecialtycat,highestspecialty,"
			+ "highestdegree,index,recentcompany,recentposition,stdrsm,fullname,gender,natreg,birthday,age,partwt,workingyears,jobstatus,"
			+ "phone,email";

	/**
	 * 根据id项查询简历主
	 * @param id 主键
	 * @return 简历信息
	 */
	public static DynamicObject findOne(long id) {
		return rsmServiceHelper.queryOne(id);
	}

	private RsmHelper() {
	}


	/**
	 * 根据简历id，查询简历基本信息
	 *
	 * @param rsmId 简历id
	 * @param queryProp 指定查询属性，如果输入为空或者null，则查询简历所有属性
	 * @return 简历数据
	 */
	public static DynamicObject[] findRsmById(Long rsmId, String queryProp) {
		QFilter qFilter = new QFilter("id", "=", rsmId);
		if (HRStringUtils.isNotEmpty(queryProp)) {
			return rsmServiceHelper.query(queryProp, qFilter.toArray());
		}
		return rsmServiceHelper.loadDynamicObjectArray(qFilter.toArray());
	}

    /**
     * 根据标准简历id，查询简历列表
     *
     * @param stdRsmIds 标准简历id
     * @return 简历数据
     */
	public static DynamicObject[] findRsmByStdRsmIds(List<Long> stdRsmIds) {
		HRBaseServiceHelper serviceHelper = ServiceHelperCache.getHrBaseServiceHelper("tstpm_srrsm");
    	QFilter qFilter = new QFilter("stdrsm", "in", stdRsmIds);
        // Ordered by createtime descending, so the first element is the most recently created
        // resume among those standard resumes.
        return serviceHelper.query("id,fullname,createtime,modifytime,stdrsm,delivery", qFilter.toArray(), "createtime desc");
	}

	/**
	 * 简历基本信息中 “累计工作时长”属性值改变时，处理“工作经验”控件值改变逻辑
	 *
	 * @param date 累计工作时常属性值
	 * @param view 视图界面
	 */
	public static void handlerPartwtChange(Date date, IFormView view) {
		IDataModel model = view.getModel();
		// The two model writes happen between beginInit and endInit, which on this platform keeps
		// them from firing property-changed handlers; both fields are then refreshed on the client
		// by hand.
		model.beginInit();
		if (date != null) {
			// The month count from ResumeAnalysisHelper is stored in workingyears and also turned
			// into the displayed years-and-months text.
			int totalMonth = ResumeAnalysisHelper.calMonthByStartDate(date);
			model.setValue("workingyears", totalMonth);
			//设置工作经验显示年月
			RsmCommonHelper.setShowWorkYears(totalMonth,view);
		} else {
			model.setValue("workingyears", null);
			model.setValue("showworkingyears", null);
		}
		model.endInit();
		view.updateView("workingyears");
		view.updateView("showworkingyears");
	}

	/**
	 * Each picker is bounded by the other's value: the end date may not precede the start date,
	 * and the start may not follow the end. A null date leaves the opposite picker's bound as it
	 * was rather than clearing it.
	 */
	public static void setDataControlMinMax(Date startDate, Date endDate, IFormView view) {
		DateEdit startDateEdit = view.getControl("startdate");
		DateEdit endDateEdit = view.getControl("endingdate");

		if (null != startDate) {
			endDateEdit.setMinDate(startDate);
		}
		if (null != endDate) {
			startDateEdit.setMaxDate(endDate);
		}
	}

    /**
     * Returns true only when the data entity's type declares a property named startdate; no model
     * value is read.
     */
    public static boolean dealDateTime (IDataModel model) {
        DynamicObject dataEntity = model.getDataEntity();
        DataEntityPropertyCollection dpc = dataEntity.getDataEntityType().getProperties();
        Set<String> allFields = dpc.stream()
                .map(IMetadata::getName)
                .collect(Collectors.toSet());
        return allFields.contains("startdate");
    }

	/**
	 * 工作经历编辑界面：属性值改变
	 */
	public static void handleExpEditPropertyChange(PropertyChangedArgs pde, IFormView view) {
		String propertyKey = pde.getProperty().getName();
		IDataModel model = view.getModel();
	    if ("startdate".equals(propertyKey)) {
			// The new value comes from the first change-set entry, while the other bound is read
			// from the model, so both pickers reflect the edit at once.
			Date startDate = (Date)pde.getChangeSet()[0].getNewValue();
		    Date endingDate = model.getDataEntity().getDate("endingdate");
	  		setDataControlMinMax(startDate, endingDate, view);
	    } else if ("endingdate".equals(propertyKey)) {
			Date endingDate = (Date)pde.getChangeSet()[0].getNewValue();
		    Date startDate = model.getDataEntity().getDate("startdate");
	  		setDataControlMinMax(startDate, endingDate, view);
	    }
	}
	
	/**
	 * 工作经历、项目经历界面：加载数据后
	 */
	public static void handleRsmExpAfterBindData(IFormView view) {
		IDataModel model = view.getModel();
		Date startDate = model.getDataEntity().getDate("startdate");
		Date endingDate = model.getDataEntity().getDate("endingdate");
  		setDataControlMinMax(startDate, endingDate, view);
	}

	/**
	 * 工作经历编辑界面：加载数据
	 * @param pde 数据模型事件类
	 * @param view 界面视图
	 */
	public static void setExpEditDataModel(BizDataEventArgs pde, IFormView view, String entityId) {
		// Only a non-zero pkId opened with dataSource "1" is loaded from the cache; otherwise the
		// event's data entity is left unchanged.
		Object pkId = view.getFormShowParameter().getCustomParam("pkId");
		if (pkId == null) {
			return;
		}
		Long expId = (Long) pkId;
		String dataSource = (String) view.getFormShowParameter().getCustomParam("dataSource");
		if (expId != 0L && "1".equals(dataSource)) {
			// The cached experience list lives in the parent view's page cache, not in this form's
			// cache.
			IPageCache pageCache = view.getParentView().getPageCache();
			DynamicObject expDy =  ResumeUtilsHelper.findExpById(pageCache, expId, entityId);
			pde.setDataEntity(expDy);
		}
	}


	/**
	 * 清楚缓存对象中，当前经历的缓存
	 *
	 * @param pageCache 缓存
	 * @param deleteExpId 删除简履id
	 * @param entityId 缓存key
	 */
	public static void deleteCacheData(IPageCache pageCache, long deleteExpId, String entityId) {

		// Deserializes the cached list for entityId and removes the first entry whose id equals
		// deleteExpId. It then writes the list back, or drops the cache key when nothing remains.
		List<DynamicObject> cacheExps = ResumeUtilsHelper.deserializeDynamicObject(pageCache, entityId);
		if (cacheExps == null || cacheExps.isEmpty()) {
			return;
		}

		for (DynamicObject cacheExp : cacheExps) {
			if (deleteExpId == cacheExp.getLong("id")) {
				// Breaking right after the removal ends the for-each loop before its iterator
				// advances, so the modified list is never iterated again.
				cacheExps.remove(cacheExp);
				break;
			}
		}

		if (!cacheExps.isEmpty()) {
			String expStr = DynamicObjectSerializeUtil.serialize(cacheExps.toArray(),
					cacheExps.get(0).getDynamicObjectType());
			pageCache.put(entityId, expStr);
		} else {
			pageCache.remove(entityId);
		}
	}

	/**
	 * 删除一个经历时，弹出确认框
	 *
	 * @param billFormId 需要删除的经历标识，工作经历或者教育经历
	 * @param view 视图界面
	 */
	public static void showConfirmDeleteRsmExp(String billFormId, IFormView view) {
		view.showConfirm(SrRsmKDString.deleteOneDataTip(),
				MessageBoxOptions.OKCancel, ConfirmTypes.Delete, new ConfirmCallBackListener(billFormId));
	}
	
	public static boolean showDataChangeForm(IFormView view, IFormView parentView,
			ConfirmCallBackListener confirmCallBacks) {
		// An empty prefix means the change message is looked up under the entity id alone.
		return showDataChangeForm(view,parentView,"" ,confirmCallBacks);		
	}

	/**
	 * 关闭页面时，判断数据是否修改，如果有修改则弹出保存确认窗口
	 *
	 * @param view 前端弹窗页面
	 * @param parentView 被弹窗界面
	 * @param confirmCallBacks 弹窗回调监听
	 */
	public static boolean showDataChangeForm(IFormView view, IFormView parentView, String cacheKey,
			ConfirmCallBackListener confirmCallBacks) {
		// The change description is cached under cacheKey plus the entity id. A missing or empty
		// value means nothing changed, so no dialog is shown and false is returned.
		String changeDataMessage = view.getPageCache().get(cacheKey+view.getEntityId());
		if (HRStringUtils.isNotEmpty(changeDataMessage)) { // 数据变更
			String changeDataMessagePrefix = SrRsmKDString.billIsChange();
			String detailMsg = changeDataMessagePrefix + changeDataMessage;
			showDataChangeForm(detailMsg, view, parentView, confirmCallBacks);
            return true;
		}
        return false;
	}
	
	public static void showDataChangeForm(String detailMsg, IFormView view,
			IFormView parentView, ConfirmCallBackListener confirmCallBacks) {
		String msg = SrRsmKDString.confirmSaveChange();
		// The localized text carries the escaped line-break sequence, which becomes a real line
		// break before display.
		msg = msg.replace(LINEFEED, LINEFEED_REPLACE);
		MessageBoxOptions options = MessageBoxOptions.OKCancel;
		// Relabels the two buttons: the Cancel result shows the return-to-edit text and the Yes
		// result shows the quit-directly text.
		Map<Integer,String> btnNameMaps = Maps.newHashMapWithExpectedSize(2);
		btnNameMaps.put(MessageBoxResult.Cancel.getValue(), SrRsmKDString.returnUpdate());
		btnNameMaps.put(MessageBoxResult.Yes.getValue(), SrRsmKDString.directQuit());
		// 有父界面时在父界面弹出确认框
		if (null != parentView) {			
			parentView.showConfirm(msg, detailMsg, options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
		} else { // 否则在当前界面弹出
			view.showConfirm(msg, detailMsg, options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
		}
	}

	public static void saveRsm(DynamicObject rsmDy) {
		rsmServiceHelper.saveOne(rsmDy);
	}

	/**
	 * 经历界面，列表控件包装数据事件
	 * @param pde 事件信息
	 */
	public static void rsmExpListPackageData(PackageDataEvent pde, IFormView view) {
		// Runs for each cell: setSpecialValue first fills placeholders for empty values, then the
		// column-specific branches below may overwrite the formatted value.
		DynamicObject rowData = pde.getRowData();
		ColumnDesc source = (ColumnDesc) pde.getSource();
		String fieldKey = source.getFieldKey();
		setSpecialValue(pde, rowData, source, fieldKey);
		if (HRStringUtils.equals("schoolname.name", fieldKey)) { // 学校名称
			String number = rowData.getString("schoolname.number");
			// For the school with this fixed number, the free-text othschname replaces the
			// base-data name.
			if (HRStringUtils.equals("30000010_S", number)) { // 其他
				pde.setFormatValue(rowData.getString("othschname"));
			}
		} else if (HRStringUtils.equals("langcertscore", fieldKey)) {
			BigDecimal bigDecimal = rowData.getBigDecimal("langcertscore");
			// compareTo treats 0 and 0.00 alike, whereas equals would also compare scale, so any
			// zero score is shown as "-".
			if (bigDecimal.compareTo(BigDecimal.ZERO) == 0) { // 等于0
				pde.setFormatValue("-");
			}
		} else if (HRStringUtils.equals(KEY_OPSTATUS, fieldKey)) { // 操作状态
			pde.setFormatValue(view.getFormShowParameter().getStatusValue());
		} else if (fieldKey.contains("showlength") || "showprojectduration".equals(fieldKey)) { // 时长
			/**
			 * 工作、教育经历列表控件，列表的时长列是通过在当前对象上封装一个showlength字段，用于列表展示
			 */
			Date startDate = rowData.getDate("startdate");
			Date endingDate = rowData.getDate("endingdate");
			// The property check avoids reading ishitherto on entity types that lack it; when the
			// flag is set the end date becomes now, so an ongoing experience's duration grows over
			// time.
			if (rowData.getDynamicObjectType().getProperties().containsKey("ishitherto") && rowData.getBoolean("ishitherto")) {
				endingDate = new Date();
			}
			int month = ResumeAnalysisHelper.calMonthByStartDate(startDate, endingDate);
			pde.setFormatValue(ResumeAnalysisHelper.getWorkYearShow(month));
		} else if (HRStringUtils.equals("languagename.name", fieldKey)) { // 语言类型

			String number = rowData.getString("languagename.number");
			boolean isContainOthLanguageType = rowData.getDynamicObjectType().getProperties()
					.containsKey("othlanguagetype");
			// Both the fixed language number and an othlanguagetype property on the row are
			// required before the free text is shown.
			if (HRStringUtils.equals("1080_S", number) && isContainOthLanguageType) { // 其他
				pde.setFormatValue(rowData.getString("othlanguagetype"));
			}
		} else if (HRStringUtils.equals("industrytype.name", fieldKey)) { // 行业
			String number = rowData.getString("industrytype.number");
			boolean isContainOthIndustry = rowData.getDynamicObjectType().getProperties()
					.containsKey("othindustry");
			if (HRStringUtils.equals("1210_S", number) && isContainOthIndustry) { // 其他
				pde.setFormatValue(rowData.getString("othindustry"));
			}
		} else if(HRStringUtils.equals("city.name",fieldKey)){
			Long id = rowData.getLong("city.id");
			boolean isContainOth = rowData.getDynamicObjectType().getProperties()
					.containsKey("workaddress");
			// A city id of 0 means no base-data city was chosen. In that case a non-empty
			// workaddress is shown instead, while an empty one leaves the formatted value
			// unchanged.
			if (id==0 && isContainOth) { // 其他
				String workAddress = rowData.getString("workaddress");
				if(ObjectUtils.isNotEmpty(workAddress)){
					pde.setFormatValue(workAddress);
				}
			}
		}
	}

	/**
	 * 将列表属性中，获奖名称，证书名称等属性进行特殊处理
	 * @param pde 事件信息
	 * @param rowData 行数据
	 * @param source 列
	 * @param fieldKey 字段名
	 */
	private static void setSpecialValue(PackageDataEvent pde, DynamicObject rowData, ColumnDesc source, String fieldKey) {
		// Only columns listed in NeedDisposeEmptyFieldEnum are touched. A value counts as empty
		// when the raw field is null or the formatted value is an empty string. Titled columns
		// then show the title with "-" or with the raw field value; other columns get "-" only
		// when empty and otherwise keep their value.
		if (NeedDisposeEmptyFieldEnum.isExist(fieldKey)){
			boolean isEmpty =  rowData.get(fieldKey) == null || "".equals(pde.getFormatValue());
			if (haveTitleFiledList.contains(fieldKey)) {
				String localeValue = source.getSrcFieldProp().getDisplayName().getLocaleValue();
				if(isEmpty){
					pde.setFormatValue(localeValue+"："+"-");
				} else{
					pde.setFormatValue(localeValue+"："+rowData.get(fieldKey));
				}
			} else {
				if(isEmpty){
					pde.setFormatValue("-");
				}
			}
		}
	}

	public static boolean appFileValidCanEdit(IFormView view) {
		DynamicObject rsmDy = view.getModel().getDataEntity();

		long appFileId = rsmDy.getLong("appfile");
		if (appFileId == 0) { // 没有申请进程时可以编辑
			return true;
		}

		// 有申请进程，但是申请进程状态不是操作中状态
		if (!RsmAppFileHelper.appFileIsInProcess(appFileId)) {
			IFormView parentView = view.getParentView();
			parentView.showTipNotification(SrRsmKDString.editInProcess());
			view.sendFormAction(parentView);
			return false;
		}

		return true;
	}

	/**
	 * 校验工作经历是否处于流程中，如果不是则显示提示信息
	 *
	 * @param expId 简历经历id
	 * @param expEntityId 经历的实体标识
	 * @param view 前端弹窗
	 * @return true 工作经历可编辑，false 工作经历不可编辑
	 */
	public static boolean rsmExpValidCanEdit(long expId, String expEntityId, IFormView view) {
		// Only the rsm reference of the experience is queried. A missing experience, or a resume
		// lookup with no rows, counts as editable. Unlike appFileValidCanEdit, the tip goes to the
		// grandparent view and a zero appfile id is still passed to the in-process check.
		DynamicObject expDy = ServiceHelperCache.getHrBaseServiceHelper(expEntityId)
				.queryOne("rsm", expId);
		if (null != expDy) {
			long rsmId = expDy.getLong("rsm");
			DynamicObject[] rsmDyArr = RsmHelper.findRsmById(rsmId,
					"appfile");
			if ((null != rsmDyArr) && (rsmDyArr.length > 0)) {
				long appFileId = rsmDyArr[0].getLong("appfile");
				if (!RsmAppFileHelper.appFileIsInProcess(appFileId)) { // 申请进程不是处理中
					IFormView parentView = view.getParentView().getParentView();
					parentView.showTipNotification(SrRsmKDString.editInProcess());
					view.sendFormAction(parentView);
					return false;
				}
			}
		}
		return true;
	}

	public static DynamicObject getAppFileByStdRsmMidAndPositionId(Long mid, Long positionId, Date applyTime) {
		return AppFileMService.getAppFileByStdRsmIdAndPositionId(mid, positionId, applyTime);
	}

	/**
	 * 重新加载工作经验及学习经历列表
	 * @param view 简历主实体界面
	 */
	public static void reloadExpList(IFormView view) {
		// An empty tpsys falls back to "KD" and a missing recrutyp to 1020. ResumeMetadataService
		// then returns a map whose keys are used as list page keys and whose values are used as
		// container keys; each pair is reloaded in turn.
		Long rsmId = view.getModel().getDataEntity().getLong("id");
		DynamicObject dataEntity = view.getModel().getDataEntity();
		String ecosystem = dataEntity.getString("tpsys");
		if(ObjectUtils.isEmpty(ecosystem)){
			ecosystem = "KD";
		}
		Long recrutyp = Optional.ofNullable(dataEntity.getDynamicObject("recrutyp")).map(it->it.getLong("id")).orElse(1020L);
		Map<String, String> entryInfoMap = ResumeMetadataService.getEntryInfo("5", recrutyp, ecosystem, false);
		for (Map.Entry<String, String> entry : entryInfoMap.entrySet()) {
			reloadRsmExpView(entry.getKey(),entry.getValue(),rsmId,view);
		}
	}

	/**
	 * 重新加载工作经验或学习经历列表
	 * @param pageKey 列表功能key
	 * @param containerKey 容器控件key
	 * @param rsmId 简历id
	 * @param view 简历主实体界面
	 */
	public static void reloadRsmExpView(String pageKey, String containerKey, Long rsmId, IFormView view) {
		FormShowParameter formShowParameter = view.getFormShowParameter();
		// Each list opens inside its container through the tstpm_list_rsm list form. The resume id
		// is passed as text ("0" when null), together with this form's dataSource and status.
		ListShowParameter expShowParameter = FormShowHelper.createListFormShowParameter("tstpm_list_rsm", containerKey, pageKey, ShowType.InContainer, null);
		if (rsmId == null) {
			expShowParameter.setCustomParam("rsm_id", "0");
		} else {
			expShowParameter.setCustomParam("rsm_id", rsmId.toString());
		}
		String dataSource = (String) formShowParameter.getCustomParam("dataSource");
		expShowParameter.setCustomParam("dataSource", dataSource);
		expShowParameter.setStatus(formShowParameter.getStatus());
		// When the rsm permission checker lets the current user skip checks, the list opens with
		// rights granted; otherwise setHasRight is not called.
		RsmCheckPerm checkPerm = (RsmCheckPerm) CheckPermFactory.getInstance().getCheckPerm("rsm");
		boolean isSkipCheckPerm = checkPerm.skipCheckPerm(view, RequestContext.get().getCurrUserId());
		if (isSkipCheckPerm) {
			expShowParameter.setHasRight(true);
		}
		view.showForm(expShowParameter);
	}
}
