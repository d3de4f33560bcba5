/*
 * Serializable id-and-name pair for a person, read back from the page cache as the sharer lists
 * used in operation-record texts.
 */
package kd.tsc.tstpm.common.talentpool;

import java.io.Serializable;

/**
 * 人员（共享人）信息，页面缓存中以JSON保存
 */
public class UserDto implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java-serialized instances readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = -3051868405724165383L;

    /**
     * 人员id
     */
    private Long id;

    /**
     * 人员姓名
     */
    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
