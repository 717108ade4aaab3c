/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.exception;

/** A business error: its message is meant for the user. */
public class KDBizException extends RuntimeException {
    public KDBizException(String message) {
        super(message);
    }
}
