/* Stand-in for the host platform (kd.hr.hbp): written from the product's calls, not the real platform. */
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

/** The HR layer's list plug-in base. */
public class HRDataBaseList extends AbstractListPlugin {
}
