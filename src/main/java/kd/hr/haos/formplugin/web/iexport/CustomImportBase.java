package kd.hr.haos.formplugin.web.iexport;

import kd.hr.impt.common.plugin.HRImportPlugin;

/**
 * @Description 自定义组织导入插件基类
 */
public abstract class CustomImportBase implements HRImportPlugin {
}
