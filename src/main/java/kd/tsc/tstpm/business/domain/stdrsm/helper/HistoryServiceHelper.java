/*
 * Reads and updates resume version rows in tstpm_stdrsm and its related entities. getStdRsmHis
 * loads full rows of one entity for a single version id. getStdRsmHisDys lists the main-table rows
 * of a business object in ascending id order. singleUpdateHisStdRsm writes the same field values
 * to every main-table row of that business object.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import com.google.common.base.Joiner;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

/**
 * @desc 历史版本服务辅助类
 */
public class HistoryServiceHelper {

	private static final Log logger = LogFactory.getLog(HistoryServiceHelper.class);

	private HistoryServiceHelper(){

	}


	/**
	 * 人才池的历史版本服务
	 * @param hisEntryNumber 分录
	 * @param vid 版本vid
	 * @return
	 */
	public static DynamicObject[] getStdRsmHis(String hisEntryNumber, Long vid){
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(hisEntryNumber);
		final QFilter filter;
		// The main table is matched on its own id, while any other entity is matched through its
		// stdrsm link. For example, ("tstpm_stdrsm", 9) filters id = 9, and any other entity
		// filters stdrsm = 9.
		if ("tstpm_stdrsm".equals(hisEntryNumber)){
			filter = new QFilter("id", "=", vid);
		}else {
			filter = new QFilter("stdrsm", "=", vid);
		}
		// 读取全部数据
		return serviceHelper.loadDynamicObjectArray(new QFilter[]{filter});
	}

	public static DynamicObject[] getStdRsmHisDys(Long stdRsmId){
		QFilter filter = new QFilter("boid", "=", stdRsmId);
		// Keeps only rows whose sourcevid is 0 among those sharing the business-object id.
		filter.and("sourcevid", "=", 0);
		MainEntityType type = EntityMetadataCache.getDataEntityType("tstpm_stdrsm");
		DynamicObject dy = new DynamicObject(type);
		// The field list comes from a blank record of the main entity type, so every field of that
		// type is selected.
		String queryFields = HRDynamicObjectUtils.getQueryFields(dy);
		HRBaseServiceHelper stdHelper = new HRBaseServiceHelper("tstpm_stdrsm");
		return stdHelper.query(queryFields, new QFilter[]{filter}, "id asc");
	}

	/**
	 * 单独更新最新表
	 * @param stdRsmId
	 */
	public static void singleUpdateHisStdRsm(Long stdRsmId, Map<String, Object> updateMap){
		logger.info("AbstractCheckDuplicateHandler.singleUpdateHisStdRsm.updateMap:[{}]", updateMap);
		HRBaseServiceHelper hisServiceHelper = new HRBaseServiceHelper("tstpm_stdrsm");
		QFilter filter = new QFilter("boid", "=", stdRsmId);
		Set<String> fields = updateMap.keySet();
		// Only the map's keys are selected, for example "datastatus,name", so only those fields
		// are loaded and changed.
		String selectFields = Joiner.on(",").join(fields);
		logger.info("AbstractCheckDuplicateHandler.singleUpdateHisStdRsm.selectFields:[{}]", selectFields);
		DynamicObject[] updateDys = hisServiceHelper.query(selectFields, new QFilter[]{filter});
		// Every row with this boid gets the same values, not only the newest one.
		for (DynamicObject updateDy : updateDys) {
			for (Map.Entry<String, Object> entry : updateMap.entrySet()) {
				updateDy.set(entry.getKey(), entry.getValue());
			}
		}
		// All changed rows are written back in one update call.
		hisServiceHelper.update(updateDys);
	}
}
