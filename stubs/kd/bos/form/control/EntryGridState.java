/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.form.control;

/** Focus and selection of an entry grid, as the user left them. */
public class EntryGridState {
    private final EntryGrid grid;

    EntryGridState(EntryGrid grid) {
        this.grid = grid;
    }

    public int getFocusRow() {
        return grid.getView().getModel().getEntryCurrentRowIndex(grid.getEntryKey());
    }

    public int[] getSelectedRows() {
        return grid.getSelectRows();
    }
}
