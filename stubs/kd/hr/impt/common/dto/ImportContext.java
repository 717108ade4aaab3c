/* Stand-in for the host platform (kd.hr.impt): written from the product's calls, not the real platform. */
package kd.hr.impt.common.dto;

import java.util.concurrent.ConcurrentHashMap;

/** One import run: its type ("new", "update"), extParams JSON and the custom params kept for the whole run. */
public class ImportContext {
    private final String importtype;
    private final String extParams;
    private ConcurrentHashMap<String, Object> customParams;
    private boolean enableSequenceInstore;

    public ImportContext(String importtype, String extParams) {
        this.importtype = importtype;
        this.extParams = extParams;
    }

    public String getImporttype() {
        return importtype;
    }

    public String getExtParams() {
        return extParams;
    }

    public ConcurrentHashMap<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(ConcurrentHashMap<String, Object> customParams) {
        this.customParams = customParams;
    }

    public void setEnableSequenceInstore(boolean enableSequenceInstore) {
        this.enableSequenceInstore = enableSequenceInstore;
    }
}
