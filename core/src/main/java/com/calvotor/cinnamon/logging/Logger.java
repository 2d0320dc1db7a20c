/*
 * A message sink with three levels; Slf4jLoggingProvider forwards each level.
 */
package com.calvotor.cinnamon.logging;

public interface Logger {
    void info(String message);
    void warn(String message);
    void error(String message);
}
