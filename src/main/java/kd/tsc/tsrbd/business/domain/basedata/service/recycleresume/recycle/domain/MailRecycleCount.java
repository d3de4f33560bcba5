/*
 * Mutable, serializable holder that pairs a mailbox number with the number of resumes collected
 * through it. RecycleTaskServiceHelper fills both fields and sorts by count.
 */
package kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain;

import java.io.Serializable;

/**
 * 一个邮箱回收的简历数
 */
public class MailRecycleCount implements Serializable {

    private static final long serialVersionUID = -1838225466542316613L;

    private String mailNumber;

    /**
     * Stays 0 until setCount is called.
     */
    private int count;

    public String getMailNumber() {
        return mailNumber;
    }

    public void setMailNumber(String mailNumber) {
        this.mailNumber = mailNumber;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
