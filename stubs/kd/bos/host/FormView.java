/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/** An open page: its model, page cache, plug-ins and controls, what it shows, and the user's actions on it. */
public class FormView implements IFormView {
    private static final Map<String, String> CONTROL_TYPES = Map.of("button", "kd.bos.form.control.Button",
            "tab", "kd.bos.form.container.Tab", "entrygrid", "kd.bos.form.control.EntryGrid",
            "tree", "kd.bos.form.control.TreeView", "billlist", "kd.bos.list.BillList",
            "basedata", "kd.bos.form.field.BasedataEdit", "mulbasedata", "kd.bos.form.field.BasedataEdit",
            "combo", "kd.bos.form.field.ComboEdit", "mulcombo", "kd.bos.form.field.MulComboEdit",
            "integer", "kd.bos.form.field.DecimalEdit");

    private final FormShowParameter parameter;
    private final FormView parent;
    private final FormMeta meta;
    private final String pageId = UUID.randomUUID().toString();
    private final Model model;
    private final PageCache pageCache = new PageCache();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final Map<String, Boolean> mustInput = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<FormView> shownForms = new ArrayList<>();
    private final List<Object[]> confirms = new ArrayList<>();
    private final List<FormOperate> operations = new ArrayList<>();
    private String title;
    private Object returnData;
    private boolean closed;

