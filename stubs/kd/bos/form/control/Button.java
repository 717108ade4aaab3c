/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.events.ClickListener;

public class Button extends Control {
    private final List<ClickListener> listeners = new ArrayList<>();

    public void addClickListener(ClickListener listener) {
        listeners.add(listener);
    }

    /** the user's click */
    public void click() {
        listeners.forEach(l -> l.click(new EventObject(this)));
    }
}
