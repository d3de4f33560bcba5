// Stand-in for the host platform's date field control: keeps the earliest and latest date it allows.
package kd.bos.form.field;

import java.util.Date;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DateEdit extends FieldEdit {
    private Date minDate;
    private Date maxDate;

    public DateEdit(String key, IDataEntityProperty property) {
        super(key, property);
    }

    public Date getMinDate() {
        return minDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }
}
