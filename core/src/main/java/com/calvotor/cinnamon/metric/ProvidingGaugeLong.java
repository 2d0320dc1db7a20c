package com.calvotor.cinnamon.metric;

/**
 * A gauge whose value is read from its LongValueProvider.
 */
public interface ProvidingGaugeLong {
    void destroy();

    ProvidingGaugeLong NONE = () -> {};
}
