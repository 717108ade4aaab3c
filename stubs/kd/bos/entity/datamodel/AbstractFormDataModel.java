/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.entity.datamodel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

/**
 * The form's data: the data entity, its entries and the focused row of each entry. A sub-entry is
 * read under the focused row of its parent entry. setValue tells the listener outside beginInit/endInit.
 */
public abstract class AbstractFormDataModel implements IDataModel {
    private final DynamicObjectType type;
    private final Consumer<PropertyChangedArgs> changeListener;
    private final Map<String, Integer> focus = new HashMap<>();
    private DynamicObject dataEntity;
    private int initDepth;
    private boolean dataChanged;

    protected AbstractFormDataModel(DynamicObjectType type, Consumer<PropertyChangedArgs> changeListener) {
        this.type = type;
        this.changeListener = changeListener;
        this.dataEntity = new DynamicObject(type);
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
        focus.clear();
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public void beginInit() {
        initDepth++;
    }

    public void endInit() {
        initDepth--;
    }

    @Override
    public Object getValue(String key) {
        DynamicObjectType owner = owner(key);
        return owner == type ? dataEntity.get(key) : getValue(key, getEntryCurrentRowIndex(owner.getName()));
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObjectCollection rows = getEntryEntity(owner(key).getName());
        return row >= 0 && row < rows.size() ? rows.get(row).get(key) : null;
    }

    @Override
    public void setValue(String key, Object value) {
        DynamicObjectType owner = owner(key);
        if (owner == type) {
            change(key, dataEntity, value, -1);
        } else {
            setValue(key, value, getEntryCurrentRowIndex(owner.getName()));
        }
    }

    @Override
    public void setValue(String key, Object value, int row) {
        change(key, getEntryEntity(owner(key).getName()).get(row), value, row);
    }

    @Override
    public void setValue(String key, Object value, int row, int parentRow) {
        DynamicObjectType owner = owner(key);
        DynamicObject parent = getEntryEntity(owner.getParent().getName()).get(parentRow);
        change(key, parent.getDynamicObjectCollection(owner.getName()).get(row), value, row);
    }

    private void change(String key, DynamicObject row, Object value, int rowIndex) {
        Object oldValue = row.get(key);
        row.set(key, value);
        if (initDepth == 0) {
            dataChanged = true;
            ChangeData change = new ChangeData(row, rowIndex, oldValue, row.get(key));
            changeListener.accept(new PropertyChangedArgs(() -> key, new ChangeData[]{change}));
        }
    }

    private DynamicObjectType owner(String key) {
        DynamicObjectType owner = type.findFieldOwner(key);
        if (owner == null) {
            throw new IllegalArgumentException("no field " + key + " in " + type.getName());
        }
        return owner;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        DynamicObjectType entry = type.findEntry(entryKey);
        if (entry == null) {
            throw new IllegalArgumentException("no entry " + entryKey + " in " + type.getName());
        }
        if (entry.getParent() == type) {
            return dataEntity.getDynamicObjectCollection(entryKey);
        }
        DynamicObjectCollection parents = getEntryEntity(entry.getParent().getName());
        int parentRow = getEntryCurrentRowIndex(entry.getParent().getName());
        return parentRow >= 0 && parentRow < parents.size()
                ? parents.get(parentRow).getDynamicObjectCollection(entryKey) : new DynamicObjectCollection(entry, null);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        return getEntryEntity(entryKey).get(row);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.add(new DynamicObject(rows.getDynamicObjectType()));
        return rows.size() - 1;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        getEntryEntity(entryKey).remove(row);
    }

    public void deleteEntryRows(String entryKey, int[] rows) {
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            deleteEntryRow(entryKey, sorted[i]);
        }
    }

    /**
     * The body is empty in this stub, so the given rows are ignored, unlike the platform's model,
     * which refreshes its entry cache from them after rows were changed straight on the
     * collection.
     */
    @Override
    public void updateEntryCache(DynamicObjectCollection rows) {
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return focus.getOrDefault(entryKey, 0);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        focus.put(entryKey, row);
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }
}
