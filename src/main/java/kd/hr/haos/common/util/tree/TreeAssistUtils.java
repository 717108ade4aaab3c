/*
 * Finds the ancestor path shared by a list of structure long numbers.
 */
package kd.hr.haos.common.util.tree;

import java.util.Arrays;
import java.util.List;

/**
 * 树辅助工具
 */
public class TreeAssistUtils {

    /**
     * 长编码（如 !100!101!103）按 ! 分段的最长公共前缀，不带末尾的 !；无公共分段时为空串
     */
    public static String getCommonPrefixStructLongNumber(List<String> structLongNumbers) {
        if (structLongNumbers.isEmpty()) {
            return "";
        }
        String[] prefix = structLongNumbers.get(0).split("!");
        int length = prefix.length;
        for (String structLongNumber : structLongNumbers) {
            String[] segments = structLongNumber.split("!");
            int index = 0;
            // Each string can only shrink the common length, never grow it.
            while (index < length && index < segments.length && prefix[index].equals(segments[index])) {
                index++;
            }
            length = index;
        }
        // Splitting !100!101!103 gives an empty first segment, so against !100!101!104 the common
        // length is 3, and joining ["", 100, 101] restores !100!101.
        return String.join("!", Arrays.copyOf(prefix, length));
    }
}
