/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Store;

/** A data entity: properties by name; reads follow dotted paths through references. */
public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject() {
        this(null);
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    /**
     * This stub reads the primary key from the property named "id", while the platform's
     * DynamicObject takes it from the primary key property that its type defines.
     */
    public Object getPkValue() {
        return get("id");
    }

    public boolean containsProperty(String prop) {
        return values.containsKey(prop) || (type != null
                && (type.getFieldKind(prop) != null || type.getEntries().containsKey(prop)));
    }

    public Object get(String path) {
        if (values.containsKey(path)) {
            return values.get(path);
        }
        if (type != null && type.getEntries().containsKey(path)) {
            return getDynamicObjectCollection(path);
        }
        int dot = path.indexOf('.');
        // In this stub, a name that is not a stored value, not an entry and not a dotted path
        // gives null, unlike the platform's DynamicObject, which throws for a property its type
        // does not define.
        if (dot < 0) {
            return null;
        }
        Object head = get(path.substring(0, dot));
        return head instanceof DynamicObject ? ((DynamicObject) head).get(path.substring(dot + 1)) : null;
    }

    /**
     * This stub stores the value under any name, even with no type or an undefined field, unlike
     * the platform's DynamicObject, which throws for a property its type does not define.
     */
    public void set(String prop, Object value) {
        values.put(prop, coerce(type == null ? null : type.getFieldKind(prop),
                type == null ? null : type.getFieldEntity(prop), value));
    }

    public long getLong(String path) {
        Object v = get(path);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v instanceof String && !((String) v).isEmpty() ? Long.parseLong((String) v) : 0L;
    }

    public int getInt(String path) {
        return (int) getLong(path);
    }

    public String getString(String path) {
        Object v = get(path);
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        return v == null ? null : String.valueOf(v);
    }

    public boolean getBoolean(String path) {
        Object v = get(path);
        return v instanceof Boolean ? (Boolean) v : "1".equals(String.valueOf(v)) || "true".equals(String.valueOf(v));
    }

    public Date getDate(String path) {
        return (Date) get(path);
    }

    public DynamicObject getDynamicObject(String path) {
        Object v = get(path);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    /** the live collection, created empty when absent */
    public DynamicObjectCollection getDynamicObjectCollection(String prop) {
        Object v = values.get(prop);
        if (!(v instanceof DynamicObjectCollection)) {
            DynamicObjectType entryType = type == null ? null : type.getEntries().get(prop);
            DynamicObjectCollection col = "mulbasedata".equals(type == null ? null : type.getFieldKind(prop))
                    ? new MulBasedataDynamicObjectCollection(null, this) : new DynamicObjectCollection(entryType, this);
            if (v instanceof Collection) {
                for (Object row : (Collection<?>) v) {
                    col.add((DynamicObject) Store.coerceUntyped(row));
                }
            }
            values.put(prop, col);
            return col;
        }
        return (DynamicObjectCollection) v;
    }

    /** a deep copy, for the store and for JSON-like hand-overs */
    public DynamicObject copy() {
        DynamicObject c = new DynamicObject(type);
        values.forEach((k, v) -> c.values.put(k, copyValue(v, c)));
        return c;
    }

    private static Object copyValue(Object v, DynamicObject owner) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).copy();
        }
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection src = (DynamicObjectCollection) v;
            DynamicObjectCollection col = src instanceof MulBasedataDynamicObjectCollection
                    ? new MulBasedataDynamicObjectCollection(src.getDynamicObjectType(), owner)
                    : new DynamicObjectCollection(src.getDynamicObjectType(), owner);
            src.forEach(row -> col.add(row.copy()));
            return col;
        }
        return v;
    }

    /** converts a value to the kind of the field it goes into */
    static Object coerce(String kind, String entity, Object v) {
        if (kind == null) {
            return Store.coerceUntyped(v);
        }
        switch (kind) {
            case "integer":
                return v == null || "".equals(v) ? 0 : (Object) Integer.valueOf(new BigDecimal(String.valueOf(v)).intValue());
            case "long":
                return v == null || "".equals(v) ? 0L : (Object) Long.valueOf(new BigDecimal(String.valueOf(v)).longValue());
            case "decimal":
                return v == null || "".equals(v) ? BigDecimal.ZERO : new BigDecimal(String.valueOf(v));
            case "boolean":
                return v instanceof Boolean ? v : "1".equals(String.valueOf(v)) || "true".equals(String.valueOf(v));
            case "date":
                return v instanceof Number ? new Date(((Number) v).longValue()) : v;
            case "text":
            case "combo":
                return v == null || v instanceof String ? v : String.valueOf(v);
            case "basedata":
                if (v == null || v instanceof DynamicObject) {
                    return v;
                }
                if (v instanceof Map) {
                    return Store.coerceUntyped(v);
                }
                return Store.loadByPk(entity, v);
            case "mulbasedata":
                MulBasedataDynamicObjectCollection col = new MulBasedataDynamicObjectCollection();
                if (v instanceof Collection || v instanceof Object[]) {
                    for (Object item : v instanceof Object[] ? List.of((Object[]) v) : (Collection<?>) v) {
                        DynamicObject row = new DynamicObject();
                        Object picked = item instanceof DynamicObject && ((DynamicObject) item).values.containsKey("fbasedataid")
                                ? ((DynamicObject) item).get("fbasedataid") : item;
                        row.set("fbasedataid", coerce("basedata", entity, picked));
                        col.add(row);
                    }
                }
                return col;
            default:
                return Store.coerceUntyped(v);
        }
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
