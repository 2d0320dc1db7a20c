/*
 * Immutable value object that gives a reporter its Typesafe Config, logging provider, metric
 * filter and reporter metadata. Each is returned exactly as it was passed to the constructor.
 */
package cinnamon.chmetrics;

import com.codahale.metrics.MetricFilter;
import com.calvotor.cinnamon.chmetrics.reporter.ReporterContext;
import com.calvotor.cinnamon.chmetrics.reporter.ReporterMetadata;
import com.calvotor.cinnamon.logging.LoggingProvider;
import com.typesafe.config.Config;

public class DefaultReporterContext implements ReporterContext {
    private final Config config;
    private final LoggingProvider loggingProvider;
    private final MetricFilter filter;
    private final ReporterMetadata metadata;

    /**
     * Arguments are stored without checks, so a null passed here is returned unchanged by the
     * matching accessor.
     */
    public DefaultReporterContext(Config config, LoggingProvider loggingProvider, MetricFilter filter, ReporterMetadata metadata) {
        this.config = config;
        this.loggingProvider = loggingProvider;
        this.filter = filter;
        this.metadata = metadata;
    }
    @Override public Config config() { return config; }
    @Override public LoggingProvider loggingProvider() { return loggingProvider; }
    @Override public MetricFilter filter() { return filter; }
    @Override public ReporterMetadata metadata() { return metadata; }
}
