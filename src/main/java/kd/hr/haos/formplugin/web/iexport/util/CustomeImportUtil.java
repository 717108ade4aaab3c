/*
 * Reads the import extension parameter JSON and indexes import rows by the id of their main
 * entity.
 */
package kd.hr.haos.formplugin.web.iexport.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.impt.common.dto.ImportBillData;

/**
 * @Description 自定义组织导入工具：解析导入扩展参数（numberprefix、structproject）
 */
public class CustomeImportUtil {

    public static String getNumberPrefixFromExParams(String exParams) {
        Object numberPrefix = convertExtParamsMap(exParams).get("numberprefix");
        return numberPrefix == null ? null : String.valueOf(numberPrefix);
    }

    public static Long getStructProjectFromExParams(String exParams) {
        Object structProject = convertExtParamsMap(exParams).get("structproject");
        // Accepts a JSON number or a numeric string; a non-numeric value throws
        // NumberFormatException.
        return structProject == null ? null : Long.valueOf(String.valueOf(structProject));
    }

    public static Map<String, Object> convertExtParamsMap(String extParams) {
        // A null or empty string gives an empty map, so both getters return null instead of
        // failing.
        return HRStringUtils.isEmpty(extParams) ? new HashMap<>(2) : JSON.parseObject(extParams);
    }

    /**
     * 转换后的数据主键 -> 导入数据
     */
    public static Map<Object, ImportBillData> initIdAndbillDataMap(List<ImportBillData> billDatas) {
        Map<Object, ImportBillData> map = new HashMap<>(billDatas.size());
        for (ImportBillData billData : billDatas) {
            // The key is the Long id inside the row's main entity object; when rows share an id,
            // only the last one is kept.
            map.put(billData.getData().getJSONObject(billData.getMainEntityId()).getLong("id"), billData);
        }
        return map;
    }
}
