package com.calvotor.cinnamon.metric;

/**
 * A gauge whose value is read from its DoubleValueProvider.
 */
public interface ProvidingGaugeDouble {
    void destroy();

    ProvidingGaugeDouble NONE = () -> {};
}
