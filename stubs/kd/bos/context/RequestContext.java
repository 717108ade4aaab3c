/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.context;

/** The request's context: the current user, set by the host. */
public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private long currUserId = 1L;

    public static RequestContext get() {
        return CURRENT;
    }

    /** the host's setter: the user of the following requests */
    public static void setCurrentUser(long userId) {
        CURRENT.currUserId = userId;
    }

    public long getCurrUserId() {
        return currUserId;
    }
}
