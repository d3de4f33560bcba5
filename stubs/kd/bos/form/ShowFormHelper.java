// Stand-in for the host platform's helper that builds the parameter of a list to show.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {
    private ShowFormHelper() {
    }

    /** A list of the entity, shown as a modal picker that returns the selected rows. */
    public static ListShowParameter createShowListForm(String billFormId, boolean isMultiSelect, int f7Style, boolean isLookUp) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        parameter.setMultiSelect(isMultiSelect);
        parameter.setF7Style(f7Style);
        parameter.setLookUp(isLookUp);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }
}
