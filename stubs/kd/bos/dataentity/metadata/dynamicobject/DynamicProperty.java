// Stand-in for the host platform's property of a dynamic entity type: a name, a kind and a default.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {

    /** What a property holds. ANY keeps values as given (rows of flat queries). */
    public enum Kind { TEXT, INTEGER, LONG, BOOLEAN, DATE, DECIMAL, BASEDATA, MULBASEDATA, ENTRY, ANY }

    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd", "yyyy-MM"};

    private final String name;
    private final Kind kind;
    private LocaleString displayName;
    private String refEntity;
    private DynamicObjectType itemType;
    private String column;

    public DynamicProperty(String name, Kind kind) {
        this.name = name;
        this.kind = kind;
        this.displayName = new LocaleString(name);
    }

    @Override
    public String getName() {
        return name;
    }

    public Kind getKind() {
        return kind;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    /** The entity a base-data property refers to, or the entity of a multi base-data property's items. */
    public String getRefEntity() {
        return refEntity;
    }

    public void setRefEntity(String refEntity) {
        this.refEntity = refEntity;
    }

    /** The row type of an entry or multi base-data property. */
    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    /** The column this property is stored in, for given SQL: "f" and the name unless the schema says otherwise. */
    public String getColumn() {
        return column == null ? "f" + name : column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public boolean isCollection() {
        return kind == Kind.ENTRY || kind == Kind.MULBASEDATA;
    }

    @Override
    public Class<?> getPropertyType() {
        switch (kind) {
            case TEXT: return String.class;
            case INTEGER: return Integer.class;
            case LONG: return Long.class;
            case BOOLEAN: return Boolean.class;
            case DATE: return Date.class;
            case DECIMAL: return BigDecimal.class;
            case BASEDATA: return DynamicObject.class;
            case MULBASEDATA:
            case ENTRY: return DynamicObjectCollection.class;
            default: return Object.class;
        }
    }

    public Object getDefaultValue() {
        switch (kind) {
            case TEXT: return "";
            case INTEGER: return 0;
            case LONG: return 0L;
            case BOOLEAN: return Boolean.FALSE;
            case DECIMAL: return BigDecimal.ZERO;
            default: return null;
        }
    }

    /** Converts a value given to set(...) into what this property holds. Collections are handled by DynamicObject. */
    public Object convert(Object value) {
        if (value == null || kind == Kind.ANY) {
            return value;
        }
        if (value instanceof LocaleString) {
            value = ((LocaleString) value).getLocaleValue();
        }
        switch (kind) {
            case TEXT:
                return value instanceof String ? value : String.valueOf(value);
            case INTEGER:
                return isBlank(value) ? 0 : Integer.valueOf(toNumber(value).intValue());
            case LONG:
                return isBlank(value) ? 0L : Long.valueOf(toNumber(value).longValue());
            case BOOLEAN:
                if (value instanceof Boolean) {
                    return value;
                }
                if (value instanceof Number) {
                    return ((Number) value).intValue() != 0;
                }
                return "1".equals(value.toString().trim()) || "true".equalsIgnoreCase(value.toString().trim());
            case DATE:
                return toDate(value);
            case DECIMAL:
                if (isBlank(value)) {
                    return null;
                }
                return value instanceof BigDecimal ? value : new BigDecimal(value.toString().trim());
            case BASEDATA:
                if (value instanceof DynamicObject) {
                    return value;
                }
                if (isBlank(value)) {
                    return null;
                }
                if (value instanceof Number || value.toString().trim().matches("-?\\d+")) {
                    long id = toNumber(value).longValue();
                    return id == 0L ? null : Long.valueOf(id);
                }
                return value.toString();
            default:
                return value;
        }
    }

    private static boolean isBlank(Object value) {
        return value instanceof String && ((String) value).trim().isEmpty();
    }

    static BigDecimal toNumber(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value instanceof DynamicObject) {
            Object pk = ((DynamicObject) value).getPkValue();
            return pk == null ? BigDecimal.ZERO : toNumber(pk);
        }
        return new BigDecimal(value.toString().trim());
    }

    public static Date toDate(Object value) {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        if (value instanceof LocalDateTime) {
            return Date.from(((LocalDateTime) value).atZone(ZoneId.systemDefault()).toInstant());
        }
        if (value instanceof LocalDate) {
            return Date.from(((LocalDate) value).atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        for (String pattern : DATE_PATTERNS) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                format.setLenient(false);
                return format.parse(text);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        throw new IllegalArgumentException("not a date: " + text);
    }

    @Override
    public String toString() {
        return name;
    }
}
