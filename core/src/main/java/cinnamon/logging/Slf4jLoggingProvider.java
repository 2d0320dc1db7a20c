/*
 * Adapts SLF4J to the Logger interface: get looks up the SLF4J logger for the owner class once and
 * returns a Logger whose three methods forward each message at the matching level.
 */
package cinnamon.logging;

import com.calvotor.cinnamon.logging.Logger;
import com.calvotor.cinnamon.logging.LoggingProvider;

import org.slf4j.LoggerFactory;

/**
 * Logs through SLF4J, to a logger named for the owner class.
 */
public final class Slf4jLoggingProvider implements LoggingProvider {
    public Logger get(Class<?> owner) {
        final org.slf4j.Logger logger = LoggerFactory.getLogger(owner);
        return new Logger() {
            public void info(String message) { logger.info(message); }
            public void warn(String message) { logger.warn(message); }
            public void error(String message) { logger.error(message); }
        };
    }
}