    FormView(FormShowParameter parameter, FormView parent) {
        this.parameter = parameter;
        this.parent = parent;
        this.meta = FormMeta.of(parameter.getFormId());
        DynamicObjectType type = meta == null ? new DynamicObjectType(parameter.getFormId()) : meta.type;
        this.model = new Model(type, e -> plugins.forEach(p -> p.propertyChanged(e)));
        if (meta != null) {
            for (String className : meta.plugins) {
                try {
                    AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className).getConstructor().newInstance();
                    plugin.setView(this);
                    plugins.add(plugin);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** the form's life from opening to bound data */
    void open() {
        EventObject e = new EventObject(this);
        plugins.forEach(AbstractFormPlugin::initialize);
        plugins.forEach(p -> p.registerListener(e));
        plugins.forEach(p -> p.preOpenForm(new PreOpenFormEventArgs(parameter)));
        load();
        BillList list = BillList.of(this);
        if (list != null) {
            list.refresh();
        }
    }

    private void load() {
        EventObject e = new EventObject(this);
        DynamicObject stored = parameter.getPkId() == null || meta == null ? null : Store.loadByPk(meta.entity, parameter.getPkId());
        if (stored != null) {
            model.setDataEntity(stored.getDynamicObjectType() == model.getDataEntityType() ? stored
                    : Store.retype(model.getDataEntityType(), stored));
            plugins.forEach(p -> p.loadData(new LoadDataEventArgs(this)));
            plugins.forEach(p -> p.afterLoadData(e));
        } else {
            model.setDataEntity(newData());
            plugins.forEach(p -> p.afterCreateNewData(e));
        }
        plugins.forEach(p -> p.beforeBindData(e));
        plugins.forEach(p -> p.afterBindData(e));
    }

    /** a new data entity holding the fields' default values of the metadata */
    private DynamicObject newData() {
        DynamicObject data = new DynamicObject(model.getDataEntityType());
        if (meta != null) {
            meta.defaults.forEach(data::set);
        }
        return data;
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public FormMeta getMeta() {
        return meta;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> {
            String type = meta == null ? null : meta.controls.get(k);
            type = type == null ? null : type.split(":")[0];
            if (meta == null && BillList.KEY.equals(k) && parameter instanceof ListShowParameter) {
                type = "billlist";
            }
            if (type == null && model.getDataEntityType().findEntry(k) != null) {
                type = "entrygrid";
            } else if (type == null && model.getDataEntityType().findFieldOwner(k) != null) {
                type = model.getDataEntityType().findFieldOwner(k).getFieldKind(k);
            }
            try {
                String className = CONTROL_TYPES.getOrDefault(type, type != null && type.contains(".") ? type
                        : "decimal".equals(type) ? "kd.bos.form.field.DecimalEdit" : "kd.bos.form.field.FieldEdit");
                Control control = (Control) Class.forName(className).getConstructor().newInstance();
                control.bind(k, this);
                return control;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public Model getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public FormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getMainView() {
        return parent == null ? null : parent.getMainView() == null ? parent : parent.getMainView();
    }

    @Override
    public String getPageId() {
        return parameter.getPageId() == null ? pageId : parameter.getPageId();
    }

    /**
     * The visible and enabled states are only recorded per key (per key and row as "key#row" for
     * the row overload), and isVisible and isEnabled read true for any key never set; nothing is
     * sent to a page, whereas the platform changes the controls on the client.
     */
    @Override
    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enabled.put(key, value);
        }
    }

    @Override
    public void setEnable(Boolean value, int row, String... keys) {
        for (String key : keys) {
            enabled.put(key + "#" + row, value);
        }
    }

    public void setMustInput(boolean value, String key) {
        mustInput.put(key, value);
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, true);
    }

    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, true);
    }

    public boolean isEnabled(String key, int row) {
        return enabled.getOrDefault(key + "#" + row, true);
    }

    public boolean isMustInput(String key) {
        return mustInput.getOrDefault(key, meta != null && meta.mustInput.contains(key));
    }

    /**
     * updateView does nothing in this stub; on the platform it pushes the model's current values
     * of the page (or of one key) to the client.
     */
    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    /**
     * Notifications are only appended to a list with their kind as a prefix ("tip:", "error:",
     * "success:", "message:") and read back through getNotifications, instead of being shown on
     * the page as the platform does.
     */
    @Override
    public void showTipNotification(String msg) {
        notifications.add("tip:" + msg);
    }

    @Override
    public void showErrorNotification(String msg) {
        notifications.add("error:" + msg);
    }

    @Override
    public void showSuccessNotification(String msg) {
        notifications.add("success:" + msg);
    }

    @Override
    public void showMessage(String msg) {
        notifications.add("message:" + msg);
    }

    public List<String> getNotifications() {
        return notifications;
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(null, msg, options, ConfirmTypes.Default, listener, null, null);
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        showConfirm(null, msg, options, types, listener, null, null);
    }

    /**
     * Title, options, confirm type and button names are ignored here; only the message, listener
     * and custom value are queued until answerConfirm, whereas the platform shows a message box
     * with them.
     */
    @Override
    public void showConfirm(String title, String msg, MessageBoxOptions options, ConfirmTypes types,
            ConfirmCallBackListener listener, Map<Integer, String> btnNameMaps, String customValue) {
        confirms.add(new Object[]{msg, listener, customValue});
    }

    /** the message of the confirm waiting for an answer, or null */
    public String getConfirmMessage() {
        return confirms.isEmpty() ? null : (String) confirms.get(confirms.size() - 1)[0];
    }

    /** the user answers the last confirm: its listener's plug-in gets confirmCallBack */
    public void answerConfirm(MessageBoxResult result) {
        Object[] confirm = confirms.remove(confirms.size() - 1);
        ConfirmCallBackListener listener = (ConfirmCallBackListener) confirm[1];
        plugin(listener.getPlugin(), listener.getTypeName()).confirmCallBack(
                new MessageBoxClosedEvent(this, listener.getCallBackId(), result, (String) confirm[2]));
    }

    private AbstractFormPlugin plugin(Object instance, String className) {
        if (instance instanceof AbstractFormPlugin) {
            return (AbstractFormPlugin) instance;
        }
        return plugins.stream().filter(p -> p.getPluginName().equals(className)).findFirst().orElseThrow();
    }

    @Override
    public void showForm(FormShowParameter child) {
        shownForms.add(Host.open(child, this));
    }

    public List<FormView> getShownForms() {
        return shownForms;
    }

    @Override
    public void setStatus(OperationStatus status) {
        parameter.setStatus(status);
    }

    @Override
    public OperationStatus getStatus() {
        return parameter.getStatus();
    }

    @Override
    public void setFormTitle(LocaleString title) {
        this.title = title.toString();
    }

    public String getTitle() {
        return title;
    }

    /**
     * cacheFormShowParameter does nothing here; the platform stores the show parameter in the
     * page's cache so that later requests see changes made to it.
     */
    @Override
    public void cacheFormShowParameter() {
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    /** closes the page; its return data goes to the parent plug-in that the close callback names */
    @Override
    public void close() {
        closed = true;
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (parent != null && callBack != null) {
            parent.closedCallBack(callBack, returnData);
        }
    }

    /** the plug-in that the close callback names (every plug-in of the page when it names none) gets closedCallBack with the data */
    public void closedCallBack(CloseCallBack callBack, Object returnData) {
        if (callBack.getPlugin() == null && callBack.getClassName() == null) {
            plugins.forEach(p -> p.closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData)));
            return;
        }
        plugin(callBack.getPlugin(), callBack.getClassName())
                .closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * sendFormAction does nothing in this stub; on the platform it sends the other view's pending
     * actions to the client with this response.
     */
    @Override
    public void sendFormAction(IFormView view) {
    }

    /** beforeDoOperation (a cancel stops it), the operation, then afterDoOperation with its result */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        // as the host's page does, a save with empty must-input fields is refused before it runs
        if ("save".equals(operateKey) && !mustInputFilled()) {
            return new OperationResult(false);
        }
        // Beyond the plug-in events, only save, enable, disable and refresh have an effect here;
        // the platform's operation service, with its validators and operation plug-ins, does not
        // run, and any run not cancelled reports success.
        FormOperate operate = new FormOperate(operateKey);
        operations.add(operate);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        for (AbstractFormPlugin p : plugins) {
            p.beforeDoOperation(before);
        }
        if (before.isCancel()) {
            return new OperationResult(false);
        }
        if ("save".equals(operateKey)) {
            Store.save(meta.entity, model.getDataEntity());
            model.setDataChanged(false);
        } else if ("enable".equals(operateKey) || "disable".equals(operateKey)) {
            model.getDataEntity().set("enable", "enable".equals(operateKey) ? "1" : "0");
            Store.save(meta.entity, model.getDataEntity());
        } else if ("refresh".equals(operateKey) && BillList.of(this) != null) {
            BillList.of(this).refresh();
        } else if ("refresh".equals(operateKey)) {
            parameter.setPkId(model.getDataEntity().getPkValue());
            load();
        }
        OperationResult result = new OperationResult(true);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, result);
        plugins.forEach(p -> p.afterDoOperation(after));
        // after a success, the form that the metadata names for the operation opens, its close reported to the page's plug-ins
        JSONObject opens = meta == null ? null : meta.opens.getJSONObject(operateKey);
        if (result.isSuccess() && opens != null) {
            FormShowParameter child = new FormShowParameter();
            child.setFormId(opens.getString("formId"));
            child.setPkId(model.getDataEntity().getDynamicObject(opens.getString("pkField")).getPkValue());
            child.setCloseCallBack(new CloseCallBack(null, opens.getString("actionId")));
            showForm(child);
        }
        return result;
    }

