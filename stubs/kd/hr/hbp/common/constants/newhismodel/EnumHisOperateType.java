// Stand-in for the HR platform's history-model operation types.
package kd.hr.hbp.common.constants.newhismodel;

public enum EnumHisOperateType {
    /** Saves a new version with no time line: it takes effect as the current data at once. */
    NO_TIME_SAVE_VERSION("no_time_save_version");

    private final String type;

    EnumHisOperateType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
