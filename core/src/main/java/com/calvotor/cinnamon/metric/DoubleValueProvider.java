/*
 * Supplies a double on demand through currentValue.
 */
package com.calvotor.cinnamon.metric;

public interface DoubleValueProvider {
    double currentValue();
}
