/*
 * Decides which selected candidates the current user may act on, based on the talent pools the
 * user can reach. Reachable pools come from three sources: org-scoped permission, personal pools
 * the user created, and pools shared with the user; a candidate counts as permitted when a reserve
 * record places it in one of those pools. checkPermission intersects the candidates visible under
 * the default item with those permitted for the clicked button, drops deleted and blacklisted
 * ones, and packs counts and localized prompts into a TalentPoolFallMessage. The other public
 * methods answer narrower yes/no questions about single candidates, lists of pools or module-wide
 * access, and all of them reach the pools through the same select methods.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.kdstring.TSCBaseKDString;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tstpm.business.domain.talentpool.entity.TalentPoolFallMessage;
import kd.tsc.tstpm.business.domain.talentpool.entity.TalentPoolMessageEntity;
import kd.tsc.tstpm.business.domain.talentpool.entity.TalentPoolPermEntity;
import kd.tsc.tstpm.business.domain.talentpool.helper.TalentPoolFunHelper;
import kd.tsc.tstpm.common.utils.ResumeDyUtil;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 *根据勾选的校验权限
 */
public class CheckPermissionHelper {

  /**
   * Matches no case in getCurTalentAuth's switch, so passing it leaves the permission item null
   * and selects pools under the default item.
   */
  private static final String NOTBTNKEY = "<>";

  private CheckPermissionHelper() {
  }

  /**
   * Built eagerly and holds no per-call state, so every caller of getInstance shares this one
   * object.
   */
  private static CheckPermissionHelper checkPermissionHelper = new CheckPermissionHelper();

  public static CheckPermissionHelper getInstance() {
    return checkPermissionHelper;
  }

  private static final Log logger = LogFactory.getLog(CheckPermissionHelper.class);

  /**
   * Returns null unless pageNumber is one of the four handled pages and btnNum is "savetalent";
   * otherwise it returns the checkPermission result serialized to JSON.
   */
  public String getCandidateIdsFromAppFile(List<Long> appFileIds, String btnNum, String pageNumber) {
    List<TalentPoolMessageEntity> messageEntityList = new ArrayList<>(appFileIds.size());
    List<Long> candidateIds = new ArrayList<>(appFileIds.size());
    // The row shape depends on pageNumber, so the loops below read different fields from this same
    // collection.
    DynamicObjectCollection dtCollection = TalentPoolFunHelper.getAppFileDtCollection(appFileIds, pageNumber);
    logger.info("CheckPermissionHelper.getCandidateIdsFromAppFile.pageNumber:{}",pageNumber);
    // On the three view pages the candidate id is the id of the linked "stdrsm" object and the
    // display name comes from "name".
    if (HRStringUtils.equals("tssrm_appfile_viewm", pageNumber) || HRStringUtils.equals("tssrm_appfile_viewc", pageNumber) ||  HRStringUtils.equals("tssrm_appfile_view", pageNumber)) {
      for (DynamicObject dt : dtCollection) {
        TalentPoolMessageEntity messageEntity = new TalentPoolMessageEntity();
        messageEntity.setCommonName(dt.getString("name"));
        messageEntity.setCommonNumber(dt.getString("number"));
        messageEntity.setCommonId(dt.getLong("stdrsm.id"));
        messageEntityList.add(messageEntity);
        candidateIds.add(dt.getLong("stdrsm.id"));
      }
    } else if(HRStringUtils.equals("tstpm_rsm_unallocated", pageNumber)){
      for (DynamicObject dt : dtCollection) {
        TalentPoolMessageEntity messageEntity = new TalentPoolMessageEntity();
        messageEntity.setCommonName(dt.getString("fullname"));
        messageEntity.setCommonNumber(dt.getString("number"));
        messageEntity.setCommonId(dt.getLong("stdrsm"));
        messageEntityList.add(messageEntity);
        candidateIds.add(dt.getLong("stdrsm"));
      }
    }else {
      return null;
    }
    logger.info("CheckPermissionHelper.getCandidateIdsFromAppFile.btnNum:{}",btnNum);
    // Only the save-to-talent-pool button is checked here, always against the "tstpm_stdrsm" page.
    if (HRStringUtils.equals("savetalent",btnNum)) {
      String btnName = ResManager.loadKDString("储备到人才库", "TALENTLIST_12", "tsc-tstpm-formplugin",
          new Object[]{});
      String result = SerializationUtils.toJsonString(this.checkPermission(candidateIds, btnName, btnNum, messageEntityList, "tstpm_stdrsm")) ;
      logger.info("CheckPermissionHelper.getCandidateIdsFromAppFile.result:{}",result);
      return result;
    }
    return null;
  }

