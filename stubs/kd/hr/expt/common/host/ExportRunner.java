/* Stand-in for the host platform (kd.hr.expt): written from the product's calls, not the real platform. */
package kd.hr.expt.common.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.KeyValue;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.expt.common.plugin.BeforeWriteDataEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;

/** The HR export engine: the matching rows of an entity, one column per field key (a reference shows its name). */
public final class ExportRunner {
    private ExportRunner() {
    }

    /** the rows as written: [row number, value per field key] */
    public static List<List<Object>> run(Class<? extends HRExportPlugin> pluginClass, String entity, String fieldKeys,
                                         QFilter[] filters) throws ReflectiveOperationException {
        List<KeyValue> captions = new ArrayList<>();
        for (String key : fieldKeys.split(",")) {
            captions.add(new KeyValue(key.trim(), captions.size()));
        }
        List<List<Object>> rows = new ArrayList<>();
        Map<Integer, Map<String, Object>> pks = new HashMap<>();
        for (DynamicObject obj : Store.load(entity, filters, null)) {
            List<Object> row = new ArrayList<>();
            row.add(rows.size() + 1);
            for (KeyValue caption : captions) {
                Object v = obj.get(caption.key);
                row.add(v instanceof DynamicObject ? ((DynamicObject) v).getString("name") : v);
            }
            rows.add(row);
            Map<String, Object> pk = new HashMap<>();
            pk.put("default", obj.getPkValue());
            pks.put(rows.size(), pk);
        }
        pluginClass.getDeclaredConstructor().newInstance().beforeWriteData(new BeforeWriteDataEventArgs(captions, rows, pks));
        return rows;
    }
}
