/*
 * Matches resumes to a position by keywords taken from their delivery records, and stores that
 * match as an assignment rule. getPositionNameAndAddress loads resumes in the order of the given
 * ids. assignPosition then turns each resume into a PositionAndAddressDto holding the title and
 * attachment position and city. getRsmAssignRule picks one keyword from those DTOs, preferring
 * email-title data over attachment data and position plus city over position alone. The caller
 * sets the rule's position id before insertRsmAssignRule stores it. appFileJudgmentRepetition and
 * checkPermission are separate steps that delegate to other services.
 */
package kd.tsc.tstpm.business.domain.rsm.sr.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.tsc.common.vo.BizResult;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tsrbs.common.enums.rsm.RsmAssignTypeEnum;
import kd.tsc.tsrbs.common.utils.EnumUtils;
import kd.tsc.tstpm.business.domain.rsm.common.mservice.PositionResumeRuleMService;
import kd.tsc.tstpm.business.domain.rsm.sr.entity.PositionAndAddressDto;
import kd.tsc.tstpm.business.domain.rsm.sr.entity.RsmAssignRuleDto;
import kd.tsc.tstpm.business.domain.rsm.sr.service.AddResumeHandleService;

import org.jetbrains.annotations.Nullable;

/**
 * @Description 邮件主题、附件名称与岗位描述中岗位名称自动匹配，分配到指定岗位下 保存规则
 */
public class AssignPositionHelper {
    private static final Log LOG = LogFactory.getLog(AssignPositionHelper.class);
    private static AssignPositionHelper assignPositionHelper = null;
    private static String COMMA = "、";// 分配规则中的顿号分隔符

    public static final String ASSIGN_POSITION = "2/52S4X1O0ZK";

    /**
     * The query helper is bound to the tstpm_srrsm resume entity and is the only state an instance
     * carries.
     */
    private HRBaseServiceHelper rsmHelper = new HRBaseServiceHelper("tstpm_srrsm");

    private AssignPositionHelper() {

    }

    /**
     * Returns the stored instance when one is set; otherwise it builds and returns a new helper.
     */
    public static AssignPositionHelper getInstance() {
        if (HRObjectUtils.isEmpty(assignPositionHelper)) {
            return new AssignPositionHelper();
        }
        return assignPositionHelper;
    }


    /**
     * 获取待分配简历的职位名称、城市
     * @param rsmList
     * @return
     */
    public DynamicObject[] getPositionNameAndAddress(List<Long> rsmList){
        // Loads only the delivery reference, number and id, which is what assignPosition reads.
        String selectProperties = String.join(",","delivery","number","id");
        //批量查询简历
        QFilter qFilter = new QFilter("id","in",rsmList);
        // 按传入id的顺序排序
        String idOrder = rsmList == null ? "" : "," + rsmList.stream().map(String::valueOf).collect(Collectors.joining(",")) + ",";
        // Results are sorted by where each id appears in a comma-wrapped id list. For example, ids
        // [30, 7] give ",30,7,". The pattern ",30," is found at position 1 and ",7," at position
        // 4, so resume 30 comes first. The wrapping commas stop 7 from matching inside 17 or 70.
        // When rsmList is null, the order string is empty.
        return this.rsmHelper.query(selectProperties,qFilter.toArray(),"CHARINDEX(',' || CONVERT(VARCHAR(19),id) || ',' ,'" + idOrder +"')");
    }
    /**
     * @param entities
     * @return {@link List<PositionAndAddressDto>}
     */
    public List<PositionAndAddressDto> assignPosition(DynamicObject[] entities) {
        // Builds one DTO per entity, in the same order as the input. Every entity must have its
        // delivery record loaded, because its fields are read with no null check.
        List<PositionAndAddressDto> rsmList = new ArrayList<>(entities.length);
        for (DynamicObject dynamicObject : entities) {
            PositionAndAddressDto assignRuleEmailAndAttachmentDto = new PositionAndAddressDto();
            DynamicObject delivery = dynamicObject.getDynamicObject("delivery");
            assignRuleEmailAndAttachmentDto.setTitlePosition(delivery.getString("titleposition"));
            assignRuleEmailAndAttachmentDto.setTitleCity(delivery.getString("titlecity"));
            assignRuleEmailAndAttachmentDto.setAttachPosition(delivery.getString("attachposition"));
            assignRuleEmailAndAttachmentDto.setAttachCity(delivery.getString("attachcity"));
            // positionId is left unset here; the caller must provide it later.
            assignRuleEmailAndAttachmentDto.setRsmID(dynamicObject.getLong("id"));
            assignRuleEmailAndAttachmentDto.setRsmNumber(dynamicObject.getString("number"));
            rsmList.add(assignRuleEmailAndAttachmentDto);
        }
        return rsmList;
    }

    public RsmAssignRuleDto getRsmAssignRule(List<PositionAndAddressDto> emailAndAttachmentDtoList) {
        // Order of preference: email title with a city, then attachment with a city, then email
        // title alone, then attachment alone. For example, if the email gives only "Java" and the
        // attachment gives "Java、Beijing", the attachment rule wins. If neither source has a
        // position, the result is null.
        RsmAssignRuleDto emailTopicRsmAssignRule = getEmailRsmAssignRuleDto(emailAndAttachmentDtoList);
        // A separator in the keyword is taken to mean a city was appended. A position name that
        // itself contains 、 also passes this test.
        if (emailTopicRsmAssignRule!=null && emailTopicRsmAssignRule.getKeyword().contains(COMMA)) {
            return emailTopicRsmAssignRule;
        }
        // A non-null rule always has a keyword, because the builders set one before returning, so
        // getKeyword is never null here.
        RsmAssignRuleDto attachmentNameRsmAssignRule = getAttachmentRsmAssignRuleDto(emailAndAttachmentDtoList);
        if (attachmentNameRsmAssignRule!=null && attachmentNameRsmAssignRule.getKeyword().contains(COMMA)) {
            return attachmentNameRsmAssignRule;
        }
        //均不满足可以直接返回
        return emailTopicRsmAssignRule != null ? emailTopicRsmAssignRule : attachmentNameRsmAssignRule;
    }

