/*
 * Holds one message recipient: the standard resume id plus name, phone and email. It is
 * Serializable and has only plain getters and setters. Message senders such as
 * InviteUpdateResumeImpl read the id to build per-candidate links and the contact fields to
 * address the message.
 */
package kd.tsc.tstpm.business.domain.sendmessage.pojo;

import java.io.Serializable;

/**
 * 消息收件人（候选人）：标准简历id、姓名、手机、邮箱，页面缓存中以JSON数组保存
 */
public class Recipient implements Serializable {

    /**
     * Needed because recipients are kept in the page cache.
     */
    private static final long serialVersionUID = 4870316405618432227L;

    /**
     * 标准简历id
     */
    private Long id;

    /**
     * 姓名
     */
    private String name;

    /**
     * 手机
     */
    private String phone;

    /**
     * 邮箱
     */
    private String email;

    public Long getId() {
        return id;
    }

    /**
     * InviteUpdateResumeImpl passes this id to build the candidate's resume update link, so it
     * must be the standard resume id.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
