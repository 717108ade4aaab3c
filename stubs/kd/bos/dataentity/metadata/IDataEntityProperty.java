/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.dataentity.metadata;

/** A property of a data entity. */
public interface IDataEntityProperty {
    String getName();
}
