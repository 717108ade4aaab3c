/*
 * Builds per-row staffing summaries from a collection of row objects. The constructor picks the
 * numeric fields to total from the cycle id, and buildSummary walks the chosen row indexes. For
 * each row it totals every field inside each non-empty child entry collection, then keeps the
 * largest of those totals under the field name prefixed with b. The data collection is read only
 * by index, so the caller's indexes must match it.
 */
package kd.hr.haos.formplugin.web.staff.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.service.staff.service.StaffExtEntryHelper;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;

public class StaffSummaryCalcService {
    private DynamicObjectCollection data;
    /**
     * Field names without an entry prefix; the same list is reused for every row and every entry
     * collection.
     */
    private List<String> summaryFieldList = Lists.newArrayListWithExpectedSize(16);
    private StaffExtEntryHelper staffExtEntryHelper = new StaffExtEntryHelper();

    public StaffSummaryCalcService(long staffCycleId, DynamicObjectCollection data) {
        this.data = data;
        // The month cycle sums twelve monthly fields, monthstaff1 to monthstaff12. Any other cycle
        // sums the single field yearstaff.
        if (staffCycleId == OrgStaffConstants.STAFF_CYCLE_MONTH) {
            for (int i = 1; i <= 12; i++) {
                summaryFieldList.add("monthstaff" + i);
            }
        } else {
            summaryFieldList.add("yearstaff");
        }
    }

    /**
     * 构建执行结果
     *
     * @param selectedRows 选中行索引数组
     * @return 分录汇总情况，标识：汇总数据
     */
    public Map<Integer, Map<String, Long>> buildSummary(int[] selectedRows) {
        Map<Integer, Map<String, Long>> result = Maps.newHashMapWithExpectedSize(16);

        // Entry prefixes c, d and e plus any extension-dimension prefixes from the helper; each
        // prefix names a child collection prefix+entryentity whose fields are prefix+fieldName.
        List<String> prefixList = new ArrayList<>(Arrays.asList("c", "d", "e"));
        prefixList.addAll(staffExtEntryHelper.getExtDimPrefix());

        for (int selectedRow : selectedRows) {
            // An index outside the data collection throws here, since no bounds check is made.
            DynamicObject dynamicObject = this.data.get(selectedRow);
            // 当前选中行中有值的分录
            Map<String, DynamicObjectCollection> infosMap = new HashMap<>(8);
            for (String prefix : prefixList) {
                DynamicObjectCollection infos = dynamicObject.getDynamicObjectCollection(prefix +"entryentity");
                if (CollectionUtils.isEmpty(infos)) {
                    continue;
                }
                infosMap.put(prefix, infos);
            }

            // A row whose entry collections are all empty gets no key in the result, rather than a
            // map of zeros.
            if (infosMap.size() == 0) {
                continue;
            }
            Map<String, Long> fieldInfoMap = Maps.newHashMapWithExpectedSize(16);
            for (String property : summaryFieldList) {
                List<Long> summaryList = new ArrayList<>(16);
                for (Map.Entry<String, DynamicObjectCollection> infos : infosMap.entrySet()) {
                    String prefix = infos.getKey();
                    DynamicObjectCollection infoCol = infos.getValue();

                    // Null field values are filtered out, so they add nothing instead of reaching
                    // getLong.
                    long summary = CollectionUtils.isEmpty(infoCol) ? 0L : infoCol.stream()
                            .filter(dyn -> dyn.get(prefix + property) != null)
                            .mapToLong(dyn -> dyn.getLong(prefix + property)).sum();
                    summaryList.add(summary);
                }
                // Example: for monthstaff3, c rows of 2 and 3 total 5 and a d row of 4 totals 4,
                // so bmonthstaff3 is 5, the larger collection total, not 9.
                fieldInfoMap.put("b" + property, summaryList.stream().filter(Objects::nonNull).max(Long::compareTo).orElseGet(() -> 0L));
            }
            result.put(selectedRow, fieldInfoMap);
        }
        return result;
    }

}
