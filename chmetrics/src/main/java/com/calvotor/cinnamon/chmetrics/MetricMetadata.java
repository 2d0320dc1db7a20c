package com.calvotor.cinnamon.chmetrics;

import com.calvotor.cinnamon.meta.Descriptor;
import com.calvotor.cinnamon.meta.Identity;

/**
 * MetricMetadata describes the metadata of an application specific Metric
 * and holds an indexed cache, e.g. for names derived from it.
 */
public final class MetricMetadata {

    private Identity identity;
    private Descriptor descriptor;
    private Object[] cache;

    public MetricMetadata(Identity identity, Descriptor descriptor, int cacheSize) {
        this.identity = identity;
        this.descriptor = descriptor;
        this.cache = new Object[cacheSize];
    }

    public Identity getIdentity() {
        return identity;
    }

    public Descriptor getDescriptor() {
        return descriptor;
    }
    /**
     * Indexes at or beyond the cache size read as null instead of throwing. A negative index still
     * throws.
     */
    public Object getCached(int index) {
        if (index < this.cache.length) return this.cache[index];
        return null;
    }

    /**
     * Writes beyond the cache size are dropped, so a MetadataCache using such an index recomputes
     * its value on every call.
     */
    public void setCached(int index, Object data) {
        if (index < this.cache.length) this.cache[index] = data;
    }
}