  /**
   * 权限判断 btnNum 按钮标识
   */
  public TalentPoolFallMessage checkPermission(List<Long> candidateIds, String btnName, String btnNum,
      List<TalentPoolMessageEntity> messageEntityList, String pageNumber) {
    // The flag set below is true only when every selected id, counting repeats, is permitted; the
    // permitted distinct ids are returned in every case.
    TalentPoolFallMessage talentPoolFallMessage = new TalentPoolFallMessage();
    // An empty or null page falls back to "tstpm_stdrsm", the same page used for the visibility
    // check.
    if (HRStringUtils.isEmpty(pageNumber)) {
      pageNumber = "tstpm_stdrsm";
    }
    List<Long> delStdRsmIds = StdRsmServiceHelper.getDelStdRsmId(candidateIds);
    List<Long> blackListStdRsmIds = StdRsmServiceHelper.getBlackListStdRsmId(candidateIds);
    // Copies the deleted ids so that adding the blacklisted ids does not change delStdRsmIds,
    // which is later passed on to the message builders unchanged.
    List<Long> statusList = delStdRsmIds.parallelStream().collect(Collectors.toList());
    statusList.addAll(blackListStdRsmIds);
    // Ids the user can see at all; NOTBTNKEY makes getCurTalentAuth use the null permission item.
    List<Long> seeCandidateIds = this.getCurTalentAuth(NOTBTNKEY, candidateIds, "tstpm_stdrsm");
    // Ids the user may act on with the clicked button on the given page.
    List<Long> checkButtonIds = this.getCurTalentAuth(btnNum, candidateIds, pageNumber);
    List<Long> intersection = seeCandidateIds.stream()
        .filter(item -> checkButtonIds.contains(item))
        .collect(Collectors.toList());
    // Deleted or blacklisted candidates never count as permitted, even when both checks pass.
    intersection.removeAll(statusList);
    List<Long> listWithoutDuplicates =
        intersection
            .stream()
            .distinct()
            .collect(Collectors.toList());
    // Counts every entry of candidateIds, including repeats, so the loop below must count repeats
    // on the permitted side as well.
    int selectPerTotal = candidateIds.size();
    int candidateWithPermIdSize = listWithoutDuplicates.size();
    // countNumber skips the first match of each distinct permitted id, which was already counted
    // by size(); each further match adds one. For example, candidateIds [3,3,5] with permitted {3}
    // gives 1 from size() plus 1 repeat, so the result is 2 of 3.
    int countNumber = 0;
    for (Long candidateWithPermId : listWithoutDuplicates) {
      for (Long candidateId : candidateIds) {
        if (candidateWithPermId.equals(candidateId)) {
          if (countNumber == 0) {
            countNumber++;
            continue;
          }
          candidateWithPermIdSize++;
        }
      }
      countNumber = 0;
    }
    // Two working copies start from all selected ids; after the removeAll calls each one holds the
    // ids that failed one particular check.
    List<Long> operaDataList = new ArrayList<>(candidateIds.size());
    operaDataList.addAll(candidateIds);
    List<Long> operaBtnList = new ArrayList<>(candidateIds.size());
    operaBtnList.addAll(candidateIds);
    // Any shortfall marks the result as not fully permitted; since the count is at least 0, this
    // branch always has at least one selected id.
    if (selectPerTotal > candidateWithPermIdSize) {
      operaDataList.removeAll(seeCandidateIds);
      operaBtnList.removeAll(checkButtonIds);
      // A single fully denied selection gets one sentence naming the candidate and the reason,
      // with message type 1.
      if (selectPerTotal == 1 && candidateWithPermIdSize == 0) {
        String errorMag = this
            .structureOneErrorMag(operaDataList, operaBtnList, delStdRsmIds, blackListStdRsmIds, btnName,
                messageEntityList.get(0).getCommonName());
        talentPoolFallMessage.setTitleMsg(errorMag);
        talentPoolFallMessage.setErrorMsgNum(1);
      } else if (selectPerTotal != 1 && candidateWithPermIdSize == 0) {
        String titleMsg = String
            .format(ResManager
                    .loadKDString("共%s位候选人发起%s的申请，%s位有操作权限，%s位无操作权限。", "CheckPermissionHelper_8",
                        "tsc-tstpm-business", new Object[]{}), selectPerTotal, btnName, candidateWithPermIdSize,
                selectPerTotal - candidateWithPermIdSize);
        String errorMag = this
            .structureErrorMag(operaDataList, operaBtnList, delStdRsmIds, blackListStdRsmIds, messageEntityList, btnName);
        talentPoolFallMessage.setTitleMsg(titleMsg);
        talentPoolFallMessage.setErrorMsgTotal(errorMag);
        talentPoolFallMessage.setErrorMsgNum(2);
      } else {
        // Partly permitted selections use the headline variant that asks whether to go on with the
        // permitted data only.
        String titleMsg =
            String.format(ResManager
                    .loadKDString("共%s位候选人发起%s的申请，%s位有操作权限，%s位无操作权限，是否继续执行有权限数据的操作？",
                        "CheckPermissionHelper_9", "tsc-tstpm-business", new Object[]{}), selectPerTotal, btnName,
                candidateWithPermIdSize,
                selectPerTotal - candidateWithPermIdSize);
        String errorMag = this
            .structureErrorMag(operaDataList, operaBtnList, delStdRsmIds, blackListStdRsmIds, messageEntityList, btnName);
        talentPoolFallMessage.setTitleMsg(titleMsg);
        talentPoolFallMessage.setErrorMsgTotal(errorMag);
        talentPoolFallMessage.setErrorMsgNum(2);
      }
      talentPoolFallMessage.setFlag(false);
    } else {
      // True only when every selected id, including repeats, passed all checks.
      talentPoolFallMessage.setFlag(true);
    }
    // Set in both branches, so callers can act on the permitted subset even when the flag is
    // false.
    talentPoolFallMessage.setCandidateIds(listWithoutDuplicates);
    return talentPoolFallMessage;
  }

