/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Control {
    private final List<TabSelectListener> listeners = new ArrayList<>();
    private String currentTab;

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    /** the page last activated or chosen; until then the first of the tab's pages ("tab:page,page..." in the metadata) */
    public String getCurrentTab() {
        String spec = currentTab != null || view.getMeta() == null ? null : view.getMeta().controls.get(key);
        return spec == null || !spec.contains(":") ? currentTab : spec.substring(spec.indexOf(':') + 1).split(",")[0];
    }

    public void activeTab(String tabKey) {
        currentTab = tabKey;
    }

    /** the user's choice of a page */
    public void select(String tabKey) {
        currentTab = tabKey;
        listeners.forEach(l -> l.tabSelected(new TabSelectEvent(this, tabKey)));
    }
}
