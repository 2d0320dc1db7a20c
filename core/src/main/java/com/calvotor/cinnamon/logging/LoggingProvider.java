/*
 * Hands out a Logger for a given owner class.
 */
package com.calvotor.cinnamon.logging;

public interface LoggingProvider {
    Logger get(Class<?> owner);
}
