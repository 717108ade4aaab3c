/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.form.control;

import kd.bos.host.FormView;

/** A control of a form, by key; the host creates one per key and view. */
public class Control {
    protected String key;
    protected FormView view;

    public void bind(String key, FormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public FormView getView() {
        return view;
    }
}
