/*
 * Adapts an incoming application resume into standard-resume entity data, then looks it up,
 * creates it or updates it. ResumeMapping, keyed by the incoming resume's entity name, maps each
 * resume entity to a standard entity, and the entry for the resume's own name gives the standard
 * main entity. Creation and update both build a map from standard entity name to collection, with
 * the main entity first and the other entries added by fillEntryData. A resume service then saves
 * or edits that map, with education experience as the duplicate entry, and an operation record is
 * written. Duplicate lookup builds a smaller main-plus-education map instead.
 */
package kd.tsc.tstpm.business.domain.stdrsm.handler.adapt;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.utils.DynamicObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.tsc.tsrbd.business.domain.rule.service.AutoRuleFactory;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tstpm.business.domain.stdrsm.domain.ResumeOpRecord;
import kd.tsc.tstpm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tstpm.business.domain.stdrsm.enums.RsmBizEnum;
import kd.tsc.tstpm.business.domain.stdrsm.factory.RsmPrototypeFactory;
import kd.tsc.tstpm.business.domain.stdrsm.handler.config.ResumeMapping;
import kd.tsc.tstpm.business.domain.stdrsm.handler.entity.Context;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tstpm.business.domain.stdrsm.service.duplicate.DuplicateService;
import kd.tsc.tstpm.business.domain.stdrsm.service.duplicate.IDuplicateService;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.ResumeService;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.StdRsmOpRecordService;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.resume.IResumeService;
import kd.tsc.tstpm.business.domain.talentpool.enums.TalentPoolOpEnum;
import kd.tsc.tstpm.business.domain.talentpool.factory.TalentPoolServiceFactory;
import kd.tsc.tstpm.business.domain.talentpool.modal.IReserveService;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentListFunService;

import org.apache.commons.lang3.ObjectUtils;

public class StdRsmAdapt {

	/**
	 * Used only for info-level traces of entity names and serialized parameter maps.
	 */
	private static final Log logger = LogFactory.getLog(StdRsmAdapt.class);

	/**
	 * 返回复合查重策略的标准简历
	 */
	public static DynamicObject isExistStandResume(AppResumeBo appResumeBo) {
		// The resume's entity name serves twice: it selects which mapping to load, and it is the
		// key for the standard main entity inside that mapping.
		String rsmType = appResumeBo.getRsm().getDataEntityType().getName();
		Map<String, String> resumeMapping = ResumeMapping.getResumeMapping(rsmType);
		// 主实体
		String mainEntryNumber = resumeMapping.get(rsmType);
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(mainEntryNumber);
		//将传递的简历信息json转化为简历结构
		DynamicObject stdRsm = new DynamicObject(entityType);
		// Copies the incoming fields into an empty standard-main object so the duplicate check
		// sees data in the standard structure.
		HRDynamicObjectUtils.copy(appResumeBo.getRsm(), stdRsm);
		Map<String, DynamicObjectCollection> paramMap = getDuplicateParam(appResumeBo, stdRsm);
		final DuplicateService duplicateService = new IDuplicateService(mainEntryNumber);
		Context context = duplicateService.doCheckDuplicate(paramMap, Boolean.TRUE);
		Set<Long> duplicateRsm = context.getDuplicateRsm();
		if (!duplicateRsm.isEmpty()) {
			// Only the first id is used, so with several matches the returned resume depends on
			// the set's iteration order.
			long duplicateRsmId = duplicateRsm.iterator().next();
			return StdRsmServiceHelper.getStdRsmDy(duplicateRsmId);
		}
		// Callers receive null when no duplicate matches.
		return null;
	}