  /**
   * 特殊的校验方式
   */
  public boolean checkSpecialPermission(List<Long> candidateIds, String permissionItem) {
    // Without the fixed module item the user has no pool access at all, so the check fails before
    // any query.
    if (this.checkTstpmPermission() == false) {
      return false;
    }
    List<Long> blackCandiDateDts = TalentListDaoHelper.getInstance().getBlackCandiDateDts(candidateIds);
    if (blackCandiDateDts.size() > 0) {
      // If any candidate is blacklisted, the user needs both the fixed item on the blacklist page
      // and permissionItem on the talent page.
      if (this.checkBlackListPermission("47150e89000000ac") == false || this.checkTstpmPermission(permissionItem) == false) {
        return false;
      }
    }
    // Mutates the caller's list: blacklisted ids are dropped before the visibility and reserve
    // checks, so the list must be modifiable.
    candidateIds.removeAll(blackCandiDateDts);
    List<Long> seeCandidateIds = this.getCurTalentAuth(NOTBTNKEY, candidateIds, "tstpm_stdrsm");
    // Uses the single-query pool selection, which adds no extra fixed ids, unlike
    // selectPermTalentPool.
    DynamicObject[] talentPool = selectSpePermTalentPool("tstpm_stdrsm", permissionItem);
    List<Long> talentIds = new ArrayList<>(talentPool.length);
    for (DynamicObject talentDynObj : talentPool) {
      talentIds.add(talentDynObj.getLong("id"));
    }
    List<Long> checkButtonIds = TalentListDaoHelper.getInstance().getReserveStdIds(talentIds, candidateIds);
    List<Long> intersection = seeCandidateIds.stream()
        .filter(item -> checkButtonIds.contains(item))
        .collect(Collectors.toList());
    List<Long> listWithoutDuplicates =
        intersection
            .stream()
            .distinct()
            .collect(Collectors.toList());
    // Compares against the list after blacklisted ids were removed; if every candidate was
    // blacklisted, both sizes are 0 and the result is true.
    if (candidateIds.size() == listWithoutDuplicates.size()) {
      //有权限的数据量 等于 候选人数量 证明已经全部被储备 已储备 就无需再储备到人才库了
      return true;
    }
    return false;
  }

