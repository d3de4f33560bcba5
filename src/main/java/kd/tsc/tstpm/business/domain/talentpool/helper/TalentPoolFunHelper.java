/*
 * Static queries around talent pools and their reserve records, each building its own HR service
 * helper for one entity and returning raw records, ids or counts. Most methods run a single
 * filtered query. queryDataOverview chains several: it asks the permission helper for the pools
 * the user may see, loads their active reserve records in batches through
 * getReserveRecordByTalent, and turns them into three string counts. No state is shared between
 * calls beyond the constant status list and the logger.
 */
package kd.tsc.tstpm.business.domain.talentpool.helper;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tstpm.business.domain.stdrsm.service.duplicate.DuplicateService;
import kd.tsc.tstpm.business.domain.stdrsm.service.duplicate.IDuplicateService;
import kd.tsc.tstpm.business.domain.talentpool.service.CheckPermissionHelper;
import kd.tsc.tstpm.common.utils.ResumeDyUtil;

public class TalentPoolFunHelper {

    /**
     * 筛选::在招
     */
    private static final Long[] JOB_STATUS = {1010L, 1020L, 1030L, 1050L, 1060L, 1070L};
    private static final Log logger = LogFactory.getLog(TalentPoolFunHelper.class);

    // 人才库

    public static DynamicObject queryCandidateNumber(final String candidateId) {
        // Loads the full standard talent record; Long.valueOf throws NumberFormatException when
        // the id string is not numeric.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tstpm_stdrsm");
        return hrBaseServiceHelper.loadSingle(Long.valueOf(candidateId));
    }

    /**
     * Returns the input candidates that have no reserve record in any pool, in input order.
     * Duplicates in the input are kept; for example ids [5, 7, 5] with only 7 reserved give [5,
     * 5].
     */
    public static List<Long> queryCandidateReserve(final List<Long> candidateIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tstpm_reservere");

        QFilter qFilter = new QFilter("stdrsm", "in", candidateIds);
        // Only the stdrsm field is read, since membership is all that matters here.
        DynamicObject[] reserveDtArrays = serviceHelper.queryOriginalArray("stdrsm", new QFilter[]{qFilter});

        List<Long> reserveCandidateIds = new ArrayList<>(reserveDtArrays.length);

        for (DynamicObject reserveDt : reserveDtArrays) {
            reserveCandidateIds.add(reserveDt.getLong("stdrsm"));
        }

        List<Long> unClassifiedCandidateIds = new ArrayList<>();

        for (Long candidateId : candidateIds) {
            // List.contains is linear, so the work grows with candidates times reserve records.
            if (!reserveCandidateIds.contains(candidateId)) {
                unClassifiedCandidateIds.add(candidateId);
            }
        }

        return unClassifiedCandidateIds;
    }

    /**
     * Collects the distinct pool ids the candidates are reserved in, leaving out the pool whose id
     * is 1010; returns an empty set when nothing matches.
     */
    public static Set<Long> queryTalentPoolIds(final List<Long> candidateIds) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tstpm_reservere");

        QFilter candidateFilter = new QFilter("stdrsm", "in", candidateIds);
        QFilter talentPoolFilter = new QFilter("talentpool.id", "!=", 1010L);
        DynamicObject[] talentPoolDtArrays = hrBaseServiceHelper.query("talentpool.id", new QFilter[]{candidateFilter, talentPoolFilter});
        Set<Long> talentPoolIds = new HashSet<>(talentPoolDtArrays.length);

