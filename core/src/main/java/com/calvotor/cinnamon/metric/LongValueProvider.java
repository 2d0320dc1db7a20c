/*
 * Supplies the long that a providing long gauge reads on demand.
 */
package com.calvotor.cinnamon.metric;

public interface LongValueProvider {
    long currentValue();
}
