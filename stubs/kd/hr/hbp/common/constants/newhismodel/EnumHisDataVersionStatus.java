// Stand-in for the HR platform's history-model data version statuses.
package kd.hr.hbp.common.constants.newhismodel;

public enum EnumHisDataVersionStatus {
    /** A deleted version: the status a standard resume's datastatus holds once it is deleted. */
    DELETED("3");

    private final String status;

    EnumHisDataVersionStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
