/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * A form's metadata, read from forms/&lt;formId&gt;.json on the class path:
 * {"entity", "plugins": [class names], "fields": {key: "kind[:entity]"},
 *  "entries": {key: {"parent": entry or absent, "fields": {...}}}, "controls": {key: "type[:operation]"},
 *  "listColumns": [field keys], "defaults": {field: value of a new data entity},
 *  "comboItems": {field: [[value, caption], ...]},
 *  "opens": {operation: {"formId", "pkField": header field whose pk it opens, "actionId": of the close callback}},
 *  "mustInput": [header field keys that a save needs filled]}.
 * A tab's control names its pages in order instead of an operation: "tab:page,page...".
 */
public final class FormMeta {
    private static final Map<String, FormMeta> CACHE = new HashMap<>();

    public final String formId;
    public final String entity;
    public final List<String> plugins = new ArrayList<>();
    public final Map<String, String> controls = new HashMap<>();
    public final List<String> listColumns = new ArrayList<>();
    public final Map<String, Object> defaults = new HashMap<>();
    public final Map<String, List<String[]>> comboItems = new HashMap<>();
    public final List<String> mustInput = new ArrayList<>();
    public final String f7ListFormId;
    public final JSONObject opens;
    public final DynamicObjectType type;

    private FormMeta(String formId, JSONObject json) {
        this.formId = formId;
        this.entity = json.getString("entity") == null ? formId : json.getString("entity");
        this.f7ListFormId = json.getString("f7ListFormId");
        this.opens = json.getJSONObject("opens") == null ? new JSONObject() : json.getJSONObject("opens");
        if (json.getJSONArray("plugins") != null) {
            plugins.addAll(json.getJSONArray("plugins").toJavaList(String.class));
        }
        if (json.getJSONArray("listColumns") != null) {
            listColumns.addAll(json.getJSONArray("listColumns").toJavaList(String.class));
        }
        if (json.getJSONArray("mustInput") != null) {
            mustInput.addAll(json.getJSONArray("mustInput").toJavaList(String.class));
        }
        if (json.getJSONObject("defaults") != null) {
            defaults.putAll(json.getJSONObject("defaults"));
        }
        if (json.getJSONObject("comboItems") != null) {
            json.getJSONObject("comboItems").forEach((k, v) -> comboItems.put(k, ((JSONArray) v).toJavaList(String[].class)));
        }
        if (json.getJSONObject("controls") != null) {
            json.getJSONObject("controls").forEach((k, v) -> controls.put(k, String.valueOf(v)));
        }
        type = new DynamicObjectType(entity);
        addFields(type, json.getJSONObject("fields"));
        JSONObject entries = json.getJSONObject("entries");
        if (entries != null) {
            Map<String, DynamicObjectType> types = new HashMap<>();
            entries.forEach((k, v) -> {
                DynamicObjectType entry = new DynamicObjectType(k);
                addFields(entry, ((JSONObject) v).getJSONObject("fields"));
                types.put(k, entry);
            });
            entries.forEach((k, v) -> {
                String parent = ((JSONObject) v).getString("parent");
                (parent == null ? type : types.get(parent)).addEntry(types.get(k));
            });
        }
    }

    private static void addFields(DynamicObjectType t, JSONObject fields) {
        if (fields != null) {
            fields.forEach((k, v) -> {
                String[] spec = String.valueOf(v).split(":");
                t.addField(k, spec[0], spec.length > 1 ? spec[1] : null);
            });
        }
    }

    /** the metadata of a form, or null when the product ships none */
    public static synchronized FormMeta of(String formId) {
        if (formId == null) {
            return null;
        }
        if (!CACHE.containsKey(formId)) {
            try (InputStream in = FormMeta.class.getResourceAsStream("/forms/" + formId + ".json")) {
                CACHE.put(formId, in == null ? null
                        : new FormMeta(formId, JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return CACHE.get(formId);
    }

    /** the type of an entity whose form (of the same id) ships metadata */
    public static DynamicObjectType typeOfEntity(String entity) {
        FormMeta meta = of(entity);
        return meta == null || !entity.equals(meta.entity) ? null : meta.type;
    }
}
