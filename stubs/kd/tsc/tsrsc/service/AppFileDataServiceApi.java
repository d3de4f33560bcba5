// Replaces the remote "appFileDataServiceApi" of the product's app tsrsc: the header service of its app-file pages.
package kd.tsc.tsrsc.service;

import kd.tsc.tsrbd.business.domain.headtemplate.HeaderService;
import kd.tsc.tssrm.service.AppFileHeaderService;

public class AppFileDataServiceApi {

    /** Its app files are those of tspr_appfile too, so it shows the same header; type as there. */
    public HeaderService getAppFileHeaderService(String type) {
        return new AppFileHeaderService(type);
    }
}
