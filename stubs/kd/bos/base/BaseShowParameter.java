/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.base;

import kd.bos.form.FormShowParameter;

/** Opens a basedata form. */
public class BaseShowParameter extends FormShowParameter {
}
