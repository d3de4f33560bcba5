// Stand-in for the host platform's rule that removes a field tip: the fields whose change removes it.
package kd.bos.form.fieldtip;

public class DeleteRule {
    private String[] fieldKeys;

    public String[] getFieldKeys() {
        return fieldKeys;
    }

    public void setFieldKeys(String[] fieldKeys) {
        this.fieldKeys = fieldKeys;
    }
}
