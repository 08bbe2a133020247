/*
 * Wraps a log4j logger named after the class that calls getLogger. debug.format builds the message
 * with String.format before passing it on.
 */
package resto.utils.log4j;

import org.apache.log4j.Logger;

public class RestoLogger {
    private final Logger logger;
    public final Debug debug = new Debug();

    private RestoLogger(Logger logger) {
        this.logger = logger;
    }

    public static RestoLogger getLogger() {
        // getCallerClass throws unless the walker retains class references.
        return new RestoLogger(Logger.getLogger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass()));
    }

    public void info(String message) {
        logger.info(message);
    }

    public class Debug {
        public void format(String format, Object... args) {
            // The string is formatted before log4j checks whether debug is enabled.
            logger.debug(String.format(format, args));
        }
    }
}
