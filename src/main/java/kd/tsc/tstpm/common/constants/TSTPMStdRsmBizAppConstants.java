/*
 * Holds the fixed id of the "other" school, which decides when the hand-typed school name is
 * shown.
 */
package kd.tsc.tstpm.common.constants;

/**
 * 标准简历业务常量
 */
public class TSTPMStdRsmBizAppConstants {

    /**
     * 学校"其他"（编码30000010_S）的id，选中时展示手工填写的学校名称othschname
     */
    public static final long Id_OTHER_SCHOOL = 30000010L;

    private TSTPMStdRsmBizAppConstants() {
    }
}
