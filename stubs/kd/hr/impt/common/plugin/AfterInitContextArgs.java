/* Stand-in for the host platform (kd.hr.impt): written from the product's calls, not the real platform. */
package kd.hr.impt.common.plugin;

import kd.hr.impt.common.dto.ImportContext;

public class AfterInitContextArgs {
    private final ImportContext context;

    public AfterInitContextArgs(ImportContext context) {
        this.context = context;
    }

    public void setEnableSequenceInstore(boolean enable) {
        context.setEnableSequenceInstore(enable);
    }
}
