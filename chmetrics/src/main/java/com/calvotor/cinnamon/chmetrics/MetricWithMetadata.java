package com.calvotor.cinnamon.chmetrics;

import com.codahale.metrics.Metric;

/**
 * MetricWithMetadata interface exposing metadata, so clients which are not
 * instrumentation specific can pick up the metadata - example: Metrics Reporters
 */
public interface MetricWithMetadata extends Metric {
    /**
     * Retrieve the stored metadata for this metrics
     */
    MetricMetadata getMetadata();
}
