/*
 * Supplies the Dropwizard MetricFilter that decides which metrics pass.
 */
package com.calvotor.cinnamon.chmetrics.reporter;

import com.codahale.metrics.MetricFilter;

public interface Filter {
    MetricFilter getMetricFilter();
}
