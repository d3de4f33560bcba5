/*
 * Reads blacklist records for resumes. loadSingle turns the given mid values into tstpm_stdrsm
 * primary keys with one query. It then fetches the blacklist rows whose objid is one of those
 * keys, sorted by modifytime descending, and returns only the first row. getBlackListDys queries
 * the blacklist objid values directly and returns ids that occur an odd number of times.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * @desc 黑名单数据转换工具
 */
public class BlacklistDataHelper {

	/**
	 * Helper bound to tstpm_blacklist and used by loadSingle; getBlackListDys gets its helper from
	 * the cache instead.
	 */
	private static HRBaseServiceHelper BLACKLIST_HELPER = new HRBaseServiceHelper("tstpm_blacklist");

	private BlacklistDataHelper() {

	}


	/**
	 * 加载单个黑名单
	 * @param objId RSM的objid
	 * @return
	 */
	public static DynamicObject loadSingle(long objId) {
		// Wraps the single id in a one-element list so both overloads run the same two-step query.
		return loadSingle(ImmutableList.of(objId));
	}

	/**
	 * 加载资源黑名单的方法
	 * @return
	 */
	public static DynamicObject loadSingle(List<Long> objList) {
		QFilter filter = new QFilter("mid", "in", objList);
		HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tstpm_stdrsm");
		DynamicObject[] dys = helper.query(new QFilter[]{filter});
		// Primary keys of the tstpm_stdrsm rows found by mid; when no row matches, the set is
		// empty and the blacklist filter below is built on that empty set.
		Set<Object> idSets = Arrays.stream(dys).map(DataEntityBase::getPkValue).collect(Collectors.toSet());
		QFilter qFilter = new QFilter("objid", "in", idSets);
		DynamicObject[] blacklistDys = BLACKLIST_HELPER.query("objid,creator, createtime, modifier, modifytime, addsource, blareason", 
					new QFilter[] { qFilter }, "modifytime desc");
		// Rows are sorted by modifytime descending, so this is the latest one; null when there is none.
		return blacklistDys.length > 0 ? blacklistDys[0] : null;
	}


	public static List<Long> getBlackListDys(List<Long> stdRsmIds){
		QFilter filter = new QFilter("objid", "in", stdRsmIds);
		HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tstpm_blacklist");
		DynamicObject[] dys = helper.query("objid", new QFilter[]{filter});
		List<Long> result = Lists.newArrayListWithExpectedSize(dys.length);
		Arrays.stream(dys).forEach(dy->{
			long stdRsmId = dy.getLong("objid");
			// Toggles each id: a first occurrence adds it, a second removes it, a third adds it
			// back. For example, rows with objid 5, 5, 7 give [7].
			if (result.contains(stdRsmId)){
				result.remove(Long.valueOf(stdRsmId));
			}else {
				result.add(stdRsmId);
			}
		});
		return result;

	}

}
