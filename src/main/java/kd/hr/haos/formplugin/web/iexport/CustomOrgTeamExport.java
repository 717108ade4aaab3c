/*
 * Before the export writes its rows, this plugin fills each row's role-count and person-count
 * columns with counts looked up by the row's team ID. It finds the two column positions from the
 * field captions and collects the team IDs from the row key map. It then fetches both counts with
 * one batch query each and writes them into the matching rows, using 0 where no count is returned.
 * Any exception is logged, and the rows are left as filled so far.
 */
package kd.hr.haos.formplugin.web.iexport;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.entity.datamodel.KeyValue;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.expt.common.plugin.BeforeWriteDataEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;
import kd.hr.haos.business.domain.repository.customstruct.CustomOrgTeamEmpRepository;
import kd.hr.haos.business.domain.repository.customstruct.CustomOrgTeamRoleRepository;

/**
 * @Description 自定义导出插件
 */
public class CustomOrgTeamExport implements HRExportPlugin {

    private static Log LOGGER = LogFactory.getLog(CustomOrgTeamExport.class);

    @Override
    public void beforeWriteData(BeforeWriteDataEventArgs args) {
        List<KeyValue> keys = args.getFieldCaptions();
        List<List<Object>> dataRows = args.getListDataRows();
        Map<Integer, Map<String, Object>> rowDataPkIds = args.getRowDataPkIds();

        int rolenumIndex = -1;
        int personnumIndex = -1;

        // Nothing is changed when the captions, rows or row keys are null or empty.
        if(keys == null || keys.isEmpty() || dataRows == null
                || dataRows.isEmpty() || rowDataPkIds == null || rowDataPkIds.isEmpty()){
            // 判空
            return;
        }

        try {
            for (KeyValue keyVal : keys) {
                // 岗位数量
                if ("rolenum".equals(keyVal.key)) {
                    // Each row is indexed at the caption's seq plus one, so a field with seq 2 is
                    // written at position 3 of every row.
                    rolenumIndex = keyVal.seq + 1;
                } else if ("personnum".equals(keyVal.key)) {
                    // 人员数量
                   personnumIndex = keyVal.seq + 1;
                }
            }

            // Neither count column is part of this export, so no lookup is needed.
            if(rolenumIndex == -1 && personnumIndex == -1){
                return;
            }

            // IDs come from each row key's "default" entry, and a missing entry yields 0L. The
            // counts are then queried once for all rows rather than once per row.
            List<Long> orgTeamIds = rowDataPkIds.values().stream()
                    .map(val -> (Long) val.getOrDefault("default", 0L))
                    .collect(Collectors.toList());

            Map<Long, Integer> orgTeamRoleCountMap = CustomOrgTeamRoleRepository.getRepository().countByOrgTeamIds(orgTeamIds);
            Map<Long, Integer> orgTeamEmpCountMap = CustomOrgTeamEmpRepository.getRepository().countByOrgTeamIds(orgTeamIds);

            for(int index =0 ; index < dataRows.size(); index++){
                List<Object> dataRow = dataRows.get(index);
                // Row keys start at 1, so the row at list index 0 uses key 1. Rows without a key
                // or without a "default" ID keep their exported values.
                if(rowDataPkIds.get(index +1) == null || rowDataPkIds.get(index +1).get("default") == null){
                    continue;
                }
                Long id = (Long) rowDataPkIds.get(index +1).getOrDefault("default", 0L);
                if (rolenumIndex != -1) {
                    Integer count = orgTeamRoleCountMap.get(id);
                    dataRow.set(rolenumIndex, count != null ? count : 0);
                }

                if (personnumIndex != -1) {
                    Integer count = orgTeamEmpCountMap.get(id);
                    dataRow.set(personnumIndex, count != null ? count : 0);
                }
            }
        }catch (Exception exception){
            // A failure stops the filling part-way, and the export goes on with whatever values
            // the rows hold.
            LOGGER.error("beforeWriteData ex:",exception);
        }

    }
}
