/*
 * Shared resume-handling helpers: copying DynamicObjects and AppResumeBo instances, pointing entry
 * rows at their resume, stamping audit fields, moving rows through the page cache as serialized
 * strings, and detecting whether a row changed. copyObj does all copying. The copyDynamicObject
 * overloads and copyResumeBo call it, and it calls copyDynamicObject again for each entry row, so
 * nested entries are copied at every depth. dataIsChanged compares values through normalize and
 * sameValue, which map references, dates, numbers and empty strings to comparable forms. No
 * mutable static state is kept.
 */
package kd.tsc.tsrbs.business.domain.rsm.service;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import com.google.common.collect.Sets;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FieldTip;
import kd.bos.form.IPageCache;
import kd.bos.form.fieldtip.DeleteRule;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

/**
 * 简历处理的通用方法：对象复制、页面缓存中的经历、id、修改人和时间等。
 */
public class ResumeUtilsHelper {

    private static final Log LOG = LogFactory.getLog(ResumeUtilsHelper.class);

    /** 比较数据是否变化时可以不比较的审计字段 */
    private static final Set<String> SYS_FIELDS = Sets.newHashSet("creator", "createtime", "modifier", "modifytime");

    private ResumeUtilsHelper() {
    }

    /**
     * 实体的数据服务，按实体缓存
     */
    public static HRBaseServiceHelper getServiceHelper(String entityName) {
        return ServiceHelperCache.getHrBaseServiceHelper(entityName);
    }

    /**
     * 对象的主键
     */
    public static Long getId(DynamicObject dy) {
        return dy.getLong("id");
    }

    /**
     * 引用属性所引用对象的id，未引用时为0
     */
    public static long getId(DynamicObject dy, String propName) {
        // A loaded reference yields its id and a raw number is taken as the id; anything else
        // gives 0, including null and a String "12".
        Object value = dy.get(propName);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return 0L;
    }

    /**
     * 复制到实体 entityName 的新对象，见 {@link #copyObj(DynamicObject, DynamicObject, Set)}。
     */
    public static DynamicObject copyObj(DynamicObject from, String entityName, Set<String> ignoreKeys) {
        // The empty object comes from the entity's cached service helper, so it already has that
        // entity's type before copyObj fills it.
        DynamicObject to = getServiceHelper(entityName).generateEmptyDynamicObject();
        return copyObj(from, to, ignoreKeys);
    }

