/* Stand-in for the host platform (kd.hr.expt): written from the product's calls, not the real platform. */
package kd.hr.expt.common.plugin;

import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.KeyValue;

/**
 * The rows about to be written: the captions (a field at seq is column seq + 1 of a data row, column 0 is the
 * row number) and the pks by 1-based row number ({"default": pk}).
 */
public class BeforeWriteDataEventArgs {
    private final List<KeyValue> fieldCaptions;
    private final List<List<Object>> listDataRows;
    private final Map<Integer, Map<String, Object>> rowDataPkIds;

    public BeforeWriteDataEventArgs(List<KeyValue> fieldCaptions, List<List<Object>> listDataRows,
                                    Map<Integer, Map<String, Object>> rowDataPkIds) {
        this.fieldCaptions = fieldCaptions;
        this.listDataRows = listDataRows;
        this.rowDataPkIds = rowDataPkIds;
    }

    public List<KeyValue> getFieldCaptions() {
        return fieldCaptions;
    }

    public List<List<Object>> getListDataRows() {
        return listDataRows;
    }

    public Map<Integer, Map<String, Object>> getRowDataPkIds() {
        return rowDataPkIds;
    }
}
