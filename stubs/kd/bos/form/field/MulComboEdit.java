/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.form.field;

public class MulComboEdit extends ComboEdit {
}
