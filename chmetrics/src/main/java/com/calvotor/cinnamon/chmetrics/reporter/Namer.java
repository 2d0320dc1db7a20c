package com.calvotor.cinnamon.chmetrics.reporter;

import com.calvotor.cinnamon.meta.Descriptor;
import com.calvotor.cinnamon.meta.Identity;

/**
 * Builds names from an Identity and a Descriptor. DefaultNamer joins formatter-encoded parts and
 * caches them per Identity.
 */
public interface Namer {
    /**
     * Generates a metric name with the short readable hierarchy.
     */
    String name(Identity identity, Descriptor descriptor);

    /**
     * Generates a metric name starting with the category (or group name) followed by the key.
     */
    String simpleName(Identity identity, Descriptor descriptor);

    /**
     * Generates a metric name with a unique full hierarchy followed by a short readable hierarchy.
     */
    String uniqueName(Identity identity, Descriptor descriptor);
}
