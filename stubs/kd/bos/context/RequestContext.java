// Stand-in for the host platform's request context: the current user, org and account, which a caller sets.
package kd.bos.context;

public class RequestContext {
    /**
     * This stub keeps one context for every thread, and set replaces it for all of them; the host
     * platform keeps a separate context for each thread.
     */
    private static volatile RequestContext current = new RequestContext();

    private long currUserId;
    private String userName = "";
    private long orgId;
    private String accountId = "";
    private String clientFullContextPath = "http://localhost:8080/ierp/";

    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getClientFullContextPath() {
        return clientFullContextPath;
    }

    public void setClientFullContextPath(String clientFullContextPath) {
        this.clientFullContextPath = clientFullContextPath;
    }
}
