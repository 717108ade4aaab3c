/*
 * Checks whether a staff record (haos_staff) exists by id.
 */
package kd.hr.haos.business.domain.repository.staff;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 编制信息存储
 */
public class StaffRepository {
    private static final StaffRepository INSTANCE = new StaffRepository();
    private final HRBaseServiceHelper staffHelper = new HRBaseServiceHelper("haos_staff");

    public static StaffRepository getInstance() {
        return INSTANCE;
    }

    public boolean isExistDynById(Long id) {
        // Existence is decided by whether queryOne finds a row for the id.
        return staffHelper.queryOne(id) != null;
    }
}
