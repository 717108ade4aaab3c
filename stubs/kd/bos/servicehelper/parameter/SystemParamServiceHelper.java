/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.servicehelper.parameter;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

/** System parameters per app and org, read from the host table bos_sysparam (appid, org, key, value). */
public class SystemParamServiceHelper {
    public static Object getParameter(String appId, long orgId, String key) {
        QFilter filter = new QFilter("appid", "=", appId).and("org", "=", orgId).and("key", "=", key);
        List<DynamicObject> rows = Store.load("bos_sysparam", filter.toArray(), null);
        return rows.isEmpty() ? null : rows.get(0).get("value");
    }
}
