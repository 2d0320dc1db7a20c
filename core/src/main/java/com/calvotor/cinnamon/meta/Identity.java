/*
 * Identities form a chain through parent links. Builder fixes the category and key at creation and
 * adds an optional name and parent; destroyable starts as true. Each identity also holds a
 * concurrent map that is keyed by IdentityCache objects. This lets a single cache attach a
 * separate value to every identity, and no cache sees another cache's values.
 */
package com.calvotor.cinnamon.meta;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Where a metric or event belongs: a category, a key, an optional name and a parent identity, up
 * to the application identity at the root. Every identity is visible, not unique and has no tags
 * of its own.
 */
public final class Identity {

    private final String category;
    private final String key;
    private final String name;
    private final Identity parent;
    private final boolean destroyable;
    /**
     * Keyed by the cache object itself, since IdentityCache does not override equals.
     * ConcurrentHashMap lets threads set values at the same time, but it rejects nulls, so
     * set(identity, null) throws NullPointerException.
     */
    private final Map<IdentityCache<?>, Object> cached = new ConcurrentHashMap<>();

    private Identity(Builder builder) {
        this.category = builder.category;
        this.key = builder.key;
        this.name = builder.name;
        this.parent = builder.parent;
        this.destroyable = builder.destroyable;
    }

    public static Builder createFor(String category, String key) {
        return new Builder(category, key);
    }

    /**
     * A new cache, holding one value per identity for as long as the identity lives.
     */
    public static <T> IdentityCache<T> getNewCache() {
        return new IdentityCache<>();
    }

    public String getCategory() { return category; }
    /**
     * GlobalBackends builds the application identity with a null category, so hasCategory is false
     * for it.
     */
    public boolean hasCategory() { return category != null && !category.isEmpty(); }
    public String getKey() { return key; }
    public boolean hasKey() { return key != null && !key.isEmpty(); }
    public String getName() { return name; }
    public boolean hasName() { return name != null && !name.isEmpty(); }
    public Identity getParent() { return parent; }
    public boolean isDestroyable() { return destroyable; }
    public boolean isVisible() { return true; }
    public boolean isUnique() { return false; }
    public Map<String, String> getTags() { return Collections.emptyMap(); }

    public static final class Builder {
        private final String category;
        private final String key;
        private String name;
        private Identity parent;
        /**
         * New identities are destroyable unless setDestroyable(false) is called.
         */
        private boolean destroyable = true;

        private Builder(String category, String key) {
            this.category = category;
            this.key = key;
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withParent(Identity parent) {
            this.parent = parent;
            return this;
        }

        public Builder setDestroyable(boolean destroyable) {
            this.destroyable = destroyable;
            return this;
        }

        public Identity build() {
            return new Identity(this);
        }
    }

    public static final class IdentityCache<T> {
        /**
         * Private, so caches come only from Identity.getNewCache.
         */
        private IdentityCache() {}

        @SuppressWarnings("unchecked")
        public T get(Identity identity) {
            // Returns null when nothing has been set for this identity; the cast holds because
            // only set, with the same T, stores under this key.
            return (T) identity.cached.get(this);
        }

        public void set(Identity identity, T value) {
            identity.cached.put(this, value);
        }
    }
}