  /**
   * 获取当前人有权限的数据 候选人
   */
  public List<Long> getCurTalentAuthStdInfo() {
    // Users without the fixed module item get an empty, modifiable list.
    if (getInstance().checkTstpmPermission() == false) {
      return new ArrayList<>(0);
    }
          DynamicObject[] talentPoolArrays = this
        .selectPermTalentPool("tstpm_stdrsm", "47150e89000000ac");
    List<Long> talentIds = new ArrayList<>(talentPoolArrays.length);
    for (DynamicObject talentDt : talentPoolArrays) {
      talentIds.add(talentDt.getLong("id"));
    }
    // Reserve records link pools to resumes; only the "stdrsm" field is fetched.
    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tstpm_reservere");
    QFilter talentPoolFilter = new QFilter("talentpool", "in", talentIds);
    DynamicObject[] reserveDts = serviceHelper.query("stdrsm",  talentPoolFilter.toArray());
    // The returned list is built from TalentListFunService.queryNotRepeated applied to those
    // records.
    return new ArrayList<>(TalentListFunService.queryNotRepeated(reserveDts));
  }

  /*当页面帮一个标准人才编辑是判断是否有权限
   *
   **/
  public boolean isCurTalentAuth(long candidateId){
    boolean flag=false;
    // Checks run in order: module access first, then the blacklist check, then pool membership.
    if (getInstance().checkTstpmPermission() == false) {
      return false;
    }
    // 黑名单候选人 拥有黑名单权限 就放开编辑
    if (getInstance().checkDelBlackPermission(Collections.singletonList(candidateId))) {
      return true;
    }
    // Matches on the resume's "mid" rather than its id, so any resume record sharing that mid in a
    // permitted pool grants access.
    DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(candidateId);
    long stdRsmMid = stdRsmDy.getLong("mid");

    DynamicObject[] talentPool = this
        .selectPermTalentPool("tstpm_stdrsm", "47150e89000000ac");
    List<Long> talentIds = new ArrayList<>(talentPool.length);
    for (DynamicObject talentDynObj : talentPool) {
      talentIds.add(talentDynObj.getLong("id"));
    }
    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tstpm_reservere");
    QFilter qFilter = new QFilter("talentpool", "in", talentIds);
    // A reserve record must satisfy both conditions: it sits in a permitted pool and points to a
    // resume with the same mid.
    qFilter.and(new QFilter("stdrsm.mid", "=",stdRsmMid));

    DynamicObject[] dynObjTalent = serviceHelper.query("id,talentpool,stdrsm", qFilter.toArray());

    if (dynObjTalent.length>0) {
      flag = true;
    }
    logger.info("CheckPermissionHelper.isCurTalentAuth.flag:{}",flag);
    return flag;
  }

  /**
   * 获取当前人有权限的数据
   */
  public List<Long> getCurTalentAuth(String key, List<Long> candidateIds, String pageNumber) {
    // key must not be null, because a switch on a null String throws NullPointerException.
    String permissionItem = null;
    switch (key) {
      case "savetalent":
        permissionItem = "1Y+/5TTR4HPX1";
        break;
      case "removetalent":
        permissionItem = "2/57Q834RUB41";
        break;
      case "selectposition":
        permissionItem = "2/4ZMYAJR1GH1";
        break;
      case "addtracerecord":
        permissionItem = "1UKQKCGX7UV31";
        break;
      case "btn_sendntfc":
        permissionItem = "1Y+03Y/OK4K01";
        break;
      case "btn_invite":
        permissionItem = "1Y+0ACF2W3XV1";
        break;
      case "btn_invitedelivery":
        permissionItem = "204TNERWL+P+1";
        break;
      case "btn_share":
        permissionItem = "204TP06IUA1P1";
        break;
      case "btn_add_blacklist":
      permissionItem = "2=R5=D+CONPU";
        break;
      // Unknown keys, including NOTBTNKEY, leave permissionItem null and pass it through to the
      // pool selection.
      default:
        break;
    }

    DynamicObject[] talentPool = this
        .selectPermTalentPool(pageNumber, permissionItem);
    List<Long> talentIds = new ArrayList<>(talentPool.length);
    for (DynamicObject talentDynObj : talentPool) {
      talentIds.add(talentDynObj.getLong("id"));
    }
    // Returns the reserve candidate ids found for these pools and the given candidates.
    return TalentListDaoHelper.getInstance().getReserveStdIds(talentIds, candidateIds);
  }

