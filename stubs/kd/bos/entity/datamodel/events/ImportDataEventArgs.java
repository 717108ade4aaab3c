/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.entity.datamodel.events;

import java.util.EventObject;
import java.util.Map;

/** One row of a form data import, after its values were set into the model. */
public class ImportDataEventArgs extends EventObject {
    private final Map<String, Object> sourceData;

    public ImportDataEventArgs(Object source, Map<String, Object> sourceData) {
        super(source);
        this.sourceData = sourceData;
    }

    public Map<String, Object> getSourceData() {
        return sourceData;
    }
}
