// The start: registers the replacements of the product's other apps and of the outside servers, as the host would find them.
package kd.tsc.example;

import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tsc.msgchannel.MessageChannelService;
import kd.tsc.resumeparse.ResumeParseService;
import kd.tsc.tspr.service.AppFileService;
import kd.tsc.tspr.service.PositionRuleServiceApi;
import kd.tsc.tspr.service.PositionServiceApi;

public final class Host {
    private static boolean started;

    private Host() {
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        PositionServiceApi positionService = new PositionServiceApi();
        DispatchServiceHelper.register("tspr", "positionServiceApi", positionService);
        DispatchServiceHelper.register("tspr", "appFileService", new AppFileService(positionService));
        DispatchServiceHelper.register("tspr", "positionRuleServiceApi", new PositionRuleServiceApi());
        DispatchServiceHelper.register("tssrm", "appFileDataServiceApi", new kd.tsc.tssrm.service.AppFileDataServiceApi());
        DispatchServiceHelper.register("tsrsc", "appFileDataServiceApi", new kd.tsc.tsrsc.service.AppFileDataServiceApi());
        DispatchServiceHelper.register("tsrbs", "resumeParseService", new ResumeParseService());

        MessageChannelService messageChannels = new MessageChannelService();
        OperationServiceHelper.register("cfgmsgintegrate", "sendmessage", messageChannels);
        // The module's save of reserve records refuses a second record of a candidate in one pool.
        OperationServiceHelper.register("tstpm_reservere", "save", new kd.tsc.tstpm.opplugin.ReserveRecordSaveOp());
        // The module's save of pools shares a pool with the users the page adds and stops sharing it with those it takes off.
        OperationServiceHelper.register("tstpm_talentpoolmgt", "save", new kd.tsc.tstpm.opplugin.TalentPoolSaveOp());
        started = true;
    }
}