  /**
   * 过滤有权限的人才库 可能会同时有多个  提供给对应的人才操作按钮获取有权限的人才库
   */
  public DynamicObject[] selectPermTalentPool(String pageNumber, String permissionItem) {
    // Org-permitted and personal pools ordered by creation time, followed by shared pools ordered
    // by share time; a pool reached both ways appears twice.
    DynamicObject[] comPerDynObj = this.selectComPerTalentPool(pageNumber, permissionItem);
    DynamicObject[] shareDynObj = this.getShareTalentPool();
    DynamicObject[] dynamicObjects = ArrayUtils.addAll(comPerDynObj, shareDynObj);
    // The concatenated array goes through judgeSecurityAndDese before anyone matches ids against
    // it.
    return TalentListServiceHelper.getInstance().judgeSecurityAndDese(dynamicObjects);
  }

  /**
   * Same assembly as selectPermTalentPool but draws the first group from the single-query variant.
   */
  public DynamicObject[] selectSpePermTalentPool(String pageNumber, String permissionItem) {
    DynamicObject[] comPerDynObj = this.selectSpeComPerTalentPool(pageNumber, permissionItem);
    DynamicObject[] shareDynObj = this.getShareTalentPool();
    DynamicObject[] dynamicObjects = ArrayUtils.addAll(comPerDynObj, shareDynObj);
    return TalentListServiceHelper.getInstance().judgeSecurityAndDese(dynamicObjects);
  }

  /**
   * 取有权限的人才库，按创建时间排序
   */
  public DynamicObject[] selectComPerTalentPool(String pageNumber, String permissionItem) {
    // The right side holds the org ids the user is permitted for on this page and item.
    Pair<Boolean, List<Long>> pair = TalentPoolMgtPermHelper.getAllPermOrg(pageNumber, permissionItem);
    HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tstpm_talentpoolmgt");
    String selectProperties = "id,number,name,parent,seclevel.index,createtime";
    // Pools owned by any permitted org; only their ids are kept.
    QFilter commonFilter = new QFilter("org", "in", pair.getRight());
    DynamicObject[] commonDys = helper.query(new QFilter[]{commonFilter});
    Set<Object> commonSet = Arrays.stream(commonDys).map(dy -> dy.get("id")).collect(Collectors.toSet());
    // Personal pools (type "B") created by the current user, whatever their org.
    QFilter perFilter = new QFilter("pooltype", "=", "B");
    perFilter.and("creator", "=", TSCRequestContext.getUserId());
    DynamicObject[] perDys = helper.query(new QFilter[]{perFilter});
    Set<Object> perSet = Arrays.stream(perDys).map(dy -> dy.get("id")).collect(Collectors.toSet());
    // Union of the id sets, so a pool found by both queries is fetched once.
    Sets.SetView<Object> set = Sets.union(perSet, commonSet);
    List<Long> list = Lists.newArrayListWithCapacity(set.size());
    // The cast assumes the "id" values are Long.
    set.forEach(obj -> list.add((Long) obj));
    // These four ids are always added, whatever the permissions; a repeat of one already in the
    // set is fetched twice.
    list.addAll(Arrays.asList(1010L, 1020L, 1030L, 1040L));
    // Ids are queried in chunks of 1000 to keep each "in" filter bounded.
    List<List<Long>> lists = ResumeDyUtil.carveUpListByStep(list, 1000);
    List<DynamicObject> result = Lists.newArrayListWithExpectedSize(list.size());
    lists.forEach(ids -> {
      QFilter resultFilter = new QFilter("id", "in", ids);
      DynamicObject[] array = helper.queryOriginalArray(selectProperties, new QFilter[]{resultFilter});
      result.addAll(Arrays.asList(array));
    });
    // Ascending by "createtime", which is why that field is fetched in selectProperties.
    return result.stream()
            .sorted(Comparator.comparing(dy -> dy.getDate("createtime")))
            .toArray(DynamicObject[]::new);
  }

  /**
   * 获取有权限的人才库
   * 有权限的人才库 和 自己创建的个人人才库
   */
  public DynamicObject[] selectSpeComPerTalentPool(String pageNumber, String permissionItem) {
    // Unlike selectComPerTalentPool, this uses one OR filter, adds no fixed ids and lets the query
    // sort by "createtime".
    Pair<Boolean, List<Long>> pair = TalentPoolMgtPermHelper.getAllPermOrg(pageNumber, permissionItem);
    HRBaseServiceHelper talentPoolHelper = new HRBaseServiceHelper("tstpm_talentpoolmgt");
    QFilter qFilter = new QFilter("org", "in", pair.getRight());

    //自己创建的个人人才库
    QFilter perFilter = new QFilter("pooltype", "=", "B");
    perFilter.and("creator", "=", TSCRequestContext.getUserId());
    // Org pools OR the user's own personal pools.
    qFilter.or(perFilter);

    String selectProperties = "id,number,name,parent,seclevel.index";
    logger.info("selectComPerTalentPool data {} {} {}}",qFilter,permissionItem,pair.getRight());
    // createtime is only the sort key and is not part of the fetched properties.
    return talentPoolHelper.queryOriginalArray(selectProperties, new QFilter[]{qFilter}, "createtime");
  }

