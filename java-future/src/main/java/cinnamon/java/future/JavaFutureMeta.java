/*
 * Reads the identity and metric descriptor settings found under "cinnamon.java.future.meta" in the
 * config. One instance is built per instrumentation. Its identity method makes a per-name
 * identity, and the nested descriptor class builds the six metric descriptors that
 * JavaFutureInstruments uses to create its rate and recorder metrics.
 */
package cinnamon.java.future;

import cinnamon.config.Configuration;
import cinnamon.config.ExtendedConfig;
import com.typesafe.config.Config;

import com.calvotor.cinnamon.meta.Descriptor;
import com.calvotor.cinnamon.meta.Identity;

public final class JavaFutureMeta {

    public final String javaFutureCategory;
    public final String javaFutureKey;

    public final JavaFutureDescriptor descriptor;

    public JavaFutureMeta(Config config) {
        ExtendedConfig extendedRootConfig = Configuration.getExtendedRootConfig(config, "cinnamon.java.future.meta");
        // The category and key under "identity" are shared by every future name; only the name and
        // parent differ between identities.
        Config identityConfig = Configuration.getConfig(extendedRootConfig.getConfig(), "identity");

        javaFutureCategory = Configuration.getString(identityConfig, "future.category");
        javaFutureKey = Configuration.getString(identityConfig, "future.key");

        descriptor = new JavaFutureDescriptor(extendedRootConfig);
    }

    /**
     * Builds an identity with the configured category and key plus the given name and parent, and
     * marks it as not destroyable.
     */
    public Identity identity(String name, Identity parent) {
        return Identity.createFor(javaFutureCategory, javaFutureKey)
                .withName(name)
                .withParent(parent)
                .setDestroyable(false)
                .build();
    }


    public static class JavaFutureDescriptor {
        public final Descriptor createdFutures;
        public final Descriptor completingTime;
        public final Descriptor scheduledFutures;
        public final Descriptor schedulingTime;
        public final Descriptor processedFutures;
        public final Descriptor processingTime;

        public JavaFutureDescriptor(ExtendedConfig config) {
            // All six metrics are read from sub-paths of the "descriptor" subtree of the extended
            // root config.
            ExtendedConfig extendedConfig = Configuration.getExtendedConfig(config, "descriptor");
            createdFutures = descriptorFromConfig(extendedConfig, "future.created-futures");
            completingTime = descriptorFromConfig(extendedConfig, "future.completing-time");
            scheduledFutures = descriptorFromConfig(extendedConfig, "future.scheduled-futures");
            schedulingTime = descriptorFromConfig(extendedConfig, "future.scheduling-time");
            processedFutures = descriptorFromConfig(extendedConfig, "future.processed-futures");
            processingTime = descriptorFromConfig(extendedConfig, "future.processing-time");
        }

        /**
         * Each descriptor sub-config is read for key, name, group-name, categories, unit-type,
         * unit suffixes, tags, hints and enabled. withConfigPath stores the full path, for example
         * the "descriptor" subtree plus "future.created-futures". unit-type is parsed with
         * Descriptor.UnitType.fromString.
         */
        private static Descriptor descriptorFromConfig(ExtendedConfig config, String path) {
            Config descriptorConfig = Configuration.getConfig(config.getConfig(), path);
            return new Descriptor.Builder()
                    .withConfigPath(config.subPath(path))
                    .withKey(Configuration.getString(descriptorConfig, "key"))
                    .withName(Configuration.getString(descriptorConfig, "name"))
                    .withGroupName(Configuration.getString(descriptorConfig, "group-name"))
                    .withCategories(Configuration.getStringList(descriptorConfig, "categories"))
                    .withUnitType(Descriptor.UnitType.fromString(Configuration.getString(descriptorConfig, "unit-type")))
                    .withUnitSuffix(Configuration.getString(descriptorConfig, "unit-suffix"))
                    .withUnitPluralSuffix(Configuration.getString(descriptorConfig, "unit-plural-suffix"))
                    .withTags(Configuration.getStringMap(descriptorConfig, "tags"))
                    .withHints(Configuration.getStringListDistinct(descriptorConfig, "hints"))
                    .setEnabled(Configuration.getBoolean(descriptorConfig, "enabled"))
                    .build();
        }
    }

}
