/*
 * Plain holder for one resume attachment taken from an e-mail as it goes through parsing and
 * saving. It records where the attachment lives, which mailbox and channel it came from, the mail
 * title and attachment name with the position and city read from each, and, once saving is done,
 * the outcome code and the saved resume ids. No value is checked or derived here, so every field
 * stays null until set.
 */
package kd.tsc.tsrbs.business.domain.rsm.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 邮箱简历解析：一封邮件中的简历附件、邮件信息，以及入仓后的结果。
 * errorCode: "100" saved, "101" the resume could not be parsed, "102" no save succeeded.
 */
public class MailRsmAnalysis implements Serializable {

    private static final long serialVersionUID = -4871128453006211839L;

    /** 简历附件地址 */
    private String url;
    /** 招聘渠道名称id（未映射时为空） */
    private Long recruchnlnmId;
    /** 收取简历的邮箱id */
    private Long emailId;
    /**
     * Subject of the mail. titlePosition and titleCity hold what was read from it, as
     * attachPosition and attachCity do for attachName.
     */
    private String emailTitle;
    private String attachName;
    /** 邮件标题中的职位和城市 */
    private String titlePosition;
    private String titleCity;
    /** 附件名称中的职位和城市 */
    private String attachPosition;
    private String attachCity;
    /**
     * Holds one of the codes listed in the class comment, and null means no outcome has been
     * recorded yet.
     */
    private String errorCode;
    /** 保存成功的简历id */
    private List<Long> rmsIdList;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getRecruchnlnmId() {
        return recruchnlnmId;
    }

    public void setRecruchnlnmId(Long recruchnlnmId) {
        this.recruchnlnmId = recruchnlnmId;
    }

    public Long getEmailId() {
        return emailId;
    }

    public void setEmailId(Long emailId) {
        this.emailId = emailId;
    }

    public String getEmailTitle() {
        return emailTitle;
    }

    public void setEmailTitle(String emailTitle) {
        this.emailTitle = emailTitle;
    }

    public String getAttachName() {
        return attachName;
    }

    public void setAttachName(String attachName) {
        this.attachName = attachName;
    }

    public String getTitlePosition() {
        return titlePosition;
    }

    public void setTitlePosition(String titlePosition) {
        this.titlePosition = titlePosition;
    }

    public String getTitleCity() {
        return titleCity;
    }

    public void setTitleCity(String titleCity) {
        this.titleCity = titleCity;
    }

    public String getAttachPosition() {
        return attachPosition;
    }

    public void setAttachPosition(String attachPosition) {
        this.attachPosition = attachPosition;
    }

    public String getAttachCity() {
        return attachCity;
    }

    public void setAttachCity(String attachCity) {
        this.attachCity = attachCity;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public List<Long> getRmsIdList() {
        // The list is returned as held, not copied, so changes made to it change this object's
        // list.
        return rmsIdList;
    }

    public void setRmsIdList(List<Long> rmsIdList) {
        this.rmsIdList = rmsIdList;
    }
}
