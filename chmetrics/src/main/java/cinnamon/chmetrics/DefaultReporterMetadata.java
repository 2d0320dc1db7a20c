/*
 * Derives reporter-facing names, tags and descriptors from the MetricMetadata carried by metrics
 * that implement MetricWithMetadata. Any other metric gets the caller's default name, an empty tag
 * map or a null descriptor. Names come from the Namer, given the metadata's identity and
 * descriptor, and createCache builds a MetadataCache with this reporter's index.
 */
package cinnamon.chmetrics;

import com.codahale.metrics.Metric;
import com.calvotor.cinnamon.chmetrics.MetricMetadata;
import com.calvotor.cinnamon.chmetrics.MetricWithMetadata;
import com.calvotor.cinnamon.chmetrics.reporter.MetadataCache;
import com.calvotor.cinnamon.chmetrics.reporter.Namer;
import com.calvotor.cinnamon.chmetrics.reporter.ReporterMetadata;
import com.calvotor.cinnamon.meta.Descriptor;
import com.calvotor.cinnamon.meta.Identity;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiFunction;

public class DefaultReporterMetadata implements ReporterMetadata {
    /**
     * Passed unchanged to every MetadataCache this instance creates.
     */
    private final int index;
    private final Namer namer;

    public DefaultReporterMetadata(int index, Namer namer) {
        this.index = index;
        this.namer = namer;
    }
    @Override
    public boolean isAttachedTo(Metric metric) {
        return metric instanceof MetricWithMetadata;
    }

    @Override
    public String getSimpleName(Metric metric, String defaultName) {
        if (metric instanceof MetricWithMetadata) {
            MetricMetadata metadata = ((MetricWithMetadata) metric).getMetadata();
            return namer.simpleName(metadata.getIdentity(), metadata.getDescriptor());
        } else {
            return defaultName;
        }
    }

    @Override
    public String getUniqueName(Metric metric, String defaultName) {
        if (metric instanceof MetricWithMetadata) {
            MetricMetadata metadata = ((MetricWithMetadata) metric).getMetadata();
            return namer.uniqueName(metadata.getIdentity(), metadata.getDescriptor());
        } else {
            return defaultName;
        }
    }

    @Override
    public Map<String, String> getTags(Metric metric, boolean includeUnique) {
        // TreeMap keeps tags sorted by key; a metric without metadata gets back this empty map.
        TreeMap<String, String> result = new TreeMap<String, String>();
        if (metric instanceof MetricWithMetadata) {
            MetricMetadata metadata = ((MetricWithMetadata) metric).getMetadata();

            Identity identity = metadata.getIdentity();
            // The metric's own identity counts regardless of visibility, while parents count only
            // when visible. Unique identities are skipped at every level unless includeUnique is
            // set.
            boolean topLevel = true;
            while (identity != null) {
                // Example with includeUnique false: a non-unique top-level identity with key actor
                // and name a adds actor=a, but a visible unique parent is skipped entirely.
                if ((topLevel || identity.isVisible()) && (includeUnique || !identity.isUnique())) {
                    if (identity.hasKey() && identity.hasName()) {
                        result.put(identity.getKey(), identity.getName());
                    }
                    for (Map.Entry<String, String> e : identity.getTags().entrySet()) {
                        result.put(e.getKey(), e.getValue());
                    }
                }
                // Walking toward the root means a parent's tags overwrite a child's on equal keys,
                // since put replaces earlier entries.
                identity = identity.getParent();
                topLevel = false;
            }

            // Descriptor tags are added last, so they win over any identity tag with the same key.
            for (Map.Entry<String, String> e : metadata.getDescriptor().getTags().entrySet()) {
                result.put(e.getKey(), e.getValue());
            }
        }

        return result;
    }

    @Override
    public <T> MetadataCache<T> createCache(BiFunction<String, Metric, T> convert) {
        return new MetadataCache<T>(index, convert);
    }

    @Override
    public Descriptor getDescriptor(Metric metric) {
        if (metric instanceof MetricWithMetadata) {
            return ((MetricWithMetadata)metric).getMetadata().getDescriptor();
        } else {
            return null;
        }
    }
}