    /** the host's check before a save: the empty must-input fields of the metadata are named in one error */
    private boolean mustInputFilled() {
        List<String> empty = new ArrayList<>();
        for (String key : meta == null ? List.<String>of() : meta.mustInput) {
            Object value = model.getValue(key);
            if (isMustInput(key) && (value == null || "".equals(value))) {
                empty.add(key);
            }
        }
        if (!empty.isEmpty()) {
            showErrorNotification("请填写必录项：" + String.join("、", empty));
        }
        return empty.isEmpty();
    }

    /** the operations invoked on this page, in order, with their options */
    public List<FormOperate> getOperations() {
        return operations;
    }

    // ---- the user's side ----

    /** a toolbar item (itemClick, then its operation) or a button (click listeners, then its operation) */
    public void click(String key) {
        String spec = meta == null ? null : meta.controls.get(key);
        if (spec != null && spec.startsWith("toolbar")) {
            plugins.forEach(p -> p.itemClick(new ItemClickEvent(this, key)));
        } else {
            Control control = getControl(key);
            if (control instanceof Button) {
                ((Button) control).click();
            }
        }
        if (spec != null && spec.contains(":")) {
            invokeOperation(spec.substring(spec.indexOf(':') + 1));
        }
    }

    /** focuses and selects a row of a grid and tells its row-click listeners */
    public void clickRow(String grid, int row) {
        EntryGrid entryGrid = getControl(grid);
        entryGrid.selectRows(row);
        entryGrid.entryRowClick(row);
    }

    public void selectRows(String grid, int... rows) {
        ((EntryGrid) getControl(grid)).selectRows(rows);
    }

    public void selectTab(String tab, String page) {
        ((kd.bos.form.container.Tab) getControl(tab)).select(page);
    }

