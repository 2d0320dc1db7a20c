package cinnamon.config;

import com.typesafe.config.Config;

/**
 * A Config together with the full path it was read from.
 */
public final class ExtendedConfig {
    private final String path;
    private final Config config;

    public ExtendedConfig(String path, Config config) {
        this.path = path;
        this.config = config;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * The full path of a setting below this one.
     */
    public String subPath(String subPath) {
        return path + "." + subPath;
    }
}
