/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.list;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.HyperLinkClickEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.host.FormMeta;
import kd.bos.host.FormView;
import kd.bos.host.Store;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * The list of a list page: the rows of its bill form's entity as loaded by the last refresh, the
 * columns named by the list metadata ("listColumns") that the plug-ins kept, and the focused row.
 */
public class BillList extends Control {
    private List<IListColumn> listColumns;
    private List<DynamicObject> rows;
    private Object focusRowPkId;

    /** the key of the list control of a list page that has no list metadata */
    public static final String KEY = "billlistap";

    /** the list control of a page, or null when it has none; a list page without metadata has one, {@link #KEY} */
    public static BillList of(FormView view) {
        if (view.getMeta() == null && view.getFormShowParameter() instanceof ListShowParameter) {
            return view.getControl(KEY);
        }
        return view.getMeta() == null ? null : view.getMeta().controls.entrySet().stream()
                .filter(c -> "billlist".equals(c.getValue())).findFirst()
                .map(c -> (BillList) view.getControl(c.getKey())).orElse(null);
    }

    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    /** loads the list: beforeCreateListColumns on the list plug-ins, then the rows passing the list filter */
    public void refresh() {
        BeforeCreateListColumnsArgs args = new BeforeCreateListColumnsArgs(this);
        if (view.getMeta() != null) {
            view.getMeta().listColumns.forEach(key -> args.getListColumns().add(() -> key));
        }
        listPlugins().forEach(p -> p.beforeCreateListColumns(args));
        listColumns = args.getListColumns();
        QFilter filter = parameter().getListFilterParameter().getFilter();
        FormMeta billForm = FormMeta.of(parameter().getBillFormId());
        rows = Store.load(billForm == null ? parameter().getBillFormId() : billForm.entity, new QFilter[]{filter}, null);
    }

    public List<String> getColumnKeys() {
        return listColumns.stream().map(IListColumn::getListFieldKey).collect(Collectors.toList());
    }

    public List<DynamicObject> getRows() {
        return rows;
    }

    /** the user clicks a row's link: the row gets the focus; unless a plug-in cancels, its bill form opens to view */
    public void clickLink(int row) {
        focusRowPkId = rows.get(row).getPkValue();
        HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(this));
        listPlugins().forEach(p -> p.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            BaseShowParameter show = new BaseShowParameter();
            show.setFormId(parameter().getBillFormId());
            show.setPkId(focusRowPkId);
            show.setStatus(OperationStatus.VIEW);
            view.showForm(show);
        }
    }

    /** the user imports rows into the bill form; then the list page is bound again with "isimport" in its page cache */
    public Map<Integer, String> importData(List<Map<String, Object>> data) {
        BaseShowParameter show = new BaseShowParameter();
        show.setFormId(parameter().getBillFormId());
        view.showForm(show);
        FormView importView = view.getShownForms().get(view.getShownForms().size() - 1);
        Map<Integer, String> messages = importView.importData(data);
        importView.close();
        view.getPageCache().put("isimport", "true");
        EventObject e = new EventObject(view);
        view.getPlugins().forEach(p -> p.beforeBindData(e));
        view.getPlugins().forEach(p -> p.afterBindData(e));
        return messages;
    }

    private ListShowParameter parameter() {
        return (ListShowParameter) view.getFormShowParameter();
    }

    private Stream<AbstractListPlugin> listPlugins() {
        return view.getPlugins().stream().filter(p -> p instanceof AbstractListPlugin).map(p -> (AbstractListPlugin) p);
    }
}
