/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

/** An entity or entry type: its name, field kinds (with the entity a basedata field names) and child entries. */
public class DynamicObjectType {
    private final String name;
    private final Map<String, String[]> fields = new LinkedHashMap<>();
    private final Map<String, DynamicObjectType> entries = new LinkedHashMap<>();
    private DynamicObjectType parent;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addField(String key, String kind, String entity) {
        fields.put(key, new String[]{kind, entity});
    }

    public void addEntry(DynamicObjectType entry) {
        entry.parent = this;
        entries.put(entry.getName(), entry);
    }

    /** kind of a field (text, integer, long, decimal, boolean, date, combo, basedata, mulbasedata), or null */
    public String getFieldKind(String key) {
        String[] f = fields.get(key);
        return f == null ? null : f[0];
    }

    public String getFieldEntity(String key) {
        String[] f = fields.get(key);
        return f == null ? null : f[1];
    }

    public Map<String, DynamicObjectType> getEntries() {
        return entries;
    }

    public DynamicObjectType getParent() {
        return parent;
    }

    /** the entry type of that name anywhere below this type */
    public DynamicObjectType findEntry(String entryName) {
        for (DynamicObjectType e : entries.values()) {
            DynamicObjectType found = e.getName().equals(entryName) ? e : e.findEntry(entryName);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** the type (this one or an entry below it) that owns the field */
    public DynamicObjectType findFieldOwner(String key) {
        if (fields.containsKey(key)) {
            return this;
        }
        for (DynamicObjectType e : entries.values()) {
            DynamicObjectType found = e.findFieldOwner(key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