    /** opens a field's F7 list: beforeF7Select, then the pks of the rows the list shows */
    public List<Object> showF7(String field, String sourceMethod) {
        BasedataEdit edit = getControl(field);
        DynamicObjectType owner = model.getDataEntityType().findFieldOwner(field);
        ListShowParameter list = new ListShowParameter();
        list.setBillFormId(owner.getFieldEntity(field));
        list.setLookUp("getLookUpList".equals(sourceMethod));
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, () -> field, list, sourceMethod);
        edit.getBeforeListeners().forEach(l -> l.beforeF7Select(event));
        if (event.isCancel()) {
            return null;
        }
        List<QFilter> filters = new ArrayList<>(event.getCustomQFilters());
        filters.add(list.getListFilterParameter().getFilter());
        List<Object> pks = new ArrayList<>();
        Store.load(list.getBillFormId(), filters.toArray(new QFilter[0]), null).forEach(r -> pks.add(r.getPkValue()));
        return pks;
    }

    /** the user picks rows in a field's F7 list: those the list shows become the value, then afterF7Select */
    public void pickF7(String field, Object... pks) {
        List<Object> shown = showF7(field, "click");
        if (shown == null) {
            return;
        }
        List<Object> picked = new ArrayList<>();
        for (Object pk : pks) {
            shown.stream().filter(s -> QFilter.same(s, pk)).findFirst().ifPresent(picked::add);
        }
        String kind = model.getDataEntityType().findFieldOwner(field).getFieldKind(field);
        model.setValue(field, "mulbasedata".equals(kind) ? picked : picked.isEmpty() ? null : picked.get(0));
        BasedataEdit edit = getControl(field);
        edit.getAfterListeners().forEach(l -> l.afterF7Select(new AfterF7SelectEvent(edit)));
    }

    /** the user picks rows in a list opened as a picker (one unless multi-select): those it shows go back to the parent, and it closes */
    public void pickRows(Object... pks) {
        ListShowParameter list = (ListShowParameter) parameter;
        List<Object> picked = new ArrayList<>();
        for (DynamicObject row : Store.load(list.getBillFormId(), new QFilter[]{list.getListFilterParameter().getFilter()}, null)) {
            if (Arrays.stream(pks).anyMatch(pk -> QFilter.same(row.getPkValue(), pk))
                    && (list.isMultiSelect() || picked.isEmpty())) {
                picked.add(row.getPkValue());
            }
        }
        returnDataToParent(new ListSelectedRowCollection(picked.toArray()));
        close();
    }

    /** imports rows into an entry of the page (each row a map of field values), then binds the page again */
    public void importEntryRows(String entryKey, List<Map<String, Object>> rows) {
        model.beginInit();
        for (Map<String, Object> row : rows) {
            int index = model.createNewEntryRow(entryKey);
            row.forEach((k, v) -> model.setValue(k, v, index));
        }
        model.endInit();
        EventObject e = new EventObject(this);
        plugins.forEach(p -> p.beforeBindData(e));
        plugins.forEach(p -> p.afterBindData(e));
    }

    /** imports rows into the form: initImportData with all, then each row not cancelled is set, afterImportData, and stored */
    public Map<Integer, String> importData(List<Map<String, Object>> rows) {
        InitImportDataEventArgs init = new InitImportDataEventArgs(this, rows);
        plugins.forEach(p -> p.initImportData(init));
        for (int i = 0; i < rows.size(); i++) {
            if (!init.getCancelMessages().containsKey(i)) {
                model.setDataEntity(newData());
                model.beginInit();
                rows.get(i).forEach((k, v) -> {
                    if (model.getDataEntityType().getFieldKind(k) != null) {
                        model.setValue(k, v);
                    }
                });
                model.endInit();
                ImportDataEventArgs args = new ImportDataEventArgs(this, rows.get(i));
                plugins.forEach(p -> p.afterImportData(args));
                Store.save(meta.entity, model.getDataEntity());
            }
        }
        return init.getCancelMessages();
    }

    /** the host's model of a page */
    public static class Model extends AbstractFormDataModel {
        Model(DynamicObjectType type, Consumer<kd.bos.entity.datamodel.events.PropertyChangedArgs> listener) {
            super(type, listener);
        }
    }

    /** the host's page cache of a page */
    static class PageCache implements IPageCache {
        private final Map<String, String> values = new LinkedHashMap<>();

        @Override
        public String get(String key) {
            return values.get(key);
        }

        @Override
        public void put(String key, String value) {
            values.put(key, value);
        }

        @Override
        public void remove(String key) {
            values.remove(key);
        }
    }
}
