/*
 * Read-only lookups for the talent pool list. Each method builds a QFilter over one entity: label
 * relations, reserve records, talent pools, standard resumes, application files or resumes. It
 * returns rows, a DataSet or a list of ids. The class is a stateless singleton reached through
 * getInstance, and its methods share no state, so they can be called in any order. Several methods
 * convert between a standard resume's own id and its mid: getLabelRelationStdId passes the
 * collected ids to StdRsmServiceHelper.getSouStdRsmMid, and both application-file queries
 * overwrite each row's stdrsm with that resume's mid.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmServiceHelper;

public class TalentListDaoHelper {

    private TalentListDaoHelper() {
    }

    /**
     * Created once when the class loads; with the private constructor, getInstance is the only way
     * to obtain it.
     */
    private static TalentListDaoHelper talentListDaoHelper = new TalentListDaoHelper();

    public static TalentListDaoHelper getInstance() {
        return talentListDaoHelper;
    }


    /**
     * 按id筛选单独人员标签数据
     *
     * @param labIds 标签ids集合
     */
    public List<Long> getLabelRelationStdId(List<Long> labIds) {
        // Collects the tagobjid of every label relation whose object type is OUT_STDRSM,
        // optionally narrowed to the given labels, and returns what
        // StdRsmServiceHelper.getSouStdRsmMid gives for those ids.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tstpm_stdrsmlabel");
        QFilter stdFilter = new QFilter("tagobjtypeid", "=", LabelTagObjTypeEnum.OUT_STDRSM.getId());
        // An empty labIds list adds no label condition, so every OUT_STDRSM relation matches.
        // TalentListFilterServiceHelper relies on this for its "has any label" and "has no label"
        // filters.
        if (labIds.size() > 0) {
            stdFilter.and("labelid", "in", labIds);
        }
        DynamicObject[] dynamicObjects = serviceHelper.query("tagobjid", stdFilter.toArray());
        List<Long> stdIds = new ArrayList<>(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            // Relations with no tagobjid are skipped rather than read as a long.
            if (dynamicObject.get("tagobjid") != null) {
                stdIds.add(dynamicObject.getLong("tagobjid"));
            }
        }
        return StdRsmServiceHelper.getSouStdRsmMid(stdIds);
    }

    /**
     * 查询标准人员的储备关系数据（排除人才池1010）
     *
     * @param list stdIds
     */
    public DataSet getStdReserveDataSet(List<Long> list) {
        // Reserve records of the given resumes outside talent pool 1010. Each row carries the
        // resume id under the alias id, plus its talentpool.
        QFilter mergeFilter = new QFilter( "stdrsm", "in",list);
        QFilter talentPoolFilter = new QFilter( "talentpool.id", "!=",1010L);
        mergeFilter.and(talentPoolFilter);
        return QueryServiceHelper.queryDataSet(TalentListDaoHelper.class.getName(), "tstpm_reservere", "stdrsm id,talentpool" , mergeFilter.toArray(), "");
    }

    /**
     * @param childIdList 人才池id
     */
    public DynamicObject[] getStdReserve(List<Long> childIdList) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tstpm_reservere");
        String selectProperties = "talentpool,stdrsm";
        // Returns talentpool and stdrsm for every reserve record held in any of the given pools.
        QFilter filter = new QFilter("talentpool.id", "in", childIdList);
        return serviceHelper.query(selectProperties, new QFilter[]{filter});
    }

    /**
     * 查询标准人员的应聘简历信息
     *
     * @param list stdIds
     */
    public DynamicObjectCollection getStdSortAppFile(List<Long> list) {
        // Widens the lookup to the ids from getMergeStdIds plus the passed ids themselves. The
        // list returned by getMergeStdIds is extended in place by addAll.
        List<Long> mergeStdIds = StandardResumeDataHelper.getMergeStdIds(list);
        mergeStdIds.addAll(list);
        String selectPro = "id,stdrsm,recrustg.id,recrustat.id,enterlinktime,validrecruchnlnm";
        QFilter aFilter = new QFilter("stdrsm", "in", mergeStdIds);
        // Only application files with filestatus A are kept, and the newest enterlinktime comes
        // first.
        aFilter.and(new QFilter("filestatus", "=", "A"));
        DynamicObjectCollection collections = QueryServiceHelper.query("tspr_appfile", selectPro, aFilter.toArray(), "enterlinktime desc");
        // The map is keyed by resume id and built from the same widened list. Each row's stdrsm is
        // then replaced by that resume's mid, so files of merged resumes that share a mid end up
        // with the same stdrsm value.
        Map<Long, DynamicObject> longDynamicObjectMap = StandardResumeDataHelper.batchQueryStdRsmToMap(mergeStdIds);
        for (int k = 0; k < collections.size(); k++) {
            long stdRsmId = collections.get(k).getLong("stdrsm");
            collections.get(k).set("stdrsm", longDynamicObjectMap.get(stdRsmId).get("mid"));
        }
        return collections;
    }

    /**
     * 按候选人id查询简历信息简历
     *
     * @param list stdIds
     */
    public DynamicObject[] getStdRsm(List<Long> list) {
        // Resumes of the given standard resumes, with the channel name read through delivery,
        // sorted by delivery.applytime ascending.
        QFilter mainFilter = new QFilter("stdrsm", "in", list);
        HRBaseServiceHelper resumeServiceHelper = new HRBaseServiceHelper("tstpm_rsm");
        String selectResume = "id,stdrsm,delivery.recruchnlnm.name";
        return resumeServiceHelper.query(selectResume, mainFilter.toArray(), "delivery.applytime");
    }


    /**
     * 查询人才池信息
     *
     * @param talentPoolId 人才池id
     */
    public DynamicObject getTalentPool(String talentPoolId) {
        HRBaseServiceHelper talentServiceHelper = new HRBaseServiceHelper("tstpm_talentpoolmgt");
        // The id comes in as a string and goes through Long.parseLong, so a non-numeric value
        // throws NumberFormatException before any query runs.
        QFilter qFilter = new QFilter("id", "=", Long.parseLong(talentPoolId));
        return talentServiceHelper.queryOne("number,creator,pooltype", new QFilter[]{qFilter});
    }

    /**
     * 查询人才池信息
     *
     * @param talentPoolIds 人才池id
     */
    public DynamicObject[] getTalentPools(List<Long> talentPoolIds) {
        HRBaseServiceHelper talentServiceHelper = new HRBaseServiceHelper("tstpm_talentpoolmgt");
        QFilter qFilter = new QFilter("id", "in", talentPoolIds);
        return talentServiceHelper.query("name,number,creator,pooltype", new QFilter[]{qFilter});
    }

    /**
     * 查询人才池及其下级人才池
     *
     * @param talentPoolId 人才池id
     */
    public DynamicObject[] getSubTalentPool(String talentPoolId, DynamicObject dynObj, Long creator) {
        // Chooses which pool ids make up "this pool and its children" in one of three ways. Only
        // the id column is returned.
        HRBaseServiceHelper talentServiceHelper = new HRBaseServiceHelper("tstpm_talentpoolmgt");
        QFilter childFilter;
        // For pool 1040 the result is every pool from CheckPermissionHelper.getShareTalentPool,
        // and dynObj and creator are not consulted.
        if ("1040".equals(talentPoolId)) {
            DynamicObject[] shareTalentPool = CheckPermissionHelper.getInstance().getShareTalentPool();
            List<Long> shareIdList = Lists.newArrayListWithCapacity(shareTalentPool.length);
            for (DynamicObject shareDynObj : shareTalentPool) {
                shareIdList.add(shareDynObj.getLong("id"));
            }
            childFilter = new QFilter("id", "in", shareIdList);
        } else if (TSCRequestContext.getUserId() != creator && "B".equals(dynObj.get("pooltype"))) {
            childFilter = new QFilter("id", "=", Long.parseLong(talentPoolId));
        } else {
            // Otherwise the match is a substring test on longnumber. For example, number P01 gives
            // the pattern %P01%, which matches the pool itself and any pool whose longnumber
            // contains P01 anywhere.
            String number = '%' + dynObj.getString("number") + '%';
            childFilter = new QFilter("longnumber", "like", number);
        }
        return talentServiceHelper.query("id", new QFilter[]{childFilter});
    }

    /**
     * 获取候选人信息
     *
     * @param candidateIds 候选人id集合
     */
    public DynamicObject[] getCandidateDts(List<Long> candidateIds) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tstpm_stdrsm");
        QFilter qFilter = new QFilter("id", "in", candidateIds);
        // A null order-by is passed, so no sort is requested; rows carry id, fullname, number and
        // mid.
        return hrBaseServiceHelper.query("id,fullname,number,mid", qFilter.toArray(), null);
    }


    /**
     * 获取被删除或者黑名单对象
     *
     * @param candidateIds 候选人id集合
     */
    public DynamicObject[] getBlackDelCandiDateDts(List<Long> candidateIds) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tstpm_stdrsm");
        QFilter qFilter = new QFilter("id", "in", candidateIds);
        // The BLACK_LIST-or-DELETED condition is built as its own filter and then ANDed with the
        // id list. A candidate therefore matches only if it is in the list and in either of those
        // statuses.
        QFilter blackFilter = new QFilter("datastatus", "=", ResumeHisDataStatusEnum.BLACK_LIST.getStatus());
        blackFilter.or("datastatus", "=", ResumeHisDataStatusEnum.DELETED.getStatus());
        qFilter.and(blackFilter);
        return hrBaseServiceHelper.query("id", qFilter.toArray());
    }


    /**
     * 获取黑名单对象
     *
     * @param candidateIds 候选人id集合
     */
    public List<Long> getBlackCandiDateDts(List<Long> candidateIds) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tstpm_stdrsm");
        QFilter qFilter = new QFilter("id", "in", candidateIds);
        QFilter blackFilter = new QFilter("datastatus", "=", ResumeHisDataStatusEnum.BLACK_LIST.getStatus());
        qFilter.and(blackFilter);
        DynamicObject[] dys = hrBaseServiceHelper.query("id", qFilter.toArray());
        // Ids are de-duplicated with distinct and keep the order the query returned them in.
        return Arrays.stream(dys).map(dynamicObject -> dynamicObject.getLong("id")).distinct().collect(Collectors.toList());
    }

    /**
     * 获取指定数据状态下的标准人员数据
     *
     * @param candidateId 候选人id
     * @param status 状态
     */
    public DynamicObject[] getStdRsmStatusData(Long candidateId, String status) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tstpm_stdrsm");
        // Returns the resume only when it has the given datastatus. An empty array means the id
        // either does not exist or is in a different status.
        QFilter qFilter = new QFilter("id", "=", candidateId);
        QFilter statusFilter = new QFilter("datastatus", "=", status);
        qFilter.and(statusFilter);
        return hrBaseServiceHelper.query("id,datastatus", qFilter.toArray());
    }


    /**
     * Returns id and stdrsm of every application file of the given resumes, whatever its
     * filestatus, with stdrsm rewritten to the resume's mid as in getStdSortAppFile. Unlike that
     * method, it adds no merged ids and requests no sort order.
     */
    public DynamicObjectCollection getStdAppFile(List<Long> list) {
        QFilter aFilter = new QFilter("stdrsm", "in", list);
        DynamicObjectCollection collections = QueryServiceHelper.query("tspr_appfile", "id,stdrsm", aFilter.toArray());
        Map<Long, DynamicObject> longDynamicObjectMap = StandardResumeDataHelper.batchQueryStdRsmToMap(list);
        for (int k = 0; k < collections.size(); k++) {
            long stdRsmId = collections.get(k).getLong("stdrsm");
            collections.get(k).set("stdrsm", longDynamicObjectMap.get(stdRsmId).get("mid"));
        }
        return collections;
    }


    /**
     * 获取储备关系数据
     *
     * @param candidateIds 候选人id
     */
    public DynamicObject[] getReserveByCandidateId(List<Long> candidateIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tstpm_reservere");
        String selectProperties = "talentpool,stdrsm";
        // Matches on stdrsm.id, the candidate's own resume id, whereas getReserveStdIds matches on
        // stdrsm.mid.
        QFilter filter = new QFilter("stdrsm.id", "in", candidateIds);
        return serviceHelper.query(selectProperties, new QFilter[]{filter});
    }

    /**
     * 按人才池和候选人查询储备记录所关联的标准人员mid
     *
     * @param talentIds 人才池id
     * @param candidateIds 候选人mid
     */
    public List<Long> getReserveStdIds(List<Long> talentIds, List<Long> candidateIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tstpm_reservere");
        // Reserve records in any of the given pools whose resume mid is in candidateIds. One mid
        // is returned per matching record with no de-duplication, so a candidate held in two pools
        // appears twice.
        QFilter qFilter = new QFilter("talentpool", "in", talentIds);
        qFilter.and(new QFilter("stdrsm.mid", "in", candidateIds));
        DynamicObject[] dynObjTalent = serviceHelper.query("id,stdrsm.mid", qFilter.toArray());
        List<Long> stdSups = new ArrayList<>(dynObjTalent.length);
        for (DynamicObject dynObjTal : dynObjTalent) {
            if (dynObjTal.get("stdrsm.mid") != null) {
                stdSups.add(dynObjTal.getLong("stdrsm.mid"));
            }
        }
        return stdSups;
    }
}
