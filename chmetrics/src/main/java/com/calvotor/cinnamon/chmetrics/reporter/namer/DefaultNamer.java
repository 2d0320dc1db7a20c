/*
 * Turns an identity hierarchy plus a descriptor into metric names, leaving per-part encoding and
 * joining to the injected Formatter. An identity's parts are gathered by walking up its parents,
 * and both the part lists and the joined identifiers are memoized in a per-identity Cache, so
 * naming the same identity again reuses earlier work. The readable identifier draws on non-unique
 * identities, the unique identifier on unique ones, and metric assembles the final name around
 * them.
 */
package com.calvotor.cinnamon.chmetrics.reporter.namer;

import com.calvotor.cinnamon.chmetrics.reporter.Formatter;
import com.calvotor.cinnamon.chmetrics.reporter.Namer;
import com.calvotor.cinnamon.meta.Descriptor;
import com.calvotor.cinnamon.meta.Identity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DefaultNamer implements Namer {

    /**
     * Memo for one identity: the two joined identifiers, plus four part lists indexed by
     * elements() as self-unique 0, parent-unique 1, self-readable 2, parent-readable 3.
     */
    private static final class Cache {
        private String identifier = null;
        private String uniqueIdentifier = null;
        private List<String>[] elements = new List[4];
    }

    private final Formatter formatter;
    private final Identity.IdentityCache<Cache> _cache = Identity.getNewCache();
    /**
     * Creates and stores an empty Cache on first use, so later calls for the same identity get the
     * same instance.
     */
    private Cache getCache(Identity identity) {
        Cache cache = _cache.get(identity);

        if(cache == null) {
            cache = new Cache();
            _cache.set(identity, cache);
        }

        return cache;
    }

    public DefaultNamer(Formatter formatter) {
        this.formatter = formatter;
    }

    /**
     * Generates a metric name with the short readable hierarchy.
     */
    @Override
    public String name(Identity identity, Descriptor descriptor) {
        return this.metric("", descriptor, this.identifier(identity));
    }

    /**
     * Generates a metric name starting with the category (or group name) followed by the key.
     */
    @Override
    public String simpleName(Identity identity, Descriptor descriptor) {
        List<String> elements = new ArrayList<>(2);
        // Category takes precedence over the descriptor's group name; join drops either part when
        // it is null or empty.
        elements.add(identity.hasCategory() ? identity.getCategory() : descriptor.getGroupName());
        elements.add(descriptor.getKey());
        return formatter.join(elements);
    }

    /**
     * Generates a metric name with a unique full hierarchy followed by a short readable hierarchy.
     */
    @Override
    public String uniqueName(Identity identity, Descriptor descriptor) {
        return this.metric(this.uniqueIdentifier(identity), descriptor, this.identifier(identity));
    }

    /**
     * Returns the Identifier for an `Identity`
     */
    private String identifier(Identity identity) {

        Cache cache = getCache(identity);
        String id = cache.identifier;

        // Null marks not yet computed; an empty identifier is stored and reused like any other.
        if(id == null) {
            id = createIdentifier(identity, false);
            cache.identifier = id;
        }

        return id;
    }

    /**
     * Returns the Unique Identifier for an `Identity`
     */
    private String uniqueIdentifier(Identity identity) {

        Cache cache = getCache(identity);
        String id = cache.uniqueIdentifier;

        if(id == null) {
            id = createIdentifier(identity, true);
            cache.uniqueIdentifier = id;
        }

        return id;

    }

    private String createIdentifier(Identity identity, boolean unique) {
        // self is true so the requested identity contributes its own parts even when not visible,
        // as long as its uniqueness matches.
        return formatter.join(elements(identity, true, unique));
    }

    private List<String> elements(Identity identity, boolean self, boolean unique) {
        if (identity == null) return new ArrayList<>();

        // Example: self and unique gives 0, a parent lookup for the readable name gives 1 + 2 = 3.
        int index = (self ? 0 : 1) + (unique ? 0 : 2);

        Cache cache = getCache(identity);
        List<String> elements = cache.elements[index];

        if(elements == null)  {
            // The parent is asked with self false, so ancestors contribute only when visible; a
            // null parent ends the recursion with an empty list.
            elements = elements(identity.getParent(), false, unique);

            // only visible (or the requested) identities matching the uniqueness contribute parts
            if ((self || identity.isVisible()) && unique == identity.isUnique()) {
                if (identity.hasCategory())
                    elements.add(formatter.encode(identity.getCategory()));

                if (identity.hasName())
                    elements.add(formatter.encode(identity.getName()));

                // Each tag adds its key and then its value as two separate parts.
                for(Map.Entry<String, String> entry : identity.getTags().entrySet()) {
                    elements.add(formatter.encode(entry.getKey()));
                    elements.add(formatter.encode(entry.getValue()));
                }
            }

            // Without the copy below, a child's appends would leak into this cached parent list.
            cache.elements[index] = elements;
        }

        // since `elements` is shared across invocations we must return a copy
        return new ArrayList<String>(elements);
    }

    /**
     * Assembles parts in the order prefix, group name, identifier, descriptor tag key/value pairs,
     * key; prefix and identifier are already joined and are not encoded again. Example: identifier
     * "system.alpha.worker", group "actor", key "processed" and no tags yield
     * "actor.system.alpha.worker.processed".
     */
    private String metric(String prefix, Descriptor descriptor, String identifier) {
        List<String> elements = new ArrayList<String>(4);

        // name() passes an empty prefix and a unique identifier can be empty; both are left out
        // rather than added as blank parts.
        if (!prefix.isEmpty())
            elements.add(prefix);

        if (descriptor.hasGroupName())
            elements.add(formatter.encode(descriptor.getGroupName()));
        if (!identifier.isEmpty())
            elements.add(identifier);
        for(Map.Entry<String, String> entry : descriptor.getTags().entrySet()) {
            elements.add(formatter.encode(entry.getKey()));
            elements.add(formatter.encode(entry.getValue()));
        }
        if (descriptor.hasKey())
            elements.add(formatter.encode(descriptor.getKey()));
        return formatter.join(elements);
    }
}
