/*
 * Counts custom org role rows per team through the shared counting base class, on entity
 * haos_cusorgteamrole.
 */
package kd.hr.haos.business.domain.repository.customstruct;

/**
 * 自定义组织岗位（haos_cusorgteamrole）
 */
public class CustomOrgTeamRoleRepository extends OrgTeamCountRepository {

    private static final CustomOrgTeamRoleRepository REPOSITORY = new CustomOrgTeamRoleRepository();

    /**
     * The constructor is private, so getRepository's single instance is the only one.
     */
    private CustomOrgTeamRoleRepository() {
        super("haos_cusorgteamrole");
    }

    public static CustomOrgTeamRoleRepository getRepository() {
        return REPOSITORY;
    }
}