  /**
   * 获取共享的人才库
   */
  public DynamicObject[] getShareTalentPool() {
    // Share records addressed to the current user, newest share first.
    QFilter qFilter = new QFilter("user", "=", TSCRequestContext.getUserId());
    HRBaseServiceHelper hrBaseServiceHelperShare = new HRBaseServiceHelper("tstpm_sharer");

    logger.info("CheckPermissionHelper.getShareTalentPool.qFilter:{}",qFilter);

    DynamicObject[] shareTalent = hrBaseServiceHelperShare.query("talentpool", qFilter.toArray(),"shartime desc");
    // Skips share records without a pool and returns the pool objects themselves, keeping the
    // share order.
    return Arrays.stream(shareTalent).filter(dy -> Objects.nonNull(dy.get("talentpool")))
            .map(dy -> dy.getDynamicObject("talentpool")).toArray(DynamicObject[]::new);
  }

  /**
   * @param talentId 人才库id
   * @param permItemConst 权限项编码
   */
  public boolean hasOperateAuth(long talentId, String permItemConst) {
    // Builds the same pool set as selectPermTalentPool(pageNumber "tstpm_stdrsm"), then looks for
    // talentId by linear scan.
    DynamicObject[] comPerDynObj = this
        .selectComPerTalentPool("tstpm_stdrsm", permItemConst);
    DynamicObject[] shareDynObj = this.getShareTalentPool();
    DynamicObject[] dynamicAllObjects = ArrayUtils.addAll(comPerDynObj, shareDynObj);
    DynamicObject[] dynamicObjects = TalentListServiceHelper.getInstance().judgeSecurityAndDese(dynamicAllObjects);

    for (DynamicObject dynObj : dynamicObjects) {
      if (dynObj.getLong("id") == talentId) {
        return true;
      }
    }
    return false;
  }

  /**
   * 判断一个列表中的人才库是否都有共同的权限项操作
   */
  public TalentPoolPermEntity hasOperateAuthForList(List<Long> talentPoolIds, String permItemConst) {
    // Pools permitted for permItemConst on "tstpm_stdrsm", including shared ones, after the
    // security filter.
    DynamicObject[] comPerDynObj = this
        .selectComPerTalentPool("tstpm_stdrsm", permItemConst);
    DynamicObject[] shareDynObj = this.getShareTalentPool();
    DynamicObject[] dynamicAllObjects = ArrayUtils.addAll(comPerDynObj, shareDynObj);
    DynamicObject[] dynamicObjects = TalentListServiceHelper.getInstance().judgeSecurityAndDese(dynamicAllObjects);
    List<Long> talentPoolIdsWithPerm = new ArrayList<>(dynamicObjects.length);
    TalentPoolPermEntity talentPoolPermEntity = new TalentPoolPermEntity();
    talentPoolPermEntity.setFlag(true);
    // Mutates talentPoolIds: each id found in the permitted pools is moved out, so the caller's
    // list ends up holding only denied ids and must be modifiable.
    Iterator<Long> talentPoolIdsIterator = talentPoolIds.iterator();
    while (talentPoolIdsIterator.hasNext()){
      Long talentPoolId = talentPoolIdsIterator.next();
      for (DynamicObject dynObj : dynamicObjects) {
        // The long read from the pool is compared with the unboxed list value, so equal ids match
        // even beyond the Long cache range.
        if (dynObj.getLong("id") == talentPoolId) {
          talentPoolIdsWithPerm.add(talentPoolId);
          talentPoolIdsIterator.remove();
          break;
        }
      }
    }
    // For example, ids [5,7] with only pool 5 permitted give withPerm [5], the flag false and
    // withoutPerm set to the caller's own list, now [7]; an empty input keeps the flag true and
    // never sets withoutPerm.
    if (!talentPoolIds.isEmpty()) {
      talentPoolPermEntity.setFlag(false);
      talentPoolPermEntity.setIdsWithoutPerm(talentPoolIds);
    }
    talentPoolPermEntity.setIdsWithPerm(talentPoolIdsWithPerm);
    return talentPoolPermEntity;
  }

