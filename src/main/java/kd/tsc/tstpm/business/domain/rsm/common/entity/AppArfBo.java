/*
 * Carries one resume record together with its delivery, position, talent and employee ids,
 * third-party identifiers and a map of sub-page rows keyed by entity name. setEntry stores rows
 * under any name, but the readers only return them for allowed names. getEntry and getEntryList
 * check ResumeConstants.SUBPAGES, and the IR variants check the entry list that
 * ResumeMetadataService returns for "tsirm_srrsm" with "3". A name outside the allowed set gets a
 * new empty collection, never the stored data.
 */
package kd.tsc.tstpm.business.domain.rsm.common.entity;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tsc.tsrbd.business.domain.rsmmetadata.service.ResumeMetadataService;
import kd.tsc.tsrbd.common.constants.rsm.ResumeConstants;

public class AppArfBo implements Serializable {

	private static final long serialVersionUID = -5622587818114996623L;

	private DynamicObject rsm;
	private DynamicObject delivery;
	private DynamicObject position;
	private Long talentId;
	Long empId;
	String isOpen;
	private String tpAppfileId;
	// 第三方 关联标准简历id
	private String tpStdRsmId;
	private String tpSys;

	public Long getEmpId() {
		return empId;
	}

	public void setEmpId(Long empId) {
		this.empId = empId;
	}

	public String getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(String isOpen) {
		this.isOpen = isOpen;
	}

	public String getTpSys() {
		return tpSys;
	}

	public void setTpSys(String tpSys) {
		this.tpSys = tpSys;
	}

	/**
	 * 子页面的数据key:动态对象合集value
	 */
	private Map<String, DynamicObjectCollection> dyoCollMap = new HashMap<>(16);

	public AppArfBo(DynamicObject rsm) {
		this.rsm = rsm;
	}

	public AppArfBo(DynamicObject rsm, DynamicObject delivery) {
		this.rsm = rsm;
		this.delivery = delivery;
	}

	/**
	 * Copies references, not contents: the new object shares the same rsm, delivery and map
	 * instance, so entries set through either object show in both. Position, empId and isOpen are
	 * not carried over.
	 */
	public AppArfBo(AppArfBo bo) {
		this.rsm = bo.getRsm();
		this.delivery = bo.getDelivery();
		this.dyoCollMap = bo.getDyoCollMap();
		this.talentId = bo.getTalentId();
		this.tpAppfileId = bo.getTpAppfileId();
		this.tpStdRsmId = bo.getTpStdRsmId();
		this.tpSys = bo.getTpSys();
	}

	public DynamicObject getRsm() {
		return rsm;
	}

	public void setRsm(DynamicObject rsm) {
		this.rsm = rsm;
	}

	public DynamicObject getDelivery() {
		return delivery;
	}

	public void setDelivery(DynamicObject delivery) {
		this.delivery = delivery;
	}

	/**
	 * 设置子页面数据
	 *
	 * @param entityName 子页面实体
	 * @param dyoColl 最新数据
	 */
	public void setEntry(String entityName, DynamicObjectCollection dyoColl) {
		dyoCollMap.put(entityName, dyoColl);
	}

	/**
	 * A null or empty list becomes an empty collection stored under the name, which getEntry then
	 * reports as empty.
	 */
	public void setEntry(String entityName, List<DynamicObject> dyl) {
		DynamicObjectCollection dyoColl = new DynamicObjectCollection();
		if (dyl != null && !dyl.isEmpty()) {
			dyoColl.addAll(dyl);
		}
		setEntry(entityName, dyoColl);
	}

	/**
	 * 获取子页面的信息，若不是则返回 空集合
	 *
	 * @param entityName 子页面实体
	 * @return 返回信息
	 */
	public DynamicObjectCollection getEntry(String entityName) {
		// Example: a name absent from SUBPAGES returns an empty collection even when the map holds
		// rows for it.
		if (!Arrays.asList(ResumeConstants.SUBPAGES).contains(entityName)) {
			return new DynamicObjectCollection();
		}
		DynamicObjectCollection coll = dyoCollMap.get(entityName);
		// The empty collection returned here is new and not put in the map, so rows added to it
		// are not kept; use setEntry to store them.
		if (coll == null || coll.isEmpty()) {
			return new DynamicObjectCollection();
		}
		return coll;
	}


	/**
	 * 获取子页面的信息，若不是则返回 空集合
	 * 内推简历子实体获取
	 * @param entityName 子页面实体
	 * @return 返回信息
	 */
	public DynamicObjectCollection getEntryIR(String entityName) {
		// The metadata service is called on every invocation to get the allowed names.
		if (!ResumeMetadataService.getAllEntry("tsirm_srrsm", "3").contains(entityName)) {
			return new DynamicObjectCollection();
		}
		DynamicObjectCollection coll = dyoCollMap.get(entityName);
		if (coll == null || coll.isEmpty()) {
			return new DynamicObjectCollection();
		}
		return coll;
	}

	/**
	 * 获取子页面的信息，若不是则返回 空集合
	 *
	 * @param entityName 子页面实体
	 * @return 返回信息
	 */
	public List<DynamicObject> getEntryList(String entityName) {
		if (!Arrays.asList(ResumeConstants.SUBPAGES).contains(entityName)) {
			return new DynamicObjectCollection();
		}
		// Unlike getEntry, the stored value is returned as is, so an allowed name with nothing
		// stored yields null and a stored collection is returned directly.
		return dyoCollMap.get(entityName);
	}

	/**
	 * 获取子页面的信息，若不是则返回 空集合
	 * 内推简历子实体信息获取
	 * @param entityName 子页面实体
	 * @return 返回信息
	 */
	public List<DynamicObject> getEntryListIR(String entityName) {
		if (!ResumeMetadataService.getAllEntry("tsirm_srrsm","3").contains(entityName)) {
			return new DynamicObjectCollection();
		}
		return dyoCollMap.get(entityName);
	}

	public Map<String, DynamicObjectCollection> getDyoCollMap() {
		return dyoCollMap;
	}

	public String getTpAppfileId() {
		return tpAppfileId;
	}

	public void setTpAppfileId(String tpAppfileId){
		this.tpAppfileId = tpAppfileId;
	}

	public String getTpStdRsmId() {
		return tpStdRsmId;
	}

	public void setTpStdRsmId(String tpStdRsmId) {
		this.tpStdRsmId = tpStdRsmId;
	}

	public Long getTalentId() {
		return talentId;
	}

	public void setTalentId(Long talentId) {
		this.talentId = talentId;
	}

	public DynamicObject getPosition() {
		return position;
	}

	public void setPosition(DynamicObject position) {
		this.position = position;
	}


}
