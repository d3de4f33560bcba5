// Replaces the remote "appFileDataServiceApi" of the product's app tssrm: the header service of its app-file pages.
package kd.tsc.tssrm.service;

import kd.tsc.tsrbd.business.domain.headtemplate.HeaderService;

public class AppFileDataServiceApi {

    /** type "rsm": the page's "id" is a resume id; otherwise an app file id. */
    public HeaderService getAppFileHeaderService(String type) {
        return new AppFileHeaderService(type);
    }
}
