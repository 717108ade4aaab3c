/* Stand-in for the host platform (kd.hr.hbp): written from the product's calls, not the real platform. */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgTeamResult;

/**
 * HR micro-services. The data-permission service answers from the host table perm_orgteam:
 * rows {user, allorg (all orgs), structproject, orgteam (a team id, or a team whose propKey is taken)}.
 */
public class HRMServiceHelper {
    public static final String PERM_TABLE = "perm_orgteam";

    /** params of getAuthorizedOrgTeamsF7: userId, appId, permEntityNumber, permItemId, propKey */
    public static Object invokeHRMPService(String appNumber, String serviceName, String methodName, Object... params) {
        if (!"getAuthorizedOrgTeamsF7".equals(methodName)) {
            throw new UnsupportedOperationException(serviceName + "." + methodName);
        }
        boolean all = false;
        Map<Long, List<Long>> teams = new HashMap<>();
        for (DynamicObject row : Store.load(PERM_TABLE, new QFilter("user", "=", params[0]).toArray(), null)) {
            all |= row.getBoolean("allorg");
            if (row.get("orgteam") != null) {
                long team = row.getDynamicObject("orgteam") == null ? row.getLong("orgteam")
                        : row.getLong("orgteam." + params[4]);
                teams.computeIfAbsent(row.getLong("structproject"), k -> new ArrayList<>()).add(team);
            }
        }
        return new AuthorizedOrgTeamResult(all, teams);
    }
}
