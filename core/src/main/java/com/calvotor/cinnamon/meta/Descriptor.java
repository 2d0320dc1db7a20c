/*
 * Describes what is measured and is built only through Builder, whose values the private
 * constructor copies field by field. Builder starts with empty categories, tags and hints, no
 * unit, and enabled set to true. withHints copies its input into an insertion-ordered set, which
 * drops duplicates. hasKey and hasGroupName count null and empty strings alike as absent.
 */
package com.calvotor.cinnamon.meta;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * What is measured: the key and group that name a metric or event, its unit, tags and hints.
 */
public final class Descriptor {

    public enum UnitType {
        COUNT, NANOSECONDS;

        /**
         * Case-insensitive, for example "nanoseconds". An unknown unit throws.
         */
        public static UnitType fromString(String unit) {
            // Upper-cases with the root locale, so the default locale cannot change the letters; a
            // null unit throws NullPointerException, and any name other than COUNT or NANOSECONDS
            // makes valueOf throw IllegalArgumentException.
            return valueOf(unit.toUpperCase(Locale.ROOT));
        }
    }

    private final String configPath;
    private final String key;
    private final String name;
    private final String groupName;
    private final List<String> categories;
    private final UnitType unitType;
    private final String unitSuffix;
    private final String unitPluralSuffix;
    private final Map<String, String> tags;
    private final Set<String> hints;
    private final boolean enabled;

    private Descriptor(Builder builder) {
        this.configPath = builder.configPath;
        this.key = builder.key;
        this.name = builder.name;
        this.groupName = builder.groupName;
        this.categories = builder.categories;
        this.unitType = builder.unitType;
        this.unitSuffix = builder.unitSuffix;
        this.unitPluralSuffix = builder.unitPluralSuffix;
        this.tags = builder.tags;
        this.hints = builder.hints;
        this.enabled = builder.enabled;
    }

    public String getKey() { return key; }
    public boolean hasKey() { return key != null && !key.isEmpty(); }
    public String getGroupName() { return groupName; }
    public boolean hasGroupName() { return groupName != null && !groupName.isEmpty(); }
    public Map<String, String> getTags() { return tags; }

    /**
     * In the order they were given, without duplicates.
     */
    public Set<String> getHints() { return hints; }

    public static final class Builder {
        private String configPath;
        private String key;
        private String name;
        private String groupName;
        /**
         * These defaults are empty immutable collections, so a descriptor built without the
         * matching setters gets empty collections, not null ones.
         */
        private List<String> categories = Collections.emptyList();
        private UnitType unitType;
        private String unitSuffix;
        private String unitPluralSuffix;
        private Map<String, String> tags = Collections.emptyMap();
        private Set<String> hints = Collections.emptySet();
        private boolean enabled = true;

        public Builder withConfigPath(String configPath) { this.configPath = configPath; return this; }
        public Builder withKey(String key) { this.key = key; return this; }
        public Builder withName(String name) { this.name = name; return this; }
        public Builder withGroupName(String groupName) { this.groupName = groupName; return this; }
        /**
         * Stores the caller's list itself, so the caller's later changes show through the
         * descriptor; withTags does the same with its map.
         */
        public Builder withCategories(List<String> categories) { this.categories = categories; return this; }
        public Builder withUnitType(UnitType unitType) { this.unitType = unitType; return this; }
        public Builder withUnitSuffix(String unitSuffix) { this.unitSuffix = unitSuffix; return this; }
        public Builder withUnitPluralSuffix(String unitPluralSuffix) { this.unitPluralSuffix = unitPluralSuffix; return this; }
        public Builder withTags(Map<String, String> tags) { this.tags = tags; return this; }
        /**
         * Given [a, b, a], the hints become {a, b} in that order, and later changes to the input
         * do not reach the builder.
         */
        public Builder withHints(Collection<String> hints) { this.hints = new LinkedHashSet<>(hints); return this; }
        public Builder setEnabled(boolean enabled) { this.enabled = enabled; return this; }

        /**
         * Can be called more than once; each call makes a new descriptor from the current fields,
         * but those descriptors share the same collection objects.
         */
        public Descriptor build() {
            return new Descriptor(this);
        }
    }
}
