/* Stand-in for the host platform (kd.hr.impt): written from the product's calls, not the real platform. */
package kd.hr.impt.common.host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.FormMeta;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportContext;
import kd.hr.impt.common.plugin.AfterConvertDynamicObjectsEventArgs;
import kd.hr.impt.common.plugin.AfterInitContextArgs;
import kd.hr.impt.common.plugin.AfterParseBillDataEventArgs;
import kd.hr.impt.common.plugin.AfterQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeValidateEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;

/**
 * The HR import engine. Rows are a JSON array of {"optype": "new"|"update", mainEntity: {field: value}};
 * a basedata field (per the entity's form metadata) is given as {"number": ...} and resolved by number.
 * An "update" row is the stored row of its number. Each group's operations run after beforeCallOperation:
 * those whose key contains "save" store the group's rows, the others leave the store alone.
 */
public final class ImportRunner {
    /** what the import did: operations and rows per group, refused rows, the run's context */
    public static class Result {
        public final Map<String, String> operations = new LinkedHashMap<>();
        public final Map<String, DynamicObject[]> groups = new LinkedHashMap<>();
        public final List<String> errors = new ArrayList<>();
        public ImportContext context;
    }

    private ImportRunner() {
    }

    public static Result run(Class<? extends HRImportPlugin> pluginClass, String entity, String importType,
                             String extParams, String rowsJson) throws ReflectiveOperationException {
        HRImportPlugin plugin = pluginClass.getDeclaredConstructor().newInstance();
        Result result = new Result();
        result.context = new ImportContext(importType, extParams);
        plugin.afterInitContext(new AfterInitContextArgs(result.context));
        List<ImportBillData> bills = new ArrayList<>();
        for (Object row : JSON.parseArray(rowsJson)) {
            ImportBillData bill = new ImportBillData((JSONObject) row, entity, (String) ((JSONObject) row).remove("optype"));
            plugin.afterParseBillData(new AfterParseBillDataEventArgs(bill, extParams));
            bills.add(bill);
        }
        plugin.beforeValidate(new BeforeValidateEventArgs(result.context, bills));
        List<ImportBillData> converted = new ArrayList<>();
        Map<String, DynamicObject[]> groups = new LinkedHashMap<>();
        groups.put(entity, convert(plugin, entity, bills, converted, result.errors).toArray(new DynamicObject[0]));
        AfterConvertDynamicObjectsEventArgs args = new AfterConvertDynamicObjectsEventArgs(result.context, converted, groups);
        plugin.afterConvertDynamicObjects(args);
        for (Map.Entry<String, DynamicObject[]> group : args.getDynamicObjects().entrySet()) {
            Map<String, String> ops = new LinkedHashMap<>();
            ops.put(entity, "save");
            plugin.beforeCallOperation(new BeforeCallOperationEventArgs(group.getKey(), ops));
            ops.forEach((target, op) -> {
                for (DynamicObject obj : op.contains("save") ? group.getValue() : new DynamicObject[0]) {
                    Store.save(target, obj);
                }
            });
            result.operations.put(group.getKey(), String.join(",", ops.values()));
            result.groups.put(group.getKey(), group.getValue());
        }
        return result;
    }

    /** the stored rows of these numbers as a new plug-in lets them through (also asked for the import template) */
    public static List<DynamicObject> referenceData(Class<? extends HRImportPlugin> pluginClass, String baseDataName,
                                                    Collection<String> numbers, boolean importInvoke)
            throws ReflectiveOperationException {
        return referenceData(pluginClass.getDeclaredConstructor().newInstance(), baseDataName, numbers, importInvoke);
    }

    private static List<DynamicObject> referenceData(HRImportPlugin plugin, String baseDataName,
                                                     Collection<String> numbers, boolean importInvoke) {
        AfterQueryRefBdEventArgs args = new AfterQueryRefBdEventArgs(baseDataName, importInvoke,
                Store.load(baseDataName, new QFilter("number", "in", numbers).toArray(), null));
        plugin.afterQueryRefBd(args);
        return args.getDatas() == null ? List.of() : args.getDatas();
    }

    /** the rows as data entities carrying their pk (also written into the row as "id"); refused rows are left out */
    private static List<DynamicObject> convert(HRImportPlugin plugin, String entity, List<ImportBillData> bills,
                                               List<ImportBillData> converted, List<String> errors) {
        DynamicObjectType type = FormMeta.typeOfEntity(entity);
        Map<String, List<String>> refNumbers = new HashMap<>();
        bills.forEach(bill -> bill.getData().getJSONObject(entity).forEach((key, v) -> {
            if (v instanceof JSONObject && type != null && type.getFieldEntity(key) != null) {
                refNumbers.computeIfAbsent(type.getFieldEntity(key), k -> new ArrayList<>()).add(((JSONObject) v).getString("number"));
            }
        }));
        Map<String, DynamicObject> refs = new HashMap<>();
        refNumbers.forEach((refEntity, numbers) -> referenceData(plugin, refEntity, numbers, true)
                .forEach(r -> refs.putIfAbsent(refEntity + "|" + r.getString("number"), r)));
        List<DynamicObject> objs = new ArrayList<>();
        for (int i = 0; i < bills.size(); i++) {
            JSONObject row = bills.get(i).getData().getJSONObject(entity);
            DynamicObject obj = new DynamicObject(type);
            if ("update".equalsIgnoreCase(bills.get(i).getOpType())) {
                List<DynamicObject> stored = Store.load(entity, new QFilter("number", "=", row.getString("number")).toArray(), null);
                if (stored.isEmpty()) {
                    errors.add("row " + (i + 1) + ": no stored row numbered " + row.getString("number"));
                    continue;
                }
                obj = stored.get(0);
            } else {
                obj.set("id", Store.genIds(1)[0]);
            }
            row.put("id", obj.getPkValue());
            String error = null;
            for (Map.Entry<String, Object> field : row.entrySet()) {
                Object v = field.getValue();
                String refEntity = type == null ? null : type.getFieldEntity(field.getKey());
                if (v instanceof JSONObject && refEntity != null) {
                    String number = ((JSONObject) v).getString("number");
                    v = refs.get(refEntity + "|" + number);
                    error = v == null ? "row " + (i + 1) + ": " + field.getKey() + " " + number + " not found" : error;
                }
                obj.set(field.getKey(), v);
            }
            if (error != null) {
                errors.add(error);
            } else {
                objs.add(obj);
                converted.add(bills.get(i));
            }
        }
        return objs;
    }
}
