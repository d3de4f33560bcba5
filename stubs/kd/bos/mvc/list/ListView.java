// Stand-in for the host platform's list view: a form view with the selected rows and the tree node a caller sets.
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView implements IListView {
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private final TreeModel treeModel = new TreeModel();

    /** A list the host opens on its own, with no parent. */
    public ListView(ListShowParameter parameter) {
        this(parameter, null);
    }

    public ListView(ListShowParameter parameter, FormView parentView) {
        super(parameter, parentView);
    }

    /** The listed entity, or the form id when the parameter names none. */
    @Override
    public String getEntityId() {
        String billFormId = ((ListShowParameter) getFormShowParameter()).getBillFormId();
        return billFormId != null ? billFormId : getFormShowParameter().getFormId();
    }

    /** The selected rows themselves: a caller adds the rows the user selected. */
    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public ITreeModel getTreeModel() {
        return treeModel;
    }

    private static class TreeModel implements ITreeModel {
        private Object currentNodeId;

        @Override
        public Object getCurrentNodeId() {
            return currentNodeId;
        }

        @Override
        public void setCurrentNodeId(Object nodeId) {
            this.currentNodeId = nodeId;
        }
    }
}