	/**
	 * 标准简历新增
	 */
	public static Map<String, Long> addStandResume(AppResumeBo appResumeBo, ResumeTypeEnum typeEnum) {
		IDataEntityType dataEntityType = appResumeBo.getRsm().getDataEntityType();
		String rsmMainEntryNumber = dataEntityType.getName();
		Map<String, String> resumeMapping = ResumeMapping.getResumeMapping(rsmMainEntryNumber);
		// A linked map keeps insertion order: the main entity first, then the other entries in
		// mapping iteration order.
		Map<String, DynamicObjectCollection> param = Maps.newLinkedHashMapWithExpectedSize(16);
		String stdRsmMainEntryNumber = resumeMapping.get(rsmMainEntryNumber);
		DynamicObject stdRsmDy = new DynamicObject(EntityMetadataCache.getDataEntityType(stdRsmMainEntryNumber));
		// Add-mode cloning fills the freshly built stdRsmDy from the incoming resume; the id
		// returned later is read from stdRsmDy after saving.
		DynamicObject rsmDy = RsmPrototypeFactory.getInstance(ModelType.MAIN_RSM_ADD).clone(appResumeBo.getRsm(),
				stdRsmDy);
		// Third-party keys are set before the object enters the collection, so they are saved with
		// it.
		setTpInfo(rsmDy, appResumeBo);
		DynamicObjectCollection stdRsmCollection = new DynamicObjectCollection(
				EntityMetadataCache.getDataEntityType(stdRsmMainEntryNumber), null);
		stdRsmCollection.add(rsmDy);
		// 主实体
		param.put(stdRsmMainEntryNumber, stdRsmCollection);
		// 其他实体数据
		fillEntryData(appResumeBo, param, stdRsmMainEntryNumber);
		ResumeService resumeService = RsmPrototypeFactory.getResumeService(ModelType.MAIN_RSM_DEFAULT_SERVICE);
		resumeService.init(rsmDy);
		// 设置重复字段
		resumeService.setDuplicateEntry("tstpm_stdeduexp");
		resumeService.saveResume(param, stdRsmDy.getLong("id"));
		// 人才寻访回流走单独的流程
		if (typeEnum == ResumeTypeEnum.ANALYSIS) {
			TalentListFunService.saveOneReserveRecord(stdRsmDy.getLong("id"), appResumeBo.getTalentId());
		} else {
			// 调用人才转化规则引擎
			IReserveService service = TalentPoolServiceFactory.getReserveService(TalentPoolOpEnum.RESERVE);
			// This scene code must match the sceneNumber sent to the rule engine below.
			List<String> buNumberList = service.getBuNumber(appResumeBo, typeEnum, "TSC_SCENE_10010");
			// 根据条件构造规则引擎的入参
			List<Map<String, Object>> engineParam = service.buildRuleEngineParam(param, stdRsmMainEntryNumber);
			for (String buNumber : buNumberList) {
				// 基础请求参数业务系统和场景编码bizApp,sceneNumber,buNumber
				Map<String, Object> baseRequestMap = Maps.newHashMapWithExpectedSize(8);
				baseRequestMap.put("bizApp", "tstpm");
				baseRequestMap.put("sceneNumber", "TSC_SCENE_10010");
				baseRequestMap.put("buNumber", buNumber);
				// One batch runs per business unit. Each failing unit sends the resume to the
				// unclassified list, so two failing units call saveCandidate2UnClassFy twice for
				// the same id.
				boolean isHandleSucess = AutoRuleFactory.getDefaultAutoRuleService().executeBatch(baseRequestMap,
						engineParam);
				if (!isHandleSucess) {
					// 放入未分入池简历
					TalentListFunService.saveCandidate2UnClassFy(Collections.singletonList(stdRsmDy.getLong("id")));
				}
			}
		}
		// The creation record is written on both branches, only after the resume is saved.
		StdRsmOpRecordService.getInstance().resumeCreateOpRecord(new ResumeOpRecord(rsmDy, appResumeBo, typeEnum));
		return ImmutableMap.of("id", stdRsmDy.getLong("id"));
	}

