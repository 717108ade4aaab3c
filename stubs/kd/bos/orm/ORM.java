/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.orm;

import kd.bos.host.Store;

public final class ORM {
    private ORM() {
    }

    public static ORM create() {
        return new ORM();
    }

    /** count fresh ids for new rows of the entity */
    public long[] genLongIds(String entityName, int count) {
        return Store.genIds(count);
    }
}
