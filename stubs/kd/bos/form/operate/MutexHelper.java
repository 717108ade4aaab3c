/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.form.operate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;

/** Edit locks in memory, keyed by entity, operation and pk as text, each held by one page; a record not saved yet takes none. */
public class MutexHelper {
    private static final Map<String, String> LOCKS = new HashMap<>();

    public static synchronized boolean require(IFormView view, String entityNumber, Object pkId, String operationKey,
            boolean strict, StringBuilder errInfo) {
        if (pkId == null || "0".equals(String.valueOf(pkId))) {
            return true;
        }
        String holder = LOCKS.putIfAbsent(entityNumber + "|" + operationKey + "|" + pkId, view.getPageId());
        if (holder != null && !holder.equals(view.getPageId())) {
            errInfo.append("数据已被其他页面锁定，请稍后再试。");
            return false;
        }
        return true;
    }

    public static synchronized void release(String entityNumber, String operationKey, String pkId) {
        LOCKS.remove(entityNumber + "|" + operationKey + "|" + pkId);
    }

    public static synchronized void clear() {
        LOCKS.clear();
    }
}
