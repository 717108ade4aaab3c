/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> cls) {
        return new Log(cls.getName());
    }
}
