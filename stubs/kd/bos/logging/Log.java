/* Stand-in for the host platform (kd.bos): written from the product's calls, not the real platform. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/** A logger over java.util.logging; "{}" placeholders take the arguments in turn. */
public class Log {
    private final Logger logger;

    Log(String name) {
        logger = Logger.getLogger(name);
    }

    public void info(String msg, Object... args) {
        logger.info(format(msg, args));
    }

    public void error(String msg) {
        logger.severe(msg);
    }

    public void error(String msg, Throwable e) {
        logger.log(Level.SEVERE, msg, e);
    }

    private static String format(String msg, Object... args) {
        StringBuilder sb = new StringBuilder(msg);
        for (Object arg : args) {
            int at = sb.indexOf("{}");
            if (at < 0) {
                break;
            }
            sb.replace(at, at + 2, String.valueOf(arg));
        }
        return sb.toString();
    }
}
