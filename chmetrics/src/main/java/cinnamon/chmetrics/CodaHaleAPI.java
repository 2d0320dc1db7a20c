/*
 * Wraps a Coda Hale MetricRegistry so callers can fetch or create a named metric of a given kind.
 * Each metric is built with an identity, a descriptor and the reporter count. The constructor
 * reads the default histogram reservoir factory and the per-hint reservoir factories from
 * configuration once, then builds the histogram creator from them. Every create method goes
 * through getOrCreate, which reuses an existing metric of the matching kind, registers a new one
 * when the name is free, and throws when the name holds another kind. MetricCreator strategies
 * pair a constructor for a metadata-carrying metric with the type test used for reuse.
 */
package cinnamon.chmetrics;

import cinnamon.config.Configuration;
import cinnamon.datastructure.Pair;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricRegistry;
import com.calvotor.cinnamon.chmetrics.histogram.ExponentiallyDecayingReservoirFactory;
import com.calvotor.cinnamon.chmetrics.histogram.ReservoirFactory;
import com.calvotor.cinnamon.chmetrics.reporter.Namer;
import com.calvotor.cinnamon.logging.Logger;
import com.calvotor.cinnamon.logging.LoggingProvider;
import com.calvotor.cinnamon.meta.Descriptor;
import com.calvotor.cinnamon.meta.Identity;
import com.calvotor.cinnamon.metric.DoubleValueProvider;
import com.calvotor.cinnamon.metric.LongValueProvider;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigObject;
import com.typesafe.config.ConfigValue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CodaHaleAPI {

    private final MetricRegistry registry;
    private final Namer namer;
    /**
     * Handed as numReporters to every metric this class creates; it is fixed at construction.
     */
    private final int reportersSize;

    private final CodaHaleAPI.MetricCreator<Histogram> histogramCreator;
    /**
     * Keyed by hint name under cinnamon.chmetrics.hints; only hints that set histogram.reservoir
     * get an entry.
     */
    private final Map<String, ReservoirFactory> hintedReservoirFactories;
    public final ReservoirFactory reservoirFactory;

    public CodaHaleAPI(MetricRegistry registry, Config cfg, LoggingProvider logging, Namer namer, int reportersSize) {
        final Logger log = logging.get(getClass());
        final ClassLoader cl = this.getClass().getClassLoader();

        this.registry = registry;
        this.namer = namer;
        this.reportersSize = reportersSize;
        // Falls back to an ExponentiallyDecayingReservoirFactory when the configured factory
        // cannot be loaded.
        this.reservoirFactory = CodaHaleAPI.MetricCreator.reservoir(cfg, cl, log);
        this.hintedReservoirFactories = CodaHaleAPI.MetricCreator.hintedReservoirs(cfg, cl, log);
        // Must run after both factory fields are assigned, because the histogram creator captures
        // them.
        histogramCreator = CodaHaleAPI.MetricCreator.histogram(reservoirFactory, hintedReservoirFactories);
    }

    /**
     * The returned name is what callers pass as the name argument of the create methods, as
     * CodaHaleEvents does for its meters.
     */
    public String createName(Identity id, Descriptor desc) {
        return namer.name(id, desc);
    }

    Counter createCounter(String name, Identity id, Descriptor desc) {
        return getOrCreate(name, id, desc, CodaHaleAPI.MetricCreator.COUNTER);
    }

    SettableGaugeLong createGaugeLong(String name, Identity id, Descriptor desc) {
        return getOrCreate(name, id, desc, CodaHaleAPI.MetricCreator.GAUGE);
    }

    SettableGaugeDouble createGaugeDouble(String name, Identity id, Descriptor desc) {
        return getOrCreate(name, id, desc, CodaHaleAPI.MetricCreator.GAUGE_DOUBLE);
    }

    /**
     * The provider is used only when nothing is registered under the name; the reuse test accepts
     * any Gauge, so an existing gauge is returned as is.
     */
    Gauge<Long> createProvidingGaugeLong(String name, Identity id, Descriptor desc, LongValueProvider lvp) {
        return getOrCreate(name, id, desc, CodaHaleAPI.MetricCreator.providingGaugeLong(lvp));
    }

    Gauge<Double> createProvidingGaugeDouble(String name, Identity id, Descriptor desc, DoubleValueProvider dvp) {
        return getOrCreate(name, id, desc, CodaHaleAPI.MetricCreator.providingGaugeDouble(dvp));
    }

    Histogram createHistogram(String name, Identity id, Descriptor desc) {
        return getOrCreate(name, id, desc, histogramCreator);
    }

    Meter createMeter(String name, Identity id, Descriptor desc) {
        return getOrCreate(name, id, desc, CodaHaleAPI.MetricCreator.METER);
    }

    public MetricRegistry getRegistry() {
        return registry;
    }

    /**
     * With unregister false this call does nothing.
     */
    public void remove(String name, boolean unregister)
    {
        if (unregister)
            registry.remove(name);
    }

    /**
     * Resolves a name in three steps: return an existing metric that passes creator.isInstance; if
     * the name is free, register a new one; otherwise throw. Example: if "a" holds a Counter,
     * COUNTER returns it, while METER throws. When register fails because another thread
     * registered the name first, the lookup is retried and the winner is returned if it has the
     * right kind.
     */
    @SuppressWarnings("unchecked")
    public <T extends Metric> T getOrCreate(String name, Identity id, Descriptor desc, CodaHaleAPI.MetricCreator<T> creator) {
        Metric metric = registry.getMetrics().get(name);
        // Class.isInstance(null) is false, so a missing name falls through to the registration
        // branch.
        if (creator.isInstance(metric)) {
            return (T) metric;
        }
        if (metric == null) {
            try {
                return registry.register(name, creator.newMetric(id, desc, reportersSize));
            } catch (IllegalArgumentException e) {
                // Someone else registered the name in the meantime
                Metric existing = registry.getMetrics().get(name);
                if (creator.isInstance(existing)) {
                    return (T) existing;
                }
            }
        }
        // Reached when the name holds another kind of metric, or when another thread won the
        // registration race with a different kind.
        throw new IllegalArgumentException(name + " is already used for a different type of metric");
    }

    /**
     * Strategy used by getOrCreate: newMetric builds the metric to register, and isInstance
     * decides whether an already registered metric can be returned in its place.
     */
    public interface MetricCreator<T extends Metric>
    {
        T       newMetric(Identity id, Descriptor desc, int numReporters);
        boolean isInstance(Metric instance);

        /**
         * Interface fields are implicitly public static final, so each stateless creator is one
         * shared instance.
         */
        static CodaHaleAPI.MetricCreator<Counter> COUNTER =
            new CodaHaleAPI.MetricCreator<Counter>() {
                public Counter newMetric(Identity id, Descriptor desc, int numReporters) {
                    return new MetricsWithMetadata.CounterWithMetadata(id, desc, numReporters);
                }

                public boolean isInstance(Metric instance) {
                    return Counter.class.isInstance(instance);
                }
            };

        static CodaHaleAPI.MetricCreator<SettableGaugeLong> GAUGE =
            new CodaHaleAPI.MetricCreator<SettableGaugeLong>() {
                public SettableGaugeLong newMetric(Identity id, Descriptor desc, int numReporters) {
                    return new MetricsWithMetadata.SettableGaugeWithMetadata(id, desc, numReporters);
                }

                public boolean isInstance(Metric instance) {
                    return SettableGaugeLong.class.isInstance(instance);
                }
            };

        /**
         * Separate from GAUGE because the long and double settable gauge types are tested
         * separately when a metric is reused.
         */
        static CodaHaleAPI.MetricCreator<SettableGaugeDouble> GAUGE_DOUBLE =
            new CodaHaleAPI.MetricCreator<SettableGaugeDouble>() {
                public SettableGaugeDouble newMetric(Identity id, Descriptor desc, int numReporters) {
                    return new MetricsWithMetadata.SettableGaugeDoubleWithMetadata(id, desc, numReporters);
                }

                public boolean isInstance(Metric instance) {
                    return SettableGaugeDouble.class.isInstance(instance);
                }
            };

        static CodaHaleAPI.MetricCreator<Gauge<Long>> providingGaugeLong(LongValueProvider lvp) {
            return new CodaHaleAPI.MetricCreator<Gauge<Long>>() {
                public Gauge<Long> newMetric(Identity id, Descriptor desc, int numReporters) {
                    return new MetricsWithMetadata.ProvidingGaugeLongWithMetadata(id, desc, numReporters, lvp);
                }

                public boolean isInstance(Metric instance) {
                    return Gauge.class.isInstance(instance);
                }
            };
        }

        static CodaHaleAPI.MetricCreator<Gauge<Double>> providingGaugeDouble(DoubleValueProvider dvp) {
            return new CodaHaleAPI.MetricCreator<Gauge<Double>>() {
                public Gauge<Double> newMetric(Identity id, Descriptor desc, int numReporters) {
                    return new MetricsWithMetadata.ProvidingGaugeDoubleWithMetadata(id, desc, numReporters, dvp);
                }

                public boolean isInstance(Metric instance) {
                    return Gauge.class.isInstance(instance);
                }
            };
        }

        /**
         * The descriptor's hints are scanned in order and the first one with a configured factory
         * wins. Example: with hints [a, b] and only b configured, b's factory is used; with no
         * match, the default is used. Each histogram gets a fresh reservoir from create().
         */
        static CodaHaleAPI.MetricCreator<Histogram> histogram(ReservoirFactory defaultReservoirFactory, Map<String, ReservoirFactory> hintedReservoirFactories) {
            return new CodaHaleAPI.MetricCreator<Histogram>() {
                public Histogram newMetric(Identity id, Descriptor desc, int numReporters) {
                    ReservoirFactory reservoirFactory = defaultReservoirFactory;
                    for (String hint: desc.getHints()) {
                        if (hintedReservoirFactories.containsKey(hint)) {
                            reservoirFactory = hintedReservoirFactories.get(hint);
                            break;
                        }
                    }
                    return new MetricsWithMetadata.HistogramWithMetadata(id, desc, numReporters, reservoirFactory.create());
                }

                public boolean isInstance(Metric instance) {
                    return Histogram.class.isInstance(instance);
                }
            };
        }

        static CodaHaleAPI.MetricCreator<Meter> METER =
            new CodaHaleAPI.MetricCreator<Meter>() {
                public Meter newMetric(Identity id, Descriptor desc, int numReporters) {
                    return new MetricsWithMetadata.MeterWithMetadata(id, desc, numReporters);
                }

                public boolean isInstance(Metric instance) {
                    return Meter.class.isInstance(instance);
                }
            };

        /**
         * Asks Configuration for a ReservoirFactory under the reservoir setting of
         * cinnamon.chmetrics.histogram, passing the config at the resolved path as its Config
         * argument. An empty result logs a warning and uses the exponentially decaying default.
         */
        static ReservoirFactory reservoir(Config cfg, ClassLoader cl, Logger log) {
            return (ReservoirFactory) Configuration.createInstanceFromKey("ReservoirFactory", cfg, "cinnamon.chmetrics.histogram", "reservoir", "factory-class", cl, log,
                path -> Arrays.asList(Pair.of(Config.class, cfg.getConfig(path)))
            ).orElseGet(() -> {
                log.warn("Cannot load the specified ReservoirFactory. Using default reservoir instead.");
                return new ExponentiallyDecayingReservoirFactory();
            });
        }

        static Map<String, ReservoirFactory> hintedReservoirs(Config cfg, ClassLoader cl, Logger log) {
            Map<String, ReservoirFactory> entries = new HashMap<>();
            // Typesafe getConfig throws when cinnamon.chmetrics.hints is absent. Entries whose
            // value is not an object are skipped.
            for (Map.Entry<String, ConfigValue> entry: cfg.getConfig("cinnamon.chmetrics.hints").root().entrySet()) {
                if (entry.getValue() instanceof ConfigObject) {
                    Config hintConfig = ((ConfigObject) entry.getValue()).toConfig();
                    if (hintConfig.hasPath("histogram.reservoir")) {
                        // Settings missing from the hint fall back to the full configuration
                        Config hintedFromDefault = hintConfig.atPath("cinnamon.chmetrics").withFallback(cfg);
                        entries.put(entry.getKey(), reservoir(hintedFromDefault, cl, log));
                    }
                }
            }
            return entries;
        }
    }
}
