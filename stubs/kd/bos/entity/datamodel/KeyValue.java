/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.entity.datamodel;

/** A field key and its column position. */
public class KeyValue {
    public String key;
    public int seq;

    public KeyValue(String key, int seq) {
        this.key = key;
        this.seq = seq;
    }
}
