package com.calvotor.cinnamon.backend;

import cinnamon.config.Configuration;
import cinnamon.datastructure.Pair;
import cinnamon.logging.Slf4jLoggingProvider;

import com.calvotor.cinnamon.logging.LoggingProvider;
import com.calvotor.cinnamon.meta.CinnamonMeta;
import com.calvotor.cinnamon.meta.Identity;
import com.typesafe.config.Config;

import java.util.Arrays;
import java.util.List;

/**
 * The start of the program: builds, starts and publishes the backends that the configuration
 * names under cinnamon.backends.
 */
public final class GlobalBackends {

    public static final String APPLICATION_SETTING = "cinnamon.application";

    private static volatile Backends backends = null;

    private GlobalBackends() {}

    /**
     * The started backends, or null before the start.
     */
    public static Backends get() {
        return backends;
    }

    /**
     * Creates each backend class named at cinnamon.backends.<entry>.backend-class with the
     * application identity named by cinnamon.application, starts it and publishes the result.
     */
    public static synchronized Backends start(Config config) {
        LoggingProvider logging = new Slf4jLoggingProvider();
        Identity application = Identity.createFor(null, "application")
            .withName(config.getString(APPLICATION_SETTING))
            .build();
        CinnamonMeta cinnamonMeta = new CinnamonMeta(application);
        List<Backend> created = Configuration.createInstancesFromKey("Backend", config, "cinnamon", "backends", "backend-class",
            GlobalBackends.class.getClassLoader(), logging.get(GlobalBackends.class), path -> Arrays.asList(
                Pair.of(CinnamonMeta.class, cinnamonMeta),
                Pair.of(Config.class, config),
                Pair.of(LoggingProvider.class, logging)));
        for (Backend backend : created) {
            backend.start();
        }
        backends = new Backends(cinnamonMeta, created);
        return backends;
    }

    /**
     * Shuts every started backend down; get() is null again.
     */
    public static synchronized void stop() {
        Backends started = backends;
        backends = null;
        if (started != null) {
            started.shutdown();
        }
    }
}
