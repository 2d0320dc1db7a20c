/*
 * Resolves an Identity to the MetricFactory that builds its metrics.
 */
package com.calvotor.cinnamon.metric;

import com.calvotor.cinnamon.meta.Identity;

public interface MetricBackend {
    MetricFactory metricsFor(Identity identity);
}
