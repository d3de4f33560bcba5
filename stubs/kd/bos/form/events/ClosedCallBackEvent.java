// Stand-in for the host platform's event when a shown form closes: the callback's action id and the data returned.
package kd.bos.form.events;

public class ClosedCallBackEvent {
    private final String actionId;
    private final Object returnData;

    public ClosedCallBackEvent(String actionId, Object returnData) {
        this.actionId = actionId;
        this.returnData = returnData;
    }

    public String getActionId() {
        return actionId;
    }

    public Object getReturnData() {
        return returnData;
    }
}