    @Nullable
    private RsmAssignRuleDto getEmailRsmAssignRuleDto(List<PositionAndAddressDto> emailAndAttachmentDtoList) {
        // The rule is tagged with the EMAIL assignment mode so the stored rule records which
        // source the keyword came from.
        RsmAssignRuleDto rsmAssignRuleDto = new RsmAssignRuleDto();
        rsmAssignRuleDto.setDistributedMode(RsmAssignTypeEnum.EMAIL.getCode());
        for (PositionAndAddressDto emailAndAttachment : emailAndAttachmentDtoList) {
            // DTOs are scanned in order and the first one with a title position decides the
            // result. Its city is joined with 、 only when present, so "Java" and "Shanghai" give
            // "Java、Shanghai". DTOs later in the list are ignored even if they carry a city.
            if (HRStringUtils.isNotEmpty(emailAndAttachment.getTitlePosition()) && HRStringUtils.isNotEmpty(emailAndAttachment.getTitleCity())) {
                String keyWord = emailAndAttachment.getTitlePosition() + COMMA + emailAndAttachment.getTitleCity();
                rsmAssignRuleDto.setKeyword(keyWord);
                return rsmAssignRuleDto;
            } else if(HRStringUtils.isNotEmpty(emailAndAttachment.getTitlePosition())){
                String keyWord = emailAndAttachment.getTitlePosition();
                rsmAssignRuleDto.setKeyword(keyWord);
                return rsmAssignRuleDto;
            }
        }
        // Reached when the list is empty or no DTO has a title position.
        return null;
    }

    @Nullable
    private RsmAssignRuleDto getAttachmentRsmAssignRuleDto(List<PositionAndAddressDto> emailAndAttachmentDtoList) {
        RsmAssignRuleDto rsmAssignRuleDto = new RsmAssignRuleDto();
        // This method mirrors getEmailRsmAssignRuleDto but reads the attachment fields and uses
        // the Attachment mode.
        rsmAssignRuleDto.setDistributedMode(RsmAssignTypeEnum.Attachment.getCode());
        for (PositionAndAddressDto emailAndAttachment : emailAndAttachmentDtoList) {
            if (HRStringUtils.isNotEmpty(emailAndAttachment.getAttachPosition()) && HRStringUtils.isNotEmpty(emailAndAttachment.getAttachCity())) {
                String keyWord = emailAndAttachment.getAttachPosition() + COMMA + emailAndAttachment.getAttachCity();
                rsmAssignRuleDto.setKeyword(keyWord);
                return rsmAssignRuleDto;
            } else if(HRStringUtils.isNotEmpty(emailAndAttachment.getAttachPosition())){
                String keyWord = emailAndAttachment.getAttachPosition();
                rsmAssignRuleDto.setKeyword(keyWord);
                return rsmAssignRuleDto;
            }
        }
        // Returns null when no DTO has an attachment position.
        return null;
    }


    /**
     * 判重
     * @param rsmId
     * @param positionId
     * @return
     */
    public List<SaveCandidateResult> appFileJudgmentRepetition(Long rsmId,Long positionId) {
        // Delegates to handleUnAllocatedRsm, wrapping the single position id in a one-element
        // list.
        AddResumeHandleService addCandidateService = new AddResumeHandleService();
        return addCandidateService.handleUnAllocatedRsm(rsmId, Collections.singletonList(positionId));
    }

    /**
     * 生成分配规则-岗位职能/应聘城市
     * @param rsmAssignRuleDto
     * @return
     */
    public BizResult insertRsmAssignRule(RsmAssignRuleDto rsmAssignRuleDto) {
        // The stored mode code is mapped back to its RsmAssignTypeEnum constant. The position id
        // must be set on the DTO beforehand, since the rule builders above never fill it.
        return PositionResumeRuleMService.addOneAfterPositionExist(rsmAssignRuleDto.getPositionId(),
                    EnumUtils.getEnumByCode(rsmAssignRuleDto.getDistributedMode(),
                            RsmAssignTypeEnum.class),
                    rsmAssignRuleDto.getKeyword()
            );
    }

    /**
     * 检查是否有权限--分配至职位
     * appId 应用标识
     * pageForm 功能标识
     * permissionItem 权限项标识 2/52S4X1O0ZK
     *
     */
    public static boolean checkPermission(String appId, String pageForm, String permissionItem) {
        LOG.info("AssignPositionHelper.checkPermission.appId:{}, pageForm:{},permissionItem:{}", appId, pageForm, permissionItem);
        // The check runs for the current request's user and org. The appId is resolved to the
        // application's internal id through AppMetadataCache.
        int hasPerm = PermissionServiceHelper.checkPermission(TSCRequestContext.getUserId(), TSCRequestContext.getOrgId(), AppMetadataCache.getAppInfo(appId).getId(),
                pageForm, permissionItem);
        // Only a result of exactly 1 counts as permitted; any other value is treated as denied.
        return hasPerm == 1;
    }

}
