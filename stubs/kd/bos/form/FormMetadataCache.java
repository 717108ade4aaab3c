/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.form;

import kd.bos.host.FormMeta;

/** Form metadata read by the host; a list form's config names the F7 list form of its entity. */
public class FormMetadataCache {
    public static ListFormConfig getListFormConfig(String formId) {
        return new ListFormConfig(FormMeta.of(formId).f7ListFormId);
    }

    public static class ListFormConfig {
        private final String f7ListFormId;

        ListFormConfig(String f7ListFormId) {
            this.f7ListFormId = f7ListFormId;
        }

        public String getF7ListFormId() {
            return f7ListFormId;
        }
    }
}
