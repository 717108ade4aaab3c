/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.host;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.MutexHelper;

/** The host's entry point for the example and the tests: reset the platform and open pages. */
public final class Host {
    private Host() {
    }

    /** empties the store and the locks; user 1 again */
    public static void reset() {
        Store.clear();
        MutexHelper.clear();
        RequestContext.setCurrentUser(1L);
    }

    public static FormView open(FormShowParameter parameter) {
        return open(parameter, null);
    }

    static FormView open(FormShowParameter parameter, FormView parent) {
        FormView view = new FormView(parameter, parent);
        view.open();
        return view;
    }
}
