package cinnamon.config;

import cinnamon.datastructure.Pair;

import com.calvotor.cinnamon.logging.Logger;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigUtil;
import com.typesafe.config.ConfigValue;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.IntFunction;

/**
 * Reads settings, and builds the classes that settings name.
 */
public final class Configuration {

    private Configuration() {}

    /**
     * Builds the class named at `parentPath.key.classKey`. The args function gets the path
     * `parentPath.key` and offers (type, value) pairs; the public constructor with the most
     * parameters whose types are all offered is used. An absent class setting gives an empty
     * result, and so does a class that can't be loaded or built, after an error is logged.
     */
    public static Optional<Object> createInstanceFromKey(String what, Config cfg, String parentPath, String key, String classKey,
                                                         ClassLoader cl, Logger log, Function<String, List<Pair<Class<?>, Object>>> args) {
        String path = parentPath + "." + key;
        if (!cfg.hasPath(path + "." + classKey)) {
            return Optional.empty();
        }
        String className = cfg.getString(path + "." + classKey);
        try {
            List<Pair<Class<?>, Object>> offered = args.apply(path);
            Constructor<?>[] constructors = Class.forName(className, true, cl).getConstructors();
            Arrays.sort(constructors, Comparator.comparingInt((Constructor<?> c) -> c.getParameterCount()).reversed());
            for (Constructor<?> constructor : constructors) {
                Object[] values = valuesFor(constructor.getParameterTypes(), offered);
                if (values != null) {
                    return Optional.of(constructor.newInstance(values));
                }
            }
            log.error(String.format("%s %s has no public constructor that takes what is offered.", what, className));
        } catch (Exception | LinkageError e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            log.error(String.format("Cannot create %s %s: %s", what, className, cause));
        }
        return Optional.empty();
    }

    /**
     * Builds one instance for each entry under `parentPath.key`, as createInstanceFromKey does.
     */
    public static <T> List<T> createInstancesFromKey(String what, Config cfg, String parentPath, String key, String classKey,
                                                     ClassLoader cl, Logger log, Function<String, List<Pair<Class<?>, Object>>> args) {
        return createInstancesFromKeyWithIndex(what, cfg, parentPath, key, classKey, cl, log, index -> args);
    }

    /**
     * Like createInstancesFromKey, and the args function is first given the index that the next
     * instance gets in the result.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> createInstancesFromKeyWithIndex(String what, Config cfg, String parentPath, String key, String classKey,
                                                              ClassLoader cl, Logger log, IntFunction<Function<String, List<Pair<Class<?>, Object>>>> args) {
        List<T> instances = new ArrayList<>();
        String path = parentPath + "." + key;
        if (cfg.hasPath(path)) {
            for (String entry : cfg.getConfig(path).root().keySet()) {
                createInstanceFromKey(what, cfg, path, ConfigUtil.joinPath(entry), classKey, cl, log, args.apply(instances.size()))
                    .ifPresent(instance -> instances.add((T) instance));
            }
        }
        return instances;
    }

    private static Object[] valuesFor(Class<?>[] types, List<Pair<Class<?>, Object>> offered) {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            for (Pair<Class<?>, Object> pair : offered) {
                if (types[i].isAssignableFrom(pair.first)) {
                    values[i] = pair.second;
                }
            }
            if (values[i] == null) return null;
        }
        return values;
    }

    /**
     * In milliseconds.
     */
    public static long getDuration(Config cfg, String path) {
        return cfg.getDuration(path, TimeUnit.MILLISECONDS);
    }

    public static int getInt(Config cfg, String path) {
        return cfg.getInt(path);
    }

    public static boolean getBoolean(Config cfg, String path) {
        return cfg.getBoolean(path);
    }

    public static String getString(Config cfg, String path) {
        return cfg.getString(path);
    }

    public static List<String> getStringList(Config cfg, String path) {
        return cfg.getStringList(path);
    }

    /**
     * The list without repeated entries, in its order.
     */
    public static List<String> getStringListDistinct(Config cfg, String path) {
        return new ArrayList<>(new LinkedHashSet<>(cfg.getStringList(path)));
    }

    /**
     * The entries of an object of strings, such as tags { a = b }.
     */
    public static Map<String, String> getStringMap(Config cfg, String path) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, ConfigValue> entry : cfg.getConfig(path).root().entrySet()) {
            map.put(entry.getKey(), String.valueOf(entry.getValue().unwrapped()));
        }
        return map;
    }

    public static Config getConfig(Config cfg, String path) {
        return cfg.getConfig(path);
    }

    public static ExtendedConfig getExtendedRootConfig(Config cfg, String path) {
        return new ExtendedConfig(path, cfg.getConfig(path));
    }

    public static ExtendedConfig getExtendedConfig(ExtendedConfig cfg, String path) {
        return new ExtendedConfig(cfg.subPath(path), cfg.getConfig().getConfig(path));
    }
}
