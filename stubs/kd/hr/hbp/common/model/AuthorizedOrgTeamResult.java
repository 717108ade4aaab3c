/* Stand-in for the host platform (kd.hr.hbp): written from the product's calls, not the real platform. */
package kd.hr.hbp.common.model;

import java.util.List;
import java.util.Map;

/** The org teams a user may see: all of them, or the permitted team ids per struct project. */
public class AuthorizedOrgTeamResult {
    private final boolean hasAllOrgPerm;
    private final Map<Long, List<Long>> hasPermOrgTeamMap;

    public AuthorizedOrgTeamResult(boolean hasAllOrgPerm, Map<Long, List<Long>> hasPermOrgTeamMap) {
        this.hasAllOrgPerm = hasAllOrgPerm;
        this.hasPermOrgTeamMap = hasPermOrgTeamMap;
    }

    public boolean isHasAllOrgPerm() {
        return hasAllOrgPerm;
    }

    public Map<Long, List<Long>> getHasPermOrgTeamMap() {
        return hasPermOrgTeamMap;
    }
}
