/*
 * Maps each talent-pool operation to one reserve service built once in the static block and shared
 * by every caller. Only RESERVE is registered, so any other operation gets null, and the result is
 * cast unchecked to whatever subtype the caller asks for.
 */
package kd.tsc.tstpm.business.domain.talentpool.factory;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.tsc.tstpm.business.domain.talentpool.enums.TalentPoolOpEnum;
import kd.tsc.tstpm.business.domain.talentpool.modal.IReserveService;
import kd.tsc.tstpm.business.domain.talentpool.modal.ReserveService;

public class TalentPoolServiceFactory {

    private static final Map<TalentPoolOpEnum, ReserveService> SERVICE = Maps.newHashMapWithExpectedSize(16);

    static {
        SERVICE.put(TalentPoolOpEnum.RESERVE, new IReserveService());
    }

    public static <T extends ReserveService> T getReserveService(final TalentPoolOpEnum opEnum) {
        return (T) SERVICE.get(opEnum);
    }

}