	/**
	 * 增加第三方主键
	 */
	private static void setTpInfo(DynamicObject rsmDy, AppResumeBo appResumeBo) {
		String tpStdRsmId = appResumeBo.getTpStdRsmId();
		// An id that is null or empty skips both fields, so tpsys is set only together with
		// tpdataid.
		if (ObjectUtils.isNotEmpty(tpStdRsmId)) {
			rsmDy.set("tpdataid", tpStdRsmId);
			rsmDy.set("tpsys", appResumeBo.getTpSys());
		}
	}

	/**
	 * 标准简历更新
	 */
	public static void diffUpdateStandResume(Long stdRsmId, AppResumeBo appResumeBo, ResumeTypeEnum typeEnum) {
		// A null id returns at once: nothing is loaded, saved or recorded.
		if (stdRsmId == null) {
			return;
		}
		Map<String, DynamicObjectCollection> param = Maps.newLinkedHashMapWithExpectedSize(16);
		DynamicObject rsm = appResumeBo.getRsm();
		String rsmType = rsm.getDataEntityType().getName();
		Map<String, String> resumeMapping = ResumeMapping.getResumeMapping(rsmType);
		// 主实体
		String stdRsmMainEntryName = resumeMapping.get(rsmType);
		logger.info("StdRsmAdapt.diffUpdateStandResume.stdRsmMainEntryName:[{}]", stdRsmMainEntryName);
		DynamicObject oldStdRsmDy = StdRsmServiceHelper.getStdRsmByMid(stdRsmMainEntryName, stdRsmId);
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(stdRsmMainEntryName);
		DynamicObjectCollection rsmCollection = new DynamicObjectCollection(entityType, null);
		// Update-mode cloning applies the incoming resume onto the stored one loaded by id.
		DynamicObject stdRsm = RsmPrototypeFactory.getInstance(ModelType.MAIN_RSM_UPDATE).clone(rsm, oldStdRsmDy);
		RsmBizEnum operateRecord = RsmBizEnum.RESUME_OPERATE_RECORD;
		// Changed fields are computed before editResume runs, while the stored record still holds
		// its old values; the raw List cast adapts the returned type.
		List<Map<String, Object>> changeListMap = (List) operateRecord.getChangeFieldValues(stdRsm, stdRsmId);
		rsmCollection.add(stdRsm);
		param.put(stdRsmMainEntryName, rsmCollection);
		// 其他实体数据
		fillEntryData(appResumeBo, param, stdRsmMainEntryName);
		IResumeService resumeService = RsmPrototypeFactory.getResumeService(ModelType.MAIN_RSM_DEFAULT_SERVICE);
		resumeService.init(stdRsm);
		// 设置重复字段
		resumeService.setDuplicateEntry("tstpm_stdeduexp");
		// The edit is keyed by the existing id rather than by any id on the cloned object.
		resumeService.editResume(param, stdRsmId);
		DynamicObject position = appResumeBo.getPosition();
		StdRsmOpRecordService.getInstance().resumeUpdateOR(stdRsm, position, typeEnum, changeListMap);
	}

	/**
	 * 通过第三方主键决定简历是否存在
	 */
	public static DynamicObject isExistStandResume(String tpDataId) {
		// Matches the third-party id only among records with datastatus 1 that are the current
		// version, and asks for the id field alone.
		QFilter qFilter = new QFilter("tpdataid", "=", tpDataId);
		qFilter.and("datastatus", "=", "1");
		qFilter.and("iscurrentversion", "=", "1");
		return StandardResumeDataHelper.queryOneByFilter("id", new QFilter[]{qFilter});
	}

