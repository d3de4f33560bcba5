/*
 * Static catalogue of resume page metadata, filled in a fixed order by the static block and
 * queried by three lookups. getTargetKeyByMtd maps each entity of a resume's main entity to the
 * standard-resume entity with the same metadata number. getEntryInfo lists the pages of a resume
 * type as page key to container. getAllEntry lists the distinct entities of one type and main
 * entity. Every result follows the order of the add calls, so reordering them changes page order
 * and map order.
 */
package kd.tsc.tsrbd.business.domain.rsmmetadata.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 简历元数据：每种简历由若干分页组成，分页以元数据编码标识（如 10040_S 教育经历），
 * 每个分页记录承载它的实体、列表页面标识与所在容器。不同种类简历的同一分页互相映射，
 * 标准简历（tstpm_stdrsm）是映射的目标。
 *
 * <p>简历种类：1 标准简历、2 简历、3 内推简历、4 候选人更新简历、5 人才简历、7 应聘登记表。
 * 各种类的分页对所有招聘类型与生态（tpsys）相同。
 */
public class ResumeMetadataService {

    /** 标准简历 */
    private static final String TYPE_STD_RSM = "1";

    /**
     * Metadata numbers identify a page across resume types; 10010_S marks the main page, whose
     * rows carry no page key and no container.
     */
    private static final String MTD_MAIN = "10010_S";
    private static final String MTD_WORK = "10020_S";
    private static final String MTD_PRJ = "10030_S";
    private static final String MTD_EDU = "10040_S";
    private static final String MTD_LANG = "10050_S";
    private static final String MTD_RELATION = "10060_S";
    private static final String MTD_AWARD = "10070_S";
    private static final String MTD_INTERN = "10080_S";

    /**
     * Written only during class initialization and read afterwards; initialization completes
     * before any static method can run, so readers see the full list.
     */
    private static final List<ResumeMetadata> METADATA = new ArrayList<>(64);

