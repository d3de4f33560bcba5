// Stand-in for the HR platform's data statuses of versioned data.
package kd.hr.hbp.common.constants.newhismodel;

public enum EnumHisDataVersionStatus {
    /** The data is deleted (kept, but no longer in use). */
    DELETED("3");

    private final String status;

    EnumHisDataVersionStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
