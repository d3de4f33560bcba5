/*
 * Serializable value holder for one changed field in an operation record; all four values are
 * strings with plain getters and setters and no checks, and toString prints them all for logging.
 */
package kd.tsc.tsrbs.common.entity.oprecord;

import java.io.Serializable;

/**
 * 操作记录中的一个字段变更：字段标识、字段名称、原值和新值。
 */
public class OprecordChangeModel implements Serializable {

    /**
     * Fixed so serialized instances stay compatible while the fields keep their types.
     */
    private static final long serialVersionUID = 4273018815520981131L;

    private String fieldkey;
    private String fieldname;
    private String originalvalue;
    private String newvalue;

    public String getFieldkey() {
        return fieldkey;
    }

    public void setFieldkey(String fieldkey) {
        this.fieldkey = fieldkey;
    }

    public String getFieldname() {
        return fieldname;
    }

    public void setFieldname(String fieldname) {
        this.fieldname = fieldname;
    }

    public String getOriginalvalue() {
        return originalvalue;
    }

    public void setOriginalvalue(String originalvalue) {
        this.originalvalue = originalvalue;
    }

    public String getNewvalue() {
        return newvalue;
    }

    public void setNewvalue(String newvalue) {
        this.newvalue = newvalue;
    }

    @Override
    public String toString() {
        return "OprecordChangeModel{fieldkey=" + fieldkey + ", fieldname=" + fieldname
                + ", originalvalue=" + originalvalue + ", newvalue=" + newvalue + '}';
    }
}