    static {
        // Type 1 rows are the only mapping targets, so a page number without a row here is dropped
        // from every mapping.
        add("1", "tstpm_stdrsm", MTD_MAIN, "tstpm_stdrsm", null, null);
        add("1", "tstpm_stdrsm", MTD_WORK, "tstpm_stdworkexp", "tstpm_stdworkexp", "flexpanelcontent_workexp");
        add("1", "tstpm_stdrsm", MTD_PRJ, "tstpm_stdprjexp", "tstpm_stdprjexp", "flexpanelcontent_prjexp");
        add("1", "tstpm_stdrsm", MTD_EDU, "tstpm_stdeduexp", "tstpm_stdeduexp", "flexpanelcontent_eduexp");
        add("1", "tstpm_stdrsm", MTD_LANG, "tstpm_stdlangabl", "tstpm_stdlangabl", "flexpanelcontent_langexp");
        add("1", "tstpm_stdrsm", MTD_RELATION, "tstpm_stdrelationwork", "tstpm_stdrelationwork", "flexpanelcontent_workrela");

        // Type 2 has no relation page, so it contributes five rows.
        add("2", "tstpm_rsm", MTD_MAIN, "tstpm_rsm", null, null);
        add("2", "tstpm_rsm", MTD_WORK, "tstpm_rsmworkexp", "tstpm_rsmworkexp", "flexpanelcontent_workexp");
        add("2", "tstpm_rsm", MTD_PRJ, "tstpm_rsmprjexp", "tstpm_rsmprjexp", "flexpanelcontent_prjexp");
        add("2", "tstpm_rsm", MTD_EDU, "tstpm_rsmeduexp", "tstpm_rsmeduexp", "flexpanelcontent_eduexp");
        add("2", "tstpm_rsm", MTD_LANG, "tstpm_rsmlangabl", "tstpm_rsmlangabl", "flexpanelcontent_langexp");

        add("3", "tsirm_srrsm", MTD_MAIN, "tsirm_srrsm", null, null);
        add("3", "tsirm_srrsm", MTD_WORK, "tsirm_srrsmworkexp", "tsirm_srrsmworkexp", "flexpanelcontent_workexp");
        add("3", "tsirm_srrsm", MTD_PRJ, "tsirm_srrsmprjexp", "tsirm_srrsmprjexp", "flexpanelcontent_prjexp");
        add("3", "tsirm_srrsm", MTD_EDU, "tsirm_srrsmeduexp", "tsirm_srrsmeduexp", "flexpanelcontent_eduexp");
        add("3", "tsirm_srrsm", MTD_LANG, "tsirm_srrsmlangabl", "tsirm_srrsmlangabl", "flexpanelcontent_langexp");
        add("3", "tsirm_srrsm", MTD_RELATION, "tsirm_srrsmworkrela", "tsirm_srrsmworkrela", "flexpanelcontent_workrela");

        // 候选人更新简历的分页沿用人才简历的子实体，只是列表页面不同
        add("4", "tstpm_srrsmupdate", MTD_MAIN, "tstpm_srrsmupdate", null, null);
        // The entity differs from the page key here. Mapping uses the entity, so
        // tstpm_srrsmworkexp still maps to tstpm_stdworkexp, while getEntryInfo returns
        // tstpm_srrsmupdateworkexp.
        add("4", "tstpm_srrsmupdate", MTD_WORK, "tstpm_srrsmworkexp", "tstpm_srrsmupdateworkexp", "flexpanelcontent_workexp");
        add("4", "tstpm_srrsmupdate", MTD_PRJ, "tstpm_srrsmprjexp", "tstpm_srrsmupdateprjexp", "flexpanelcontent_prjexp");
        add("4", "tstpm_srrsmupdate", MTD_EDU, "tstpm_srrsmeduexp", "tstpm_srrsmupdateeduexp", "flexpanelcontent_eduexp");
        add("4", "tstpm_srrsmupdate", MTD_LANG, "tstpm_srrsmlangabl", "tstpm_srrsmupdatelangabl", "flexpanelcontent_langexp");
        add("4", "tstpm_srrsmupdate", MTD_RELATION, "tstpm_srrsmworkrela", "tstpm_srrsmupdateworkrela", "flexpanelcontent_workrela");

        add("5", "tstpm_srrsm", MTD_MAIN, "tstpm_srrsm", null, null);
        add("5", "tstpm_srrsm", MTD_WORK, "tstpm_srrsmworkexp", "tstpm_srrsmworkexp", "flexpanelcontent_workexp");
        add("5", "tstpm_srrsm", MTD_PRJ, "tstpm_srrsmprjexp", "tstpm_srrsmprjexp", "flexpanelcontent_prjexp");
        add("5", "tstpm_srrsm", MTD_EDU, "tstpm_srrsmeduexp", "tstpm_srrsmeduexp", "flexpanelcontent_eduexp");
        add("5", "tstpm_srrsm", MTD_LANG, "tstpm_srrsmlangabl", "tstpm_srrsmlangabl", "flexpanelcontent_langexp");
        add("5", "tstpm_srrsm", MTD_RELATION, "tstpm_srrsmworkrela", "tstpm_srrsmworkrela", "flexpanelcontent_workrela");

        // 应聘登记表的子实体为 tstpm_arfrsm*，列表页面标识为 tstpm_srscarfmrsm*
        add("7", "tstpm_srscarfmarfrsm", MTD_MAIN, "tstpm_srscarfmarfrsm", null, null);
        // Award and internship pages exist only for type 7. Having no type 1 counterpart, they
        // appear in getEntryInfo and getAllEntry but in no mapping.
        add("7", "tstpm_srscarfmarfrsm", MTD_WORK, "tstpm_arfrsmworkexp", "tstpm_srscarfmrsmworkexp", "flexpanelcontent_workexp");
        add("7", "tstpm_srscarfmarfrsm", MTD_PRJ, "tstpm_arfrsmprjexp", "tstpm_srscarfmrsmprjexp", "flexpanelcontent_prjexp");
        add("7", "tstpm_srscarfmarfrsm", MTD_EDU, "tstpm_arfrsmeduexp", "tstpm_srscarfmrsmeduexp", "flexpanelcontent_eduexp");
        add("7", "tstpm_srscarfmarfrsm", MTD_LANG, "tstpm_arfrsmlangabl", "tstpm_srscarfmrsmlangabl", "flexpanelcontent_langexp");
        add("7", "tstpm_srscarfmarfrsm", MTD_AWARD, "tstpm_arfrsmawrhon", "tstpm_srscarfmrsmawrhon", "flexpanelcontent_awrhon");
        add("7", "tstpm_srscarfmarfrsm", MTD_INTERN, "tstpm_arfrsminterexp", "tstpm_srscarfmrsminterexp", "flexpanelcontent_interexp");
    }

    private ResumeMetadataService() {
    }

    /**
     * Appends one row; the order of these calls becomes the order of every result.
     */
    private static void add(String rsmType, String mainEntity, String mtdNumber, String entity, String pageKey, String containerKey) {
        METADATA.add(new ResumeMetadata(rsmType, mainEntity, mtdNumber, entity, pageKey, containerKey));
    }

    /**
     * 简历各实体到标准简历对应实体的映射，主实体在前，如 tstpm_srrsm -> tstpm_stdrsm、
     * tstpm_srrsmeduexp -> tstpm_stdeduexp；标准简历没有的分页不在其中，未知简历返回空映射
     *
     * @param sourceKey 简历主实体
     */
    public static Map<String, String> getEntryKeyMap(String sourceKey) {
        // A null number means every page of sourceKey is mapped.
        return getTargetKeyByMtd(sourceKey, null);
    }