        if (HRArrayUtils.isEmpty(talentPoolDtArrays)) {
            return talentPoolIds;
        }
        for (DynamicObject talentPoolDt : talentPoolDtArrays) {
            talentPoolIds.add(talentPoolDt.getLong("talentpool.id"));
        }
        return talentPoolIds;
    }

    /**
     * Returns the keys resumetotalcount, jobintention and repeatedresume, all as strings. The map
     * stays empty when the user lacks the permission or may see no pool, and all three are "0"
     * when the permitted pools hold no active records.
     */
    public static Map<String, String> queryDataOverview(final String queryFlag) {
        Map<String, String> result = Maps.newHashMapWithExpectedSize(3);
        if (!CheckPermissionHelper.getInstance().checkTstpmPermission()) {
            return result;
        }
        DynamicObject[] talentPoolArrays = CheckPermissionHelper.getInstance()
            .selectPermTalentPool("tstpm_stdrsm", "47150e89000000ac");
        Set<Long> talentIds = Arrays.stream(talentPoolArrays).map(dy -> dy.getLong("id")).collect(Collectors.toSet());

        if (talentIds.isEmpty()) {
            return result;
        }
        // Splits pool ids into batches of 1000 so each IN filter stays bounded; for example 2500
        // ids give three queries of 1000, 1000 and 500.
        List<List<Long>> lists = ResumeDyUtil.carveUpListByStep(new ArrayList<>(talentIds), 1000);
        List<DynamicObject> reserveList = Lists.newArrayListWithCapacity(talentIds.size());
        List<List<DynamicObject>> batchRecords = lists.stream().map(TalentPoolFunHelper::getReserveRecordByTalent)
            .collect(Collectors.toList());
        batchRecords.forEach(reserveList::addAll);

        // Counting distinct stdrsm.mid values makes a talent reserved in several pools count once.
        Set<Long> resumeIdSet = reserveList.stream().map(dy -> dy.getLong("stdrsm.mid"))
            .collect(Collectors.toSet());
        if (reserveList.isEmpty()) {
            result.put("resumetotalcount", "0");
            result.put("repeatedresume", "0");
            result.put("jobintention", "0");
        } else {
            // 人才总数
            result.put("resumetotalcount", String.valueOf(resumeIdSet.size()));
            // 求近7天的数据
            Calendar calendar = Calendar.getInstance();
            // Moves the current moment back 7 calendar days, keeping the time of day, so a record
            // qualifies when modified at or after exactly that instant.
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 7);
            long time = calendar.getTime().getTime();
            // 求在招人才数量
            Set<Long> jobSet = Sets.newHashSetWithExpectedSize(reserveList.size());
            reserveList.forEach(dy -> {
                Date date = dy.getDate("stdrsm.modifytime");
                Object jobStatus = dy.get("stdrsm.jobstatus");
                // Counts talents with an in-recruitment job status (JOB_STATUS) whose modifytime is
                // within the last 7 days. modifytime must be set whenever jobstatus is set.
                if (Objects.nonNull(jobStatus) && Arrays.asList(JOB_STATUS).contains(dy.getLong("stdrsm.jobstatus.id"))) {
                    if (date.getTime() >= time) {
                        // Keyed by mid, so several qualifying records of one talent add one to the
                        // count.
                        jobSet.add(dy.getLong("stdrsm.mid"));
                    }
                }
            });
            result.put("jobintention", String.valueOf(jobSet.size()));
            DuplicateService service = new IDuplicateService("tstpm_stdrsm");
            // 重复人才数量
            long sysDuplicateDys = service.getSysDuplicateDys(new ArrayList<>(resumeIdSet));
            result.put("repeatedresume", String.valueOf(sysDuplicateDys));

        }
        return result;
    }

    /**
     * Fetches reserve records in the given pools whose talent is unmerged, on its current version
     * and in effecting or blacklist status. The returned list is a fixed-size view of the query
     * array.
     */
    private static List<DynamicObject> getReserveRecordByTalent(final List<Long> talentIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tstpm_reservere");
        QFilter filter = new QFilter("talentpool", "in", talentIds);
        filter.and("stdrsm.ismerge", "=", "0");
        filter.and("stdrsm.iscurrentversion", "=", "1");
        List<String> dataStatus = ImmutableList.of(ResumeHisDataStatusEnum.EFFECTING.getStatus(),
            ResumeHisDataStatusEnum.BLACK_LIST.getStatus());
        filter.and("stdrsm.datastatus", "in", dataStatus);
        return Arrays.asList(serviceHelper.query("stdrsm", filter.toArray()));
    }

    /**
     * The page number picks the entity and fields: the three appfile view pages read tspr_appfile,
     * and tstpm_rsm_unallocated reads tstpm_srrsm. Any other value is used directly as the entity
     * name, with a null field list.
     */
    public static DynamicObjectCollection getAppFileDtCollection(final List<Long> appFileIds, String pageNumber) {
        String selectPro = null;
        if (HRStringUtils.equals("tssrm_appfile_viewm", pageNumber) || HRStringUtils
            .equals("tssrm_appfile_view", pageNumber) || HRStringUtils.equals("tssrm_appfile_viewc", pageNumber)) {
            pageNumber = "tspr_appfile";
            selectPro = "stdrsm.id,id,name,number";
        } else if (HRStringUtils.equals("tstpm_rsm_unallocated", pageNumber)) {
            pageNumber = "tstpm_srrsm";
            selectPro = "stdrsm,id,fullname,number";
        }
        QFilter qFilter = new QFilter("id", "in", appFileIds);
        HRBaseServiceHelper helper = new HRBaseServiceHelper(pageNumber);
        return helper.queryOriginalCollection(selectPro, qFilter.toArray());
    }

    public static DynamicObject[] queryCandidateDtArrays(final List<Long> candidateIds) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tstpm_stdrsm");
        // Loads full talent records by id.
        return hrBaseServiceHelper.loadDynamicObjectArray(candidateIds.toArray());
    }

    public static DynamicObject[] queryTalentPoolDtArrays(final List<Long> talentPoolIds) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tstpm_talentpoolmgt");
        // Loads full talent-pool management records by id.
        return hrBaseServiceHelper.loadDynamicObjectArray(talentPoolIds.toArray());
    }

    /**
     * Returns resume records of the candidates the current user is authorised to see, newest
     * first, and logs the filter used.
     */
    public static DynamicObject[] queryApplyResumeDtArrays() {
        List<Long> candidateIds = CheckPermissionHelper.getInstance().getCurTalentAuthStdInfo();
        QFilter candidateIdsFilter = new QFilter("stdrsm", "in", candidateIds);
        logger.info("queryApplyResumeDtArrays.candidateIdsFilter:{}", candidateIdsFilter);

        HRBaseServiceHelper appResumeService = new HRBaseServiceHelper("tstpm_rsm");
        return appResumeService.query(candidateIdsFilter.toArray(), "createtime desc");
    }

    public static DynamicObject[] queryReserveDtArrays(final List<Long> talentPoolIds, final List<Long> candidateIds) {
        QFilter talentPoolIdsFilter = new QFilter("talentpool", "in", talentPoolIds);
        QFilter candidateIdsFilter = new QFilter("stdrsm", "in", candidateIds);

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tstpm_reservere");
        // Both filters must hold, so only reserve ids for a listed candidate in a listed pool come
        // back.
        return serviceHelper.query("id", new QFilter[]{talentPoolIdsFilter, candidateIdsFilter});
    }

    public static DynamicObject queryOneTalentPool(final Long talentPoolId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tstpm_talentpoolmgt");
        // Loads one talent-pool record by id; its org.number is read when deriving a business
        // unit.
        return helper.loadSingle(talentPoolId);
    }
}
