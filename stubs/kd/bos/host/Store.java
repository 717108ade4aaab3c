/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.host;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

/** The host's database: rows per entity, in memory. A reference is held as a nested object. */
public final class Store {
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(900000L);

    private Store() {
    }

    /** the one seeding call: a JSON object or array of rows for an entity */
    public static void seed(String entity, String json) {
        Object parsed = JSON.parse(json, Feature.OrderedField);
        for (Object row : parsed instanceof Collection ? (Collection<?>) parsed : List.of(parsed)) {
            save(entity, (DynamicObject) coerceUntyped(row));
        }
    }

    public static void clear() {
        TABLES.clear();
    }

    public static long[] genIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = IDS.incrementAndGet();
        }
        return ids;
    }

    /** stores a copy; a row without an id gets a new one, which is written back */
    public static Object save(String entity, DynamicObject obj) {
        if (obj.getLong("id") == 0L) {
            obj.set("id", genIds(1)[0]);
        }
        TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>()).put(obj.getLong("id"), obj.copy());
        return obj.getPkValue();
    }

    public static void delete(String entity, Object pk) {
        table(entity).remove(toLong(pk));
    }

    public static DynamicObject loadByPk(String entity, Object pk) {
        DynamicObject row = entity == null ? null : table(entity).get(toLong(pk));
        return row == null ? null : typed(entity, row);
    }

    /** full copies of the matching rows (filters see the rows as typed), ordered */
    public static List<DynamicObject> load(String entity, QFilter[] filters, String orderBys) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            DynamicObject typedRow = typed(entity, row);
            if (QFilter.testAll(filters, typedRow)) {
                rows.add(typedRow);
            }
        }
        if (orderBys != null && !orderBys.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String part : orderBys.split(",")) {
                String[] words = part.trim().split("\\s+");
                Comparator<DynamicObject> c = (a, b) -> QFilter.compare(a.get(words[0]), b.get(words[0]));
                c = words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? c.reversed() : c;
                order = order == null ? c : order.thenComparing(c);
            }
            rows.sort(order);
        }
        return rows;
    }

    /** flat rows holding the selected paths under their aliases ("path [alias]", comma-separated) */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBys) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject row : load(entity, filters, orderBys)) {
            DynamicObject flat = new DynamicObject();
            for (String field : selectFields.split(",")) {
                String[] words = field.trim().split("\\s+");
                flat.getValues().put(words[words.length - 1], row.get(words[0]));
            }
            result.add(flat);
        }
        return result;
    }

    /** the row again, typed by the entity's form metadata where there is one */
    public static DynamicObject typed(String entity, DynamicObject row) {
        DynamicObjectType type = FormMeta.typeOfEntity(entity);
        return type == null ? row.copy() : retype(type, row);
    }

    public static DynamicObject retype(DynamicObjectType type, DynamicObject row) {
        DynamicObject obj = new DynamicObject(type);
        row.getValues().forEach((k, v) -> {
            DynamicObjectType entry = type.getEntries().get(k);
            if (entry != null && v instanceof Collection) {
                DynamicObjectCollection col = obj.getDynamicObjectCollection(k);
                for (Object r : (Collection<?>) v) {
                    col.add(retype(entry, (DynamicObject) coerceUntyped(r)));
                }
            } else if (type.getFieldKind(k) != null) {
                obj.set(k, v instanceof DynamicObject ? ((DynamicObject) v).copy() : v);
            } else {
                obj.getValues().put(k, v instanceof DynamicObject ? ((DynamicObject) v).copy() : v);
            }
        });
        return obj;
    }

    /** JSON-like values to data: maps become objects, lists of maps collections, whole numbers Long */
    public static Object coerceUntyped(Object v) {
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Double || v instanceof Float) {
            return new BigDecimal(String.valueOf(v));
        }
        if (v instanceof Map) {
            DynamicObject obj = new DynamicObject();
            ((Map<?, ?>) v).forEach((k, x) -> obj.getValues().put(String.valueOf(k), coerceUntyped(x)));
            return obj;
        }
        if (v instanceof Collection && !(v instanceof DynamicObjectCollection)
                && ((Collection<?>) v).stream().anyMatch(x -> x instanceof Map)) {
            DynamicObjectCollection col = new DynamicObjectCollection();
            ((Collection<?>) v).forEach(x -> col.add((DynamicObject) coerceUntyped(x)));
            return col;
        }
        return v;
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return TABLES.getOrDefault(entity, Map.of());
    }

    private static Long toLong(Object pk) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        return pk == null ? null : pk instanceof Number ? ((Number) pk).longValue() : Long.valueOf(String.valueOf(pk));
    }
}
