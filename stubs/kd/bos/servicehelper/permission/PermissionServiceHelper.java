/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.servicehelper.permission;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

/** Function permissions from the host table perm_specific {user, appid, entity, permitem, org (absent: all orgs)}. */
public class PermissionServiceHelper {
    public static final String PERM_TABLE = "perm_specific";

    /** the user holds the permission item of the entity (on some org) */
    public static boolean hasSpecificPerm(long userId, String dimType, String appId, String entity, String permItem) {
        return !rows(userId, appId, entity, permItem).isEmpty();
    }

    /** the user holds the permission item of the entity on that org */
    public static boolean hasSpecificPerm(long userId, long orgId, String appId, String entity, String permItem) {
        return rows(userId, appId, entity, permItem).stream().anyMatch(r -> r.getLong("org") == 0 || r.getLong("org") == orgId);
    }

    private static List<DynamicObject> rows(long userId, String appId, String entity, String permItem) {
        QFilter filter = new QFilter("user", "=", userId).and("appid", "=", appId).and("entity", "=", entity)
                .and("permitem", "=", permItem);
        return Store.load(PERM_TABLE, filter.toArray(), null);
    }
}