    /**
     * 与 getEntryKeyMap 相同，但只含指定元数据编码的分页
     *
     * @param sourceKey    简历主实体
     * @param rsmMtdNumber 元数据编码，为空时不限
     */
    public static Map<String, String> getTargetKeyByMtd(String sourceKey, String rsmMtdNumber) {
        // LinkedHashMap keeps source rows in catalogue order, so the main entity comes first.
        Map<String, String> keyMap = new LinkedHashMap<>(16);
        for (ResumeMetadata source : METADATA) {
            // Rows are chosen by main entity, not by type, so a sourceKey that is only a page
            // entity, or is unknown, yields an empty map.
            if (!source.mainEntity.equals(sourceKey) || (rsmMtdNumber != null && !rsmMtdNumber.equals(source.mtdNumber))) {
                continue;
            }
            for (ResumeMetadata target : METADATA) {
                // Each number has exactly one type 1 row, so each source entity gets at most one
                // target. For tstpm_srrsm with 10040_S, source entity tstpm_srrsmeduexp finds
                // tstpm_stdeduexp and yields tstpm_srrsmeduexp -> tstpm_stdeduexp.
                if (TYPE_STD_RSM.equals(target.rsmType) && target.mtdNumber.equals(source.mtdNumber)) {
                    keyMap.put(source.entity, target.entity);
                }
            }
        }
        return keyMap;
    }

    /**
     * 某种简历的分页列表：列表页面标识 -> 所在容器，按分页顺序
     *
     * @param rsmType     简历种类
     * @param recrutyp    招聘类型
     * @param ecosystem   生态（tpsys）
     * @param containMain 是否包含主实体
     */
    public static Map<String, String> getEntryInfo(String rsmType, Long recrutyp, String ecosystem, boolean containMain) {
        // An unknown type yields an empty map.
        Map<String, String> entryInfo = new LinkedHashMap<>(16);
        for (ResumeMetadata metadata : METADATA) {
            if (!metadata.rsmType.equals(rsmType)) {
                continue;
            }
            // Main rows have a null pageKey, so the main page is keyed by its entity instead, with
            // a null container.
            boolean isMain = MTD_MAIN.equals(metadata.mtdNumber);
            // For type 4 with containMain true, the map starts tstpm_srrsmupdate -> null, then
            // tstpm_srrsmupdateworkexp -> flexpanelcontent_workexp and four more pages; with
            // false, the first entry is left out.
            if (isMain && containMain) {
                entryInfo.put(metadata.entity, metadata.containerKey);
            } else if (!isMain) {
                entryInfo.put(metadata.pageKey, metadata.containerKey);
            }
        }
        return entryInfo;
    }

    /**
     * 某种简历的全部实体（主实体与各分页的子实体）
     *
     * @param mainEntity 简历主实体
     * @param rsmType    简历种类
     */
    public static Collection<String> getAllEntry(String mainEntity, String rsmType) {
        // Type and main entity must both match, so getAllEntry("tstpm_srrsm", "4") is empty
        // because type 4 rows use tstpm_srrsmupdate as their main entity.
        List<String> entities = new ArrayList<>(16);
        for (ResumeMetadata metadata : METADATA) {
            // contains keeps each entity once, in first-seen order.
            if (metadata.rsmType.equals(rsmType) && metadata.mainEntity.equals(mainEntity) && !entities.contains(metadata.entity)) {
                entities.add(metadata.entity);
            }
        }
        // Callers get a read-only view; add or remove throws UnsupportedOperationException.
        return Collections.unmodifiableList(entities);
    }

    /**
     * One row of the catalogue; all fields are final and set only by its constructor.
     */
    private static final class ResumeMetadata {

        /**
         * Resume type code, compared as a string.
         */
        private final String rsmType;
        /**
         * Main entity of the resume the row belongs to; every row of a type shares it.
         */
        private final String mainEntity;
        private final String mtdNumber;
        /**
         * Entity that stores the page's data; used by the mapping and by getAllEntry.
         */
        private final String entity;
        /**
         * List page key, null on main rows; getEntryInfo returns it for the other pages.
         */
        private final String pageKey;
        /**
         * Container that hosts the page, null on main rows.
         */
        private final String containerKey;

        private ResumeMetadata(String rsmType, String mainEntity, String mtdNumber, String entity, String pageKey,
                String containerKey) {
            this.rsmType = rsmType;
            this.mainEntity = mainEntity;
            this.mtdNumber = mtdNumber;
            this.entity = entity;
            this.pageKey = pageKey;
            this.containerKey = containerKey;
        }
    }
}
