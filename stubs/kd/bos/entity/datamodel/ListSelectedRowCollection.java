/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.entity.datamodel;

/** The rows picked in a list: their primary keys. */
public class ListSelectedRowCollection {
    private final Object[] primaryKeyValues;

    public ListSelectedRowCollection(Object... primaryKeyValues) {
        this.primaryKeyValues = primaryKeyValues;
    }

    public Object[] getPrimaryKeyValues() {
        return primaryKeyValues;
    }
}
