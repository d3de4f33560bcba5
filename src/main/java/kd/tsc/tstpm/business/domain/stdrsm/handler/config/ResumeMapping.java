/*
 * Holds two static lookup tables, filled once when the class loads. One maps source resume entity
 * keys to standard resume entity keys, and the other lists entry entity keys per main entity. The
 * getResumeMapping overloads do not read these tables and delegate to ResumeMetadataService
 * instead. getStdRsmEntryNumbers exposes the distinct targets of the first table, and
 * getRsmEntryNumbers exposes the second.
 */
package kd.tsc.tstpm.business.domain.stdrsm.handler.config;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.tsc.tsrbd.business.domain.rsmmetadata.service.ResumeMetadataService;

public class ResumeMapping {

    private ResumeMapping() {

    }

    /**
     * Several sources share one target. For example, "tstpm_srrsm", "tstpm_rsm" and
     * "tstpm_srrsmupdate" all map to "tstpm_stdrsm".
     */
    private static final Map<String, String> RESUME_MAPPING = Maps.newHashMapWithExpectedSize(16);
    private static final Map<String, List<String>> RESUME_ENTRY = Maps.newHashMapWithExpectedSize(16);

    static {
        RESUME_MAPPING.put("tstpm_srrsm", "tstpm_stdrsm");
        RESUME_MAPPING.put("tstpm_rsm", "tstpm_stdrsm");
        RESUME_MAPPING.put("tstpm_srrsmupdate", "tstpm_stdrsm");
        RESUME_MAPPING.put("tstpm_srrsmworkexp", "tstpm_stdworkexp");
        RESUME_MAPPING.put("tstpm_srrsmeduexp", "tstpm_stdeduexp");
        RESUME_MAPPING.put("tstpm_srrsmprjexp", "tstpm_stdprjexp");
        RESUME_MAPPING.put("tstpm_srrsmlangabl", "tstpm_stdlangabl");
        RESUME_MAPPING.put("tstpm_srrsmworkrela", "tstpm_stdrelationwork");
        RESUME_MAPPING.put("tstpm_rsmworkexp", "tstpm_stdworkexp");
        RESUME_MAPPING.put("tstpm_rsmeduexp", "tstpm_stdeduexp");
        RESUME_MAPPING.put("tstpm_rsmprjexp", "tstpm_stdprjexp");
        RESUME_MAPPING.put("tstpm_rsmlangabl", "tstpm_stdlangabl");

        // The two lists line up by position, so work, education, project, language and relation
        // entries pair up. Note that the "tstpm_rsm" key receives the srrsm-prefixed list.
        List<String> resumeEntryList = Lists.newArrayList("tstpm_srrsmworkexp", "tstpm_srrsmeduexp", "tstpm_srrsmprjexp", "tstpm_srrsmlangabl", "tstpm_srrsmworkrela");
        List<String> stdRsmEntryList = Lists.newArrayList("tstpm_stdworkexp", "tstpm_stdeduexp", "tstpm_stdprjexp", "tstpm_stdlangabl", "tstpm_stdrelationwork");
        RESUME_ENTRY.put("tstpm_stdrsm", stdRsmEntryList);
        RESUME_ENTRY.put("tstpm_rsm", resumeEntryList);
    }

    public static Map<String, String> getResumeMapping() {
        // The no-argument form fixes the source key to "tstpm_srrsm".
        return getResumeMapping("tstpm_srrsm");
    }

    public static Map<String, String> getResumeMapping(String sourceKey) {
        return ResumeMetadataService.getEntryKeyMap(sourceKey);
    }

    public static Map<String, String> getResumeMapping(String sourceKey, String rsmMtdNumber) {
        return ResumeMetadataService.getTargetKeyByMtd(sourceKey, rsmMtdNumber);
    }

    public static Set<String> getStdRsmEntryNumbers() {
        // A new set is built on every call, so callers may change it freely. Its 12 mapped values
        // collapse to 6 distinct standard entity names.
        return new HashSet<>(RESUME_MAPPING.values());
    }

    /**
     * Returns the list stored in the table itself, so changing it changes the table. Only
     * "tstpm_stdrsm" and "tstpm_rsm" are keys, and any other key yields null.
     */
    public static List<String> getRsmEntryNumbers(String entryNumber) {
        return RESUME_ENTRY.get(entryNumber);
    }
}
