/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.host.FormView;

/** The editor of a combo field: its items, first those of the form's metadata. */
public class ComboEdit extends FieldEdit {
    private List<ComboItem> comboItems = new ArrayList<>();

    @Override
    public void bind(String key, FormView view) {
        super.bind(key, view);
        if (view.getMeta() != null) {
            view.getMeta().comboItems.getOrDefault(key, List.of())
                    .forEach(item -> comboItems.add(new ComboItem(new LocaleString(item[1]), item[0])));
        }
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }
}
