/*
 * Turns an organization's path in an org structure scheme on a date into a readable chain of
 * names.
 */
package kd.hr.haos.business.servicehelper;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;

/**
 * 组织批量单据
 */
public class OrgBatchBillHelper {

    /**
     * 组织在架构方案中该日期的长名称：从根组织起的名称，以“_”连接；不在方案中时为null
     */
    public static String getOrgLongName(long orgId, Date date, String structProjectId) {
        String longNumber = VirtualOrgHelper.getStructLongNumber(orgId, structProjectId, date);
        if (longNumber == null) {
            return null;
        }
        // A long number such as !1!2!3 loses its leading ! and splits into the ids 1, 2 and 3,
        // root first.
        List<String> pathIds = Arrays.asList(longNumber.substring(1).split("!"));
        Map<String, String> names = VirtualOrgHelper.ORG_HELPER.queryOriginalCollection("id,name",
                new QFilter("id", "in", pathIds).toArray()).stream()
                .collect(Collectors.toMap(row -> row.getString("id"), row -> row.getString("name")));
        // Names are joined in path order, not query order, which gives a result like
        // Group_Sales_East.
        return pathIds.stream().map(names::get).collect(Collectors.joining("_"));
    }
}