  /**
   * 当点击按钮时选择了单个数据并校验无权限生成该提示
   */
  public String structureOneErrorMag(List<Long> operaDataList, List<Long> operaBtnList, List<Long> delStdRsmIds,
      List<Long> blackListStdRsmIds, String btnName, String name) {
    // Reasons are checked in priority order: deleted, then blacklisted, then missing permissions;
    // the first that applies decides the whole message.
    StringBuilder compStrBu = new StringBuilder();
    // Any deleted id triggers the generic data-changed tip, with no name or button.
    if (delStdRsmIds.size() > 0) {
      compStrBu.append(TSCBaseKDString.dataChangedTip());
      return compStrBu.toString();
    }
    // Names the candidate and the blocked button in quotes.
    if (blackListStdRsmIds.size() > 0) {
      compStrBu.append(name);
      compStrBu.append(ResManager
          .loadKDString("已被加入黑名单，无法执行", "CheckPermissionHelper_13", "tsc-tstpm-business",
              new Object[]{}));
      compStrBu.append("\"");
      compStrBu.append(btnName);
      compStrBu.append("\"");
      return compStrBu.toString();
    }
    // Builds "no ... permission" and inserts the view-candidate part, the joiner and the button
    // part depending on which of the two lists is non-empty.
    compStrBu.append(ResManager.loadKDString("您没有", "CheckPermissionHelper_0", "tsc-tstpm-business",
        new Object[]{}));
    if (operaDataList.size() > 0) {
      compStrBu
          .append(ResManager
              .loadKDString("\"查看候选人\"", "CheckPermissionHelper_1", "tsc-tstpm-business",
                  new Object[]{}));
    }
    if (operaDataList.size() > 0 && operaBtnList.size() > 0) {
      compStrBu
          .append(ResManager.loadKDString("和", "CheckPermissionHelper_2", "tsc-tstpm-business",
              new Object[]{}));
    }
    if (operaBtnList.size() > 0) {
      compStrBu.append("\"");
      compStrBu.append(btnName);
      compStrBu.append("\"");
    }
    compStrBu
        .append(ResManager.loadKDString("的权限。", "CheckPermissionHelper_3", "tsc-tstpm-business",
            new Object[]{}));
    return compStrBu.toString();
  }

  /**
   * 生成底下tip显示的无权限 的具体人员提示
   */
  public String structureErrorMag(List<Long> operaDataList, List<Long> operaBtnList, List<Long> delStdRsmIds,
      List<Long> blackListStdRsmIds, List<TalentPoolMessageEntity> messageEntityList, String btnName) {
    // Each reason gets its own buffer, so the sections come out in a fixed order: view, button,
    // deleted, blacklist.
    StringBuilder operaDataStrBu = new StringBuilder();
    StringBuilder operaBtnStrBu = new StringBuilder();
    StringBuilder delStrBu = new StringBuilder();
    StringBuilder blackListStrBu = new StringBuilder();
    if (operaDataList.size() > 0) {
      operaDataStrBu
          .append(
              ResManager.loadKDString("\n您没有\"查看候选人\"权限的名单：\n", "CheckPermissionHelper_4", "tsc-tstpm-business",
                  new Object[]{}));
      // Names are listed in messageEntityList order, not in the order of the id list.
      this.joinNoPermissionInfo(operaDataStrBu, operaDataList, messageEntityList);
    }
    if (operaBtnList.size() > 0) {
      operaBtnStrBu
          .append(
              ResManager.loadKDString("\n您没有\"", "CheckPermissionHelper_5", "tsc-tstpm-business", new Object[]{}));
      operaBtnStrBu.append(btnName);
      operaBtnStrBu
          .append(ResManager.loadKDString("\"权限的名单：\n", "CheckPermissionHelper_6", "tsc-tstpm-business",
              new Object[]{}));
      this.joinNoPermissionInfo(operaBtnStrBu, operaBtnList, messageEntityList);
    }
    if (delStdRsmIds.size() > 0) {
      delStrBu
          .append(
              ResManager.loadKDString("\n您无法操作，候选人已删除：\n", "CheckPermissionHelper_11", "tsc-tstpm-business",
                  new Object[]{}));
      this.joinNoPermissionInfo(delStrBu, delStdRsmIds, messageEntityList);
    }
    if (blackListStdRsmIds.size() > 0) {
      blackListStrBu
          .append(
              ResManager.loadKDString("\n您无法操作，候选人已在黑名单：\n", "CheckPermissionHelper_12", "tsc-tstpm-business",
                  new Object[]{}));
      this.joinNoPermissionInfo(blackListStrBu, blackListStdRsmIds, messageEntityList);
    }

    // Each non-empty section ends with the '、' separator after its last name; deleteCharAt drops
    // it. If no id matched a message entity, the character removed is the heading's final newline.
    String errorMag = ResManager.loadKDString("无操作权限详情：", "CheckPermissionHelper_7",
        "tsc-tstpm-business", new Object[]{});
    if (HRStringUtils.isNotEmpty(operaDataStrBu.toString())) {
      String operaDataStr = operaDataStrBu.deleteCharAt(operaDataStrBu.length() - 1).toString();
      errorMag += operaDataStr;
    }
    if (HRStringUtils.isNotEmpty(operaBtnStrBu.toString())) {
      String operaBtnStr = operaBtnStrBu.deleteCharAt(operaBtnStrBu.length() - 1).toString();
      errorMag += operaBtnStr;
    }

    if (HRStringUtils.isNotEmpty(delStrBu.toString())) {
      String delStr = delStrBu.deleteCharAt(delStrBu.length() - 1).toString();
      errorMag += delStr;
    }

    if (HRStringUtils.isNotEmpty(blackListStrBu.toString())) {
      String blackListStr = blackListStrBu.deleteCharAt(blackListStrBu.length() - 1).toString();
      errorMag += blackListStr;
    }
    return errorMag;
  }

