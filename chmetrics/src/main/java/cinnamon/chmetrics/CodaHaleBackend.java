/*
 * Assembles the metrics backend. It creates a registry and publishes it in SharedMetricRegistries
 * under the configured name, then loads the formatter, namer, reporters and registrants from
 * configuration. Construction order matters: the formatter feeds the namer, the namer feeds the
 * reporters and registrants, and the reporter count feeds the registrants and CodaHaleAPI. start()
 * registers each registrant's metric sets and then starts the reporters, once only. shutdown()
 * stops reporters, then registrants. The event and metric backends it hands out share one
 * CodaHaleAPI.
 */
package cinnamon.chmetrics;

import cinnamon.config.Configuration;
import cinnamon.datastructure.Pair;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.MetricSet;
import com.codahale.metrics.SharedMetricRegistries;
import com.calvotor.cinnamon.backend.Backend;
import com.calvotor.cinnamon.chmetrics.registrant.Registrant;
import com.calvotor.cinnamon.chmetrics.registrant.RegistrantContext;
import com.calvotor.cinnamon.chmetrics.reporter.Filter;
import com.calvotor.cinnamon.chmetrics.reporter.Formatter;
import com.calvotor.cinnamon.chmetrics.reporter.Namer;
import com.calvotor.cinnamon.chmetrics.reporter.Reporter;
import com.calvotor.cinnamon.chmetrics.reporter.ReporterContext;
import com.calvotor.cinnamon.chmetrics.reporter.filter.DefaultFilter;
import com.calvotor.cinnamon.chmetrics.reporter.formatter.DefaultFormatter;
import com.calvotor.cinnamon.chmetrics.reporter.namer.DefaultNamer;
import com.calvotor.cinnamon.event.EventBackend;
import com.calvotor.cinnamon.logging.Logger;
import com.calvotor.cinnamon.logging.LoggingProvider;
import com.calvotor.cinnamon.meta.CinnamonMeta;
import com.calvotor.cinnamon.metric.MetricBackend;
import com.typesafe.config.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class CodaHaleBackend extends Backend {

    public static final String CHMETRICS_KEY = "cinnamon.chmetrics";
    public static final String DEFAULT_FORMATTER_KEY = CHMETRICS_KEY + ".default-formatter";

    private static final String REGISTRY_NAME = "registry-name";

    private final CodaHaleAPI codaHaleAPI;

    private final MetricRegistry registry;
    private final List<Reporter> reporters;
    private final List<Registrant> registrants;

    private final Logger log;

    public CodaHaleBackend(CinnamonMeta cnmMeta, Config cfg, LoggingProvider loggingProvider) {
        this.log = loggingProvider.get(this.getClass());
        final ClassLoader cl = this.getClass().getClassLoader();

        registry = new MetricRegistry();
        // Makes this registry reachable elsewhere under the registry-name value; getString throws
        // if that key is missing.
        SharedMetricRegistries.add(cfg.getConfig(CHMETRICS_KEY).getString(REGISTRY_NAME), registry);

        Formatter formatter = createFormatter(cfg, cl, log);
        // The namer needs the formatter, so the formatter is built first.
        Namer namer = createNamer(cfg, formatter, cl, log);

        this.reporters = createReporters(registry, cfg, namer, cl, loggingProvider, log);
        // Registrants receive the reporter count through their context.
        this.registrants = createRegistrants(cfg, cnmMeta, namer, reporters.size(), cl, log);

        // codaHaleAPI needs to know the number of reporters, so construct it after we have them
        this.codaHaleAPI = new CodaHaleAPI(registry, cfg, loggingProvider, namer, reporters.size());

        // An empty reporter list only logs an error; construction still completes.
        if (reporters.isEmpty())
            log.error("No reporter(s) specified. Reporting is disabled.");
    }


    /**
     * Read and set only while holding the lock on this, so concurrent or repeated start calls run
     * the startup once.
     */
    private boolean started = false;
    public void start() {
        synchronized (this) {
            if (!started) {
                started = true;

                for (Registrant r : registrants) {
                    // A null result means the registrant has nothing to register. registerAll
                    // throws IllegalArgumentException if a name is already taken, which aborts the
                    // rest of start.
                    MetricSet set[] = r.start();
                    if (set != null) {
                        for(MetricSet s : set)
                            registry.registerAll(s);
                    }
                    log.info(String.format("Registrant %s started.", r.getClass().getName()));
                }

                // Reporters start after every registrant, so registrant metrics are already
                // registered when reporting begins.
                for (Reporter r : reporters) {
                    r.start();
                    log.info(String.format("Reporter %s started.", r.getClass().getName()));
                }
            } else {
                log.warn("Backend start method called multiple times");
            }
        }
    }


    public CodaHaleAPI getAPI()
    {
        return codaHaleAPI;
    }

    public MetricRegistry getRegistry()
    {
        return registry;
    }

    public List<Reporter> getReporters()
    {
        return reporters;
    }

    public List<Registrant> getRegistrants()
    {
        return registrants;
    }

    public List<EventBackend> createEventBackends() {
        // Each call builds a new CodaHaleEvents over the shared API and reporter list.
        return Collections.singletonList(new CodaHaleEvents(codaHaleAPI, reporters));
    }

    public List<MetricBackend> createMetricBackends() {
        return Collections.singletonList(new CodaHaleMetrics(codaHaleAPI));
    }

    /**
     * Stops every reporter before any registrant. It does not consult or reset the started flag.
     */
    public void shutdown() {
        for (Reporter r : reporters) {
            r.stop();
        }
        for (Registrant registrant : registrants) {
            registrant.stop();
        }

    }

    // Internal: Create Namer instance for given configuration
    private Namer createNamer(Config cfg, Formatter formatter, ClassLoader cl, Logger log) {
        // The namer class receives its own config and the formatter. The fallback DefaultNamer
        // uses the same formatter.
        return (Namer) Configuration.createInstanceFromKey("Namer", cfg, CHMETRICS_KEY, "namer", "namer-class", cl, log, path -> Arrays.asList(
            Pair.of(Config.class, cfg.getConfig(path)),
            Pair.of(Formatter.class, formatter))
        ).orElseGet(() -> {
            log.warn("Cannot load the specified namer. Using default namer instead.");
            return new DefaultNamer(formatter);
        });
    }

    // Internal: Create Formatter instance from given configuration
    private Formatter createFormatter(Config cfg, ClassLoader cl, Logger log) {
        return (Formatter) Configuration.createInstanceFromKey("Formatter", cfg, CHMETRICS_KEY, "formatter", "formatter-class", cl, log, path -> Arrays.asList(
            Pair.of(Config.class, cfg.getConfig(path)))
        ).orElseGet(() -> {
            log.warn("Cannot load the specified formatter. Using default formatter instead.");
            // The fallback formatter reads the cinnamon.chmetrics.default-formatter section, which
            // must exist.
            return new DefaultFormatter(cfg.getConfig(DEFAULT_FORMATTER_KEY));
        });
    }

    // Internal: Create all Reporter instances for given configuration
    private List<Reporter> createReporters(MetricRegistry registry, Config cfg, Namer namer, ClassLoader cl, LoggingProvider loggingProvider, Logger log) {
        // Each reporter receives the registry and a context built for its position index in the
        // reporters list.
        return Configuration.createInstancesFromKeyWithIndex("Reporter", cfg, CHMETRICS_KEY, "reporters", "reporter-class", cl, log,
            index -> path -> Arrays.asList(
                Pair.of(MetricRegistry.class, registry),
                Pair.of(ReporterContext.class,
                    createReporterContext(index, cfg, path, namer, cl, loggingProvider, log)))
        );
    }

    // Internal: Create ReporterContext instance
    private ReporterContext createReporterContext(int index, Config cfg, String path, Namer namer, ClassLoader cl, LoggingProvider loggingProvider, Logger log) {
        // The filter is looked up relative to this reporter's path, so each reporter can have its
        // own filter.
        Filter filter = (Filter) Configuration.createInstanceFromKey("Filter", cfg, path, "filter", "filter-class", cl, log, filterPath -> Arrays.asList(
            Pair.of(Config.class, cfg.getConfig(filterPath)))
        ).orElseGet(() -> {
            // The warning is logged only when a filter was configured but failed to load; with no
            // filter configured, the default is used silently.
            if (cfg.hasPath(path + ".filter")) {
                log.warn("Cannot load the specified filter. Using default filter instead.");
            }
            return new DefaultFilter(cfg);
        });

        DefaultReporterMetadata metadata = new DefaultReporterMetadata(index, namer);

        // The context carries only this reporter's sub-config, while the filter default above is
        // built from the whole config.
        return new DefaultReporterContext(cfg.getConfig(path), loggingProvider, filter.getMetricFilter(), metadata);
    }

    // Internal: Create all Registrant instances for given configuration
    private List<Registrant>  createRegistrants(Config cfg, CinnamonMeta cnmMeta, Namer namer, int reportersCount, ClassLoader cl, Logger log) {
        // Each registrant gets its own DefaultRegistrantContext carrying the meta, namer and
        // reporter count.
        return Configuration.createInstancesFromKey("Registrant", cfg, CHMETRICS_KEY, "registrants", "registrant-class", cl, log,
            path -> Arrays.asList(
                Pair.of(Config.class, cfg.getConfig(path)),
                Pair.of(RegistrantContext.class,
                    new DefaultRegistrantContext(cnmMeta, namer, reportersCount)))
        );
    }
}
