/* Stand-in for the host platform (kd.hr.hbp): written from the product's calls, not the real platform. */
package kd.hr.hbp.common.util;

public class HRObjectUtils {
    public static boolean isEmpty(Object obj) {
        return obj == null;
    }
}
