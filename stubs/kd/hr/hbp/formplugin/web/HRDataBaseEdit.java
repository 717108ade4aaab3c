/* Stand-in for the host platform (kd.hr.hbp): written from the product's calls, not the real platform. */
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

/** The HR layer's edit-form plug-in base. */
public class HRDataBaseEdit extends AbstractFormPlugin {
}
