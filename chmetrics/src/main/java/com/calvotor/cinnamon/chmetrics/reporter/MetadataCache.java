/*
 * Memoizes a value computed from a metric name and metric, storing it in one fixed slot of the
 * metric's MetricMetadata cache, so each cache index keeps its own value per metric; metrics
 * without metadata get a fresh value on every call.
 */
package com.calvotor.cinnamon.chmetrics.reporter;

import com.codahale.metrics.Metric;
import com.calvotor.cinnamon.chmetrics.MetricMetadata;
import com.calvotor.cinnamon.chmetrics.MetricWithMetadata;

import java.util.function.BiFunction;

public class MetadataCache<T> {
    private final int index;
    private final BiFunction<String, Metric, T> createMetadata;

    public MetadataCache(int index, BiFunction<String, Metric, T> createMetadata) {
        this.index = index;
        this.createMetadata = createMetadata;
    }

    public T get(String metricName, Metric metric) {

        if(metric instanceof MetricWithMetadata) {
            MetricMetadata metadata = ((MetricWithMetadata) metric).getMetadata();
            Object metricMetadata = metadata.getCached(index);

            // Null means not yet computed, so a null result from createMetadata is recomputed on
            // every call, as is any value when index lies beyond the metadata's cache size.
            if(metricMetadata == null) {
                T meta = createMetadata.apply(metricName, metric);
                metadata.setCached(index, meta);

                return meta;
            } else {
                // The unchecked cast assumes no cache of another type was given the same index.
                return (T) metricMetadata;
            }
        }

        // Fall through case, if a non MetricWithMetadata is instrumented
        return createMetadata.apply(metricName, metric);
    }
}
