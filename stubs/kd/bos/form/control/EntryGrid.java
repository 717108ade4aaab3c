/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;

/** The grid of an entry: its key is the entry's. */
public class EntryGrid extends Control {
    private final List<RowClickEventListener> listeners = new ArrayList<>();
    private int[] selectedRows = new int[0];

    public void addRowClickListener(RowClickEventListener listener) {
        listeners.add(listener);
    }

    public String getEntryKey() {
        return key;
    }

    public EntryGridState getEntryState() {
        return new EntryGridState(this);
    }

    public int[] getSelectRows() {
        return selectedRows;
    }

    /** the user's selection */
    public void selectRows(int... rows) {
        selectedRows = rows;
    }

    /** focuses the row and tells the row-click listeners */
    public void entryRowClick(int row) {
        view.getModel().setEntryCurrentRowIndex(key, row);
        listeners.forEach(l -> l.entryRowClick(new RowClickEvent(this, row)));
    }
}