	/**
	 * 离散实体
	 */
	private static void fillEntryData(AppResumeBo appResumeBo, Map<String, DynamicObjectCollection> param,
			String entryNumber) {
		// 获取映射
		Map<String, String> resumeMapping = ResumeMapping
				.getResumeMapping(appResumeBo.getRsm().getDataEntityType().getName());
		// Each mapping entry pairs a resume entity name with its standard entity name.
		for (Map.Entry<String, String> mapping : resumeMapping.entrySet()) {
			// 简历实体
			String rsmEntry = mapping.getKey();
			// 标准简历实体
			String stdEntry = mapping.getValue();
			// The main entity is skipped because the caller has already put it into param.
			if (stdEntry.equals(entryNumber)) {
				continue;
			}
			DynamicObjectCollection collection = appResumeBo.getEntry(rsmEntry);
			logger.info("StdRsmAdapt.diffUpdateStandResume: entry name[{}], entry[{}]", rsmEntry, collection);
			// An empty source puts null only when no non-empty value is stored yet. If two resume
			// entities map to one standard entity, an earlier filled collection survives a later
			// empty one.
			if (!collection.isEmpty()) {
				DynamicObjectCollection entryCollection = getStdRsmCollection(collection, stdEntry);
				param.put(stdEntry, entryCollection);
			} else {
				if (ObjectUtils.isEmpty(param.get(stdEntry))) {
					param.put(stdEntry, null);
				}
			}
		}
	}

	private static DynamicObjectCollection getStdRsmCollection(DynamicObjectCollection collection,
			String entryNumber) {
		// Each source row becomes a new object of the standard entity type, so the result
		// collection holds only rows of entryNumber's type.
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(entryNumber);
		DynamicObjectCollection result = new DynamicObjectCollection(entityType, null);
		ImmutableSet set = ImmutableSet.of("id");
		for (DynamicObject dy : collection) {
			DynamicObject stdEntryDy = new DynamicObject(entityType);
			// The same one-element set holding "id" is handed to every row copy.
			DynamicObjectUtils.copy(dy, stdEntryDy, set);
			result.add(stdEntryDy);
		}
		logger.info("StdRsmAdapt.getStdRsmCollection.result[{}]", SerializationUtils.toJsonString(result));
		return result;
	}

	/**
	 * 复合查重需要的参数做入参
	 */
	private static Map<String, DynamicObjectCollection> getDuplicateParam(AppResumeBo appResumeBo, DynamicObject stdRsm) {
		// 标准简历数据实体
		String mainEntryNumber = stdRsm.getDataEntityType().getName();
		Map<String, DynamicObjectCollection> paramMap = Maps.newHashMapWithExpectedSize(16);
		// resume基本信息
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(mainEntryNumber);
		DynamicObjectCollection mainDyCollection = new DynamicObjectCollection(entityType, null);
		mainDyCollection.add(stdRsm);
		paramMap.put(mainEntryNumber, mainDyCollection);
		// Education rows are read from a fixed entity name, regardless of the mapping used above.
		DynamicObjectCollection collection = appResumeBo.getEntry("tstpm_srrsmeduexp");
		// The mapping is fetched with the "10040_S" key, and only its first entry's value is taken
		// as the standard education entity.
		Map<String, String> resumeMapping = ResumeMapping
				.getResumeMapping(appResumeBo.getRsm().getDataEntityType().getName(), "10040_S");
		// 教育经历数据
		String stdEntryNumber = resumeMapping.entrySet().iterator().next().getValue();
		// Optional.of demands a non-null collection, so the lambda runs for any collection
		// reached. An empty one still puts an empty education collection into the map.
		Optional.of(collection).ifPresent((coll) -> {
			MainEntityType eduEntityType = EntityMetadataCache.getDataEntityType(stdEntryNumber);
			DynamicObjectCollection eduCollection = new DynamicObjectCollection(eduEntityType, null);
			coll.forEach((dy) -> {
				DynamicObject stdEdu = new DynamicObject(eduEntityType);
				DynamicObjectUtils.copy(dy, stdEdu);
				eduCollection.add(stdEdu);
			});
			paramMap.put(stdEntryNumber, eduCollection);
		});
		// Logs the complete duplicate-check input, serialized as JSON.
		logger.info("StdRsmAdapt.getDuplicateParam.paramMap:[{}]", SerializationUtils.toJsonString(paramMap));
		return paramMap;
	}

}