    /**
     * 把 from 的属性值复制到 to 的同名属性上，ignoreKeys 中的属性和 to 没有的属性不复制；分录复制为新行。
     *
     * @return to
     */
    public static DynamicObject copyObj(DynamicObject from, DynamicObject to, Set<String> ignoreKeys) {
        for (IDataEntityProperty property : from.getDataEntityType().getProperties()) {
            String name = property.getName();
            // Names are matched between the two types, so copying across different entities moves
            // only the properties both declare.
            if (ignoreKeys.contains(name) || !to.getDataEntityType().getProperties().containsKey(name)) {
                continue;
            }
            Object value = from.get(name);
            if (value instanceof DynamicObjectCollection) {
                // The target's own rows are cleared first, so afterwards it holds exactly one new
                // row per source row, each copied with its id by copyDynamicObject.
                DynamicObjectCollection rows = to.getDynamicObjectCollection(name);
                rows.clear();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(copyDynamicObject(row));
                }
            } else {
                to.set(name, value);
            }
        }
        return to;
    }

    /**
     * 复制对象，包括主键；分录复制为新行。
     */
    public static DynamicObject copyDynamicObject(DynamicObject dy) {
        // The ignore set is empty, so the id is copied along with every other property.
        return copyObj(dy, new DynamicObject(dy.getDynamicObjectType()), Sets.newHashSet());
    }

    public static List<DynamicObject> copyDynamicObject(List<DynamicObject> dys) {
        // A null list yields an empty list rather than null.
        if (dys == null) {
            return new ArrayList<>(0);
        }
        return dys.stream().map(ResumeUtilsHelper::copyDynamicObject).collect(Collectors.toList());
    }

    /**
     * @param copyPk 为 false 时副本没有主键，保存时新增
     */
    public static DynamicObject[] copyDynamicObject(DynamicObject[] dys, boolean copyPk) {
        // One ignore set serves every element; with copyPk false each copy keeps the id its new
        // object starts with.
        Set<String> ignoreKeys = copyPk ? Sets.newHashSet() : Sets.newHashSet("id");
        return Arrays.stream(dys)
                .map(dy -> copyObj(dy, new DynamicObject(dy.getDynamicObjectType()), ignoreKeys))
                .toArray(DynamicObject[]::new);
    }

    /**
     * 复制简历业务对象：简历、投递和各子页面的行都复制为新对象，岗位沿用。
     */
    public static AppResumeBo copyResumeBo(AppResumeBo resumeBo) {
        DynamicObject delivery = resumeBo.getDelivery();
        // A null delivery stays null in the copy instead of being copied.
        AppResumeBo copy = new AppResumeBo(copyDynamicObject(resumeBo.getRsm()),
                delivery == null ? null : copyDynamicObject(delivery));
        copy.setPosition(resumeBo.getPosition());
        copy.setTalentId(resumeBo.getTalentId());
        copy.setEmpId(resumeBo.getEmpId());
        copy.setIsOpen(resumeBo.getIsOpen());
        copy.setTpAppfileId(resumeBo.getTpAppfileId());
        copy.setTpStdRsmId(resumeBo.getTpStdRsmId());
        copy.setTpSys(resumeBo.getTpSys());
        // Each entry collection goes through the list overload, so a null collection becomes an
        // empty list in the copy.
        for (Map.Entry<String, DynamicObjectCollection> entry : resumeBo.getDyoCollMap().entrySet()) {
            copy.setEntry(entry.getKey(), copyDynamicObject(entry.getValue()));
        }
        return copy;
    }

    /**
     * 各子页面的行都指向简历
     */
    public static void setExpInfoRsmId(AppResumeBo resumeBo) {
        // The id is read once and written into every row, so call this only after the resume has
        // its final id; null collections are skipped.
        long rsmId = resumeBo.getRsm().getLong("id");
        for (DynamicObjectCollection rows : resumeBo.getDyoCollMap().values()) {
            if (rows != null) {
                rows.forEach(row -> row.set("rsm", rsmId));
            }
        }
    }

    public static void setModifierAndTime(DynamicObject dy) {
        dy.set("modifier", RequestContext.get().getCurrUserId());
        dy.set("modifytime", now());
    }

    public static void setModifyTime(DynamicObject dy) {
        dy.set("modifytime", now());
    }

    public static void setCreateTime(DynamicObject dy) {
        dy.set("createtime", now());
    }

    public static void log(AppResumeBo resumeBo, String tag) {
        DynamicObject delivery = resumeBo.getDelivery();
        // Only the row count per entry is logged, with a null collection counted as 0.
        Map<String, Integer> entrySizes = resumeBo.getDyoCollMap().entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue() == null ? 0 : entry.getValue().size()));
        LOG.info("{}.resumeBo rsmId:{}, fullname:{}, deliveryId:{}, entries:{}", tag, resumeBo.getRsm().getPkValue(),
                resumeBo.getRsm().getString("fullname"), delivery == null ? null : delivery.getPkValue(), entrySizes);
    }

    /**
     * 行政区划是否至少到 level 级（例如 2 为市，3 为区县）
     */
    public static boolean checkAdminDivision(long adminDivisionId, int level) {
        DynamicObject division = getServiceHelper("bd_admindivision").queryOne("id,level", adminDivisionId);
        // Only id and level are queried; an id with no division gives false.
        return division != null && division.getInt("level") >= level;
    }

    public static FieldTip createFieldTip(String tip, String fieldKey) {
        FieldTip fieldTip = new FieldTip();
        fieldTip.setFieldKey(fieldKey);
        fieldTip.setTip(tip);
        return fieldTip;
    }

    /**
     * 提示的删除规则：这些字段中任一字段录入值后提示消失
     */
    public static DeleteRule createDeleteRule(String[] fieldKeys) {
        DeleteRule deleteRule = new DeleteRule();
        deleteRule.setFieldKeys(fieldKeys);
        return deleteRule;
    }

    /**
     * 把行缓存到页面缓存的 key 下；没有行时删除该缓存。
     */
    public static void serializeDynamicObject(IPageCache pageCache, String key, List<DynamicObject> dys) {
        // A null or empty list removes the key so stale rows do not survive; the row type comes
        // from the first row, so all rows must share it.
        if (dys == null || dys.isEmpty()) {
            pageCache.remove(key);
            return;
        }
        pageCache.put(key, DynamicObjectSerializeUtil.serialize(dys.toArray(), dys.get(0).getDynamicObjectType()));
    }

    /**
     * 页面缓存中实体 entityName 的行（缓存 key 即实体标识）；没有缓存时为空列表。返回的列表可修改。
     */
    public static List<DynamicObject> deserializeDynamicObject(IPageCache pageCache, String entityName) {
        // The entity name is also the cache key, so rows are found only when
        // serializeDynamicObject was called with that name as key.
        String cacheStr = pageCache.get(entityName);
        List<DynamicObject> dys = new ArrayList<>();
        if (cacheStr == null || cacheStr.isEmpty()) {
            return dys;
        }
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        for (Object dy : DynamicObjectSerializeUtil.deserialize(cacheStr, type)) {
            dys.add((DynamicObject) dy);
        }
        return dys;
    }

    /**
     * 页面缓存 key 下的一个对象（实体 entityName），没有时为 null。
     */
    public static DynamicObject deserialize(IPageCache pageCache, String key, String entityName) {
        String cacheStr = pageCache.get(key);
        if (cacheStr == null || cacheStr.isEmpty()) {
            return null;
        }
        Object[] dys = DynamicObjectSerializeUtil.deserialize(cacheStr, EntityMetadataCache.getDataEntityType(entityName));
        // Only the first deserialized object is returned.
        return dys.length == 0 ? null : (DynamicObject) dys[0];
    }

    /**
     * 页面缓存中实体 entityName 的行里主键为 id 的一行，没有时为 null。
     */
    public static DynamicObject findExpById(IPageCache pageCache, Long id, String entityName) {
        // Deserializes the whole cache entry on each call and compares unboxed ids.
        for (DynamicObject dy : deserializeDynamicObject(pageCache, entityName)) {
            if (id.longValue() == dy.getLong("id")) {
                return dy;
            }
        }
        return null;
    }

    /**
     * 数据相对原数据是否有变化：比较两者都有的非分录属性，引用按id、日期按时间、数值按大小比较，
     * 空值与空串相同。没有原数据时视为有变化。
     *
     * @param compareSysFields 为 false 时不比较创建人、创建时间、修改人、修改时间
     */
    public static boolean dataIsChanged(DynamicObject oldDy, DynamicObject newDy, boolean compareSysFields) {
        if (oldDy == null) {
            return true;
        }
        // Properties are taken from newDy, so ones only oldDy has are not compared, and entry
        // collections are skipped, so changes inside entries are not reported.
        for (IDataEntityProperty property : newDy.getDataEntityType().getProperties()) {
            String name = property.getName();
            if ((!compareSysFields && SYS_FIELDS.contains(name))
                    || !oldDy.getDataEntityType().getProperties().containsKey(name)) {
                continue;
            }
            Object newValue = newDy.get(name);
            if (newValue instanceof DynamicObjectCollection) {
                continue;
            }
            // Example: an amount of 1.0 against 1.00, a reference with primary key 5 against Long
            // 5, and null against "" all count as unchanged.
            if (!sameValue(oldDy.get(name), newValue)) {
                return true;
            }
        }
        return false;
    }

    private static boolean sameValue(Object a, Object b) {
        Object left = normalize(a);
        Object right = normalize(b);
        if (left instanceof BigDecimal && right instanceof BigDecimal) {
            // compareTo ignores scale, unlike BigDecimal.equals, which treats 1.0 and 1.00 as
            // different.
            return ((BigDecimal) left).compareTo((BigDecimal) right) == 0;
        }
        return Objects.equals(left, right);
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            // A reference is reduced to its primary key, which is normalized again so that a
            // numeric key becomes a BigDecimal.
            return normalize(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Date) {
            // Dates compare by epoch milliseconds.
            return ((Date) value).getTime();
        }
        if (value instanceof Number) {
            // Going through toString lets Integer 5, Long 5 and Double 5.0 all become BigDecimal
            // values equal by compareTo.
            return new BigDecimal(value.toString());
        }
        if ("".equals(value)) {
            return null;
        }
        return value;
    }

    private static Date now() {
        // Every audit setter here takes its time from this conversion of the local date-time.
        return HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
    }
}
