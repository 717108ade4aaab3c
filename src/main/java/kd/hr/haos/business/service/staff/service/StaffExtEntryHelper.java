/*
 * Assigns each staff dimension that references a base data entity a one-letter prefix by its
 * position in the loaded list (index 0 is f, 1 is g, …), and builds from that order the lookups
 * between prefixes, dimension codes, entry names and form callback ids. The dimensions are queried
 * once when an instance is built, so every method of one instance works on the same order, and a
 * new instance reloads it. Prefixes c, d and e are fixed and carry their own entity names.
 */
package kd.hr.haos.business.service.staff.service;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BinaryOperator;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 扩展维度：编制维度基础资料中指定了基础资料的维度，按顺序使用前缀 f、g、h…
 */
public class StaffExtEntryHelper {
    /**
     * Fixed prefixes whose key field entity does not come from the dimension list; they are
     * checked before the position-based lookup.
     */
    private static final Map<String, String> KEY_FIELD_ENTITY = Map.of("c", "hbpm_positionhr", "d", "hbjm_jobhr",
            "e", "hbss_laborreltype");
    /**
     * Only dimensions whose basedata is set are loaded, and the array order decides every prefix.
     */
    private final List<DynamicObject> extDims = Arrays.asList(new HRBaseServiceHelper("haos_staffdimension")
            .loadDynamicObjectArray(new QFilter("basedata", "is not null", null).toArray()));

    public List<DynamicObject> getExtDim() {
        return extDims;
    }

    public List<Long> getExtDimIds() {
        return extDims.stream().map(dim -> dim.getLong("id")).collect(Collectors.toList());
    }

    public List<String> getExtDimPrefix() {
        return IntStream.range(0, extDims.size()).mapToObj(StaffExtEntryHelper::prefix).collect(Collectors.toList());
    }

    public String getExtDimPrefix(String dimension) {
        return prefix(extDims.stream().map(dim -> dim.getString("staffdimension")).collect(Collectors.toList())
                .indexOf(dimension));
    }

    /**
     * 前缀对应的扩展维度编码
     */
    public String getExtDimByPrefix(String prefix) {
        // Inverts prefix(): "g" gives index 'g' - 'f' = 1, the second dimension; only the first
        // character counts.
        return extDims.get(prefix.charAt(0) - 'f').getString("staffdimension");
    }

    public String getKeyFieldEntityNameByPrefix(String prefix) {
        // For any prefix other than c, d and e, the entity is the number of the base data
        // referenced by that dimension, so "f" reads it from the first dimension.
        return KEY_FIELD_ENTITY.containsKey(prefix) ? KEY_FIELD_ENTITY.get(prefix)
                : extDims.get(prefix.charAt(0) - 'f').getString("basedata.number");
    }

    public Map<String, String> getExtCallBackIdToEntryMap() {
        return map(dim -> "delete" + dim + "ConfirmActionId", (prefix, dim) -> prefix + "entryentity");
    }

    public Map<String, String> getExtCallBackIdToPropNameMap() {
        return map(dim -> "delete" + dim + "ConfirmActionId", (prefix, dim) -> prefix + dim + ".name");
    }

    public Map<String, String> getExtCallBackIdToPropIdMap() {
        return map(dim -> "delete" + dim + "ConfirmActionId", (prefix, dim) -> prefix + dim + ".id");
    }

    public Map<String, String> getExtCallBackActionToEntryMap() {
        return map(dim -> "new" + dim + "CloseActionId", (prefix, dim) -> prefix + "entryentity");
    }

    public Map<String, String> getExtCallBackActionToDimMap() {
        return map(dim -> "new" + dim + "CloseActionId", (prefix, dim) -> prefix + dim);
    }

    public Map<String, String> getExtAfterOpToCallBackIdMap() {
        return map(dim -> "donothing_delete" + dim, (prefix, dim) -> "delete" + dim + "ConfirmActionId");
    }

    /**
     * Builds one entry per dimension from its code and prefix: for code X at index 0, the
     * delete-confirm maps give deleteXConfirmActionId to fentryentity. Two dimensions with the
     * same code share one key, and the later one wins.
     */
    private Map<String, String> map(UnaryOperator<String> key, BinaryOperator<String> value) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < extDims.size(); i++) {
            String dimension = extDims.get(i).getString("staffdimension");
            map.put(key.apply(dimension), value.apply(prefix(i), dimension));
        }
        return map;
    }

    private static String prefix(int index) {
        return String.valueOf((char) ('f' + index));
    }
}
