/*
 * Bundles what a reporter receives: logging, its config, the metric filter and metadata for names
 * and tags.
 */
package com.calvotor.cinnamon.chmetrics.reporter;

import com.codahale.metrics.MetricFilter;
import com.calvotor.cinnamon.logging.LoggingProvider;
import com.typesafe.config.Config;

public interface ReporterContext {
    LoggingProvider loggingProvider();
    Config config();
    MetricFilter filter();
    ReporterMetadata metadata();
}
