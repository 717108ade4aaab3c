/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.form.field;

import kd.bos.form.control.Control;

/** The editor of a field. */
public class FieldEdit extends Control {
    public void setMustInput(boolean mustInput) {
        view.setMustInput(mustInput, key);
    }
}
