/*
 * Counts custom org employee rows per team through the shared counting base class, on entity
 * haos_cusorgteamemp.
 */
package kd.hr.haos.business.domain.repository.customstruct;

/**
 * 自定义组织人员（haos_cusorgteamemp）
 */
public class CustomOrgTeamEmpRepository extends OrgTeamCountRepository {

    private static final CustomOrgTeamEmpRepository REPOSITORY = new CustomOrgTeamEmpRepository();

    /**
     * The constructor is private, so getRepository's single instance is the only one.
     */
    private CustomOrgTeamEmpRepository() {
        super("haos_cusorgteamemp");
    }

    public static CustomOrgTeamEmpRepository getRepository() {
        return REPOSITORY;
    }
}