  /**
   *检验是否人才管理-》人才盘点权限
   */
  public boolean checkTstpmPermission(){
    Pair<Boolean, List<Long>> pair = TalentPoolMgtPermHelper
        .getAllPermOrg("tstpm_stdrsm", "47150e89000000ac");
    // True when the scope covers every org or at least one org grants the fixed item on
    // "tstpm_stdrsm".
    if(pair.getLeft() || pair.getRight().size() > 0){
      return true;
    }
    return false;
  }

  /**
   *检验是否有人才管理下指定权限项的权限
   * @param permItem 权限项编码
   */
  public boolean checkTstpmPermission(String permItem){
    // Same rule as the no-argument overload, but for a caller-supplied item on "tstpm_stdrsm".
    Pair<Boolean, List<Long>> pair = TalentPoolMgtPermHelper
        .getAllPermOrg("tstpm_stdrsm", permItem);
    if(pair.getLeft() || pair.getRight().size() > 0){
      return true;
    }
    return false;
  }

  /**
   *检验是否人才管理-》黑名单权限
   * @param permItem 权限项编码
   */
  public boolean checkBlackListPermission(String permItem){
    // Same rule, but evaluated on the "tstpm_blacklist" page.
    Pair<Boolean, List<Long>> pair = TalentPoolMgtPermHelper
        .getAllPermOrg("tstpm_blacklist", permItem);
    if(pair.getLeft() || pair.getRight().size() > 0){
      return true;
    }
    return false;
  }

  /**
   * 删除的黑名单数据 检验是否有权限
   */
  public boolean checkDelBlackPermission(List<Long> candiDateIds) {
    // True only when the lookup returns a non-null, non-empty array for these ids.
    DynamicObject[] blackDelCandiDateDts =
    TalentListDaoHelper.getInstance().getBlackDelCandiDateDts(candiDateIds);
    if(blackDelCandiDateDts != null && blackDelCandiDateDts.length > 0){
      return true;
    }
  return false;
  }

  /**
   * 无权限详情的拼接
   */
  private void joinNoPermissionInfo(StringBuilder strBuilder, List<Long> idList, List<TalentPoolMessageEntity> messageEntityList) {
    // Each entity is written at most once, because of the break, and ids without an entity are
    // silently skipped.
    for (TalentPoolMessageEntity messageEntity : messageEntityList) {
      for (Long operaDataId : idList) {
        if (messageEntity.getCommonId().equals(operaDataId)) {
          strBuilder.append(messageEntity.getCommonName());
          strBuilder.append('(');
          strBuilder.append(messageEntity.getCommonNumber());
          strBuilder.append(')');
          // Every name is followed by '、', including the last; structureErrorMag removes that
          // trailing separator.
          strBuilder.append('、');
          break;
        }
      }
    }
  }

}
