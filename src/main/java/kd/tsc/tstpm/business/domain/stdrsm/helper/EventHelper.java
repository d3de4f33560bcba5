/*
 * Creates and looks up event records. getHisEvent builds a new tstpm_eventtpl record with fixed
 * coded settings, saves it and returns it. queryBoEvent loads the business-event relation record
 * that matches a source business-object id and a status.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @desc 消息服务辅助类
 */
public class EventHelper {

	private static final Log logger = LogFactory.getLog(EventHelper.class);
	private static final HRBaseServiceHelper EVENT_HELPER = new HRBaseServiceHelper("tstpm_eventtpl");
	private static final HRBaseServiceHelper BUS_EVENT_HELPER = new HRBaseServiceHelper("tstpm_busieventreltpl");


	private EventHelper(){

	}
	
	/**
	 * Despite the get prefix, each call inserts a new event row; the stdRsmId argument is not used
	 * in the body.
	 */
	public static DynamicObject getHisEvent(Long stdRsmId) {
		DynamicObjectType eventType = EntityMetadataCache.getDataEntityType("tstpm_eventtpl");
		DynamicObject event = new DynamicObject(eventType);
		// 执行类型为必须执行
		event.set("eventtype", "1");
		// 执行方式为异步
		event.set("executeway", "1");
		// 状态为新建
		event.set("status", "1");
		// 单次发送
		event.set("eventbatchtype", "1");
		EVENT_HELPER.save(new DynamicObject[] { event });
		// The id is read after the save call and written to the log.
		logger.info("EventHelper.getHisEvent.event:[{}]", event.getLong("id"));
		return event;
	}



	public static DynamicObject queryBoEvent(Long sourceBo, String status){
		QFilter filter = new QFilter("boid", "=", sourceBo);
		filter.and("status", "=", status);
		// Both conditions must match: boid equal to the source object and the given status.
		return BUS_EVENT_HELPER.loadDynamicObject(new QFilter[]{filter});
	}
}
