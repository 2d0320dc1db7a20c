package com.calvotor.cinnamon.chmetrics.reporter;

import com.codahale.metrics.Metric;
import com.calvotor.cinnamon.meta.Descriptor;

import java.util.Map;
import java.util.function.BiFunction;

/**
 * ReporterMetadata provides metadata for a given Metric (e.g. a Counter)
 * It creates a cache object to ensure that metadata is created per Reporter
 */
public interface ReporterMetadata {

    /**
     * Check if a specific Metric is attached to the cinnamon hierarchy. This means
     * it has Identity and Descriptor metadata cached
     */
    boolean isAttachedTo(Metric metric);

    /**
     * Return the simple name of a metric
     */
    String getSimpleName(Metric metric, String metricName);

    /**
     * Return the unique name of a metric. If nothing is found, return metricName
     */
    String getUniqueName(Metric metric,  String metricName);

    /**
     * Generates a set of Tags
     * @param includeUnique when this flag is true, the tags of unique identities are included too
     */
    Map<String, String> getTags(Metric metric, boolean includeUnique);

    <T> MetadataCache<T> createCache(BiFunction<String, Metric, T> f);

    /**
     * Return the descriptor associated with the metric, if there is no descriptor, it will
     * be created on the fly
     */
    Descriptor getDescriptor(Metric metric);
}
