/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/** A filter evaluated for real on data entities; and/or change this filter and return it. */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter other) {
        if (other != null) {
            nests.add(new Object[]{"and", other});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        if (other != null) {
            nests.add(new Object[]{"or", other});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** evaluates left to right: this condition, then each and/or in the order added */
    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    public static boolean testAll(QFilter[] filters, DynamicObject row) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean testSelf(DynamicObject row) {
        Object left = row.get(property);
        if (left instanceof DynamicObject) {
            left = ((DynamicObject) left).getPkValue();
        }
        switch (cp) {
            case "=":
                return same(left, value);
            case "!=":
            case "<>":
                return !same(left, value);
            case "in":
                return in(left);
            case "not in":
                return !in(left);
            case "like":
                return left != null && String.valueOf(left).matches(toRegex(String.valueOf(value)));
            case "is null":
                return left == null;
            case "is not null":
                return left != null;
            default:
                int c = compare(left, value);
                return "<".equals(cp) ? c < 0 : ">".equals(cp) ? c > 0 : "<=".equals(cp) ? c <= 0 : c >= 0;
        }
    }

    private boolean in(Object left) {
        Collection<?> values = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : List.of(value);
        return values.stream().anyMatch(v -> same(left, v));
    }

    /**
     * Only % becomes a wildcard in this stub; an underscore is matched literally, unlike SQL LIKE,
     * where it matches any single character.
     */
    private static String toRegex(String like) {
        String[] parts = like.split("%", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            sb.append(i > 0 ? ".*" : "").append(java.util.regex.Pattern.quote(parts[i]));
        }
        return sb.toString();
    }

    public static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return asBoolean(a) == asBoolean(b);
        }
        BigDecimal x = asNumber(a);
        BigDecimal y = asNumber(b);
        if (x != null && y != null) {
            return x.compareTo(y) == 0;
        }
        return String.valueOf(a).equals(String.valueOf(b));
    }

    public static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof java.util.Date && b instanceof java.util.Date) {
            return ((java.util.Date) a).compareTo((java.util.Date) b);
        }
        BigDecimal x = asNumber(a);
        BigDecimal y = asNumber(b);
        return x != null && y != null ? x.compareTo(y) : String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static boolean asBoolean(Object o) {
        return o instanceof Boolean ? (Boolean) o : "1".equals(String.valueOf(o)) || "true".equals(String.valueOf(o));
    }

    private static BigDecimal asNumber(Object o) {
        if (o instanceof Number) {
            return new BigDecimal(String.valueOf(o));
        }
        try {
            return o instanceof String ? new BigDecimal((String) o) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (nests.isEmpty() ? "" : " " + nests.size() + " more");
    }
}
