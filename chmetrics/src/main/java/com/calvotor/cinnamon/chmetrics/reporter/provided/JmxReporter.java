/*
 * Builds a Dropwizard JMX reporter from the configured rate and duration units and the context's
 * metric filter. Unlike the periodic reporters, start takes no interval: it exposes the registry's
 * metrics through JMX until stop, which also discards the instance.
 */
package com.calvotor.cinnamon.chmetrics.reporter.provided;

import com.codahale.metrics.MetricRegistry;
import com.calvotor.cinnamon.chmetrics.reporter.Reporter;
import com.calvotor.cinnamon.chmetrics.reporter.ReporterContext;

import java.util.concurrent.TimeUnit;

/**
 * Reporter which exposes measurements through Jmx.
 * Users can configure Metric Reporter of type jmx, in application.conf:
<pre>
    cinnamon.chmetrics.reporters {
      jmx-reporter {
        reporter-class = "com.calvotor.cinnamon.chmetrics.reporter.provided.JmxReporter"
        convert-rates-to = "SECONDS"
        convert-durations-to = "SECONDS"
      }
    }
</pre>
 */
public class JmxReporter implements Reporter{

    /**
     * Null after stop, which the checks in start and stop rely on.
     */
    com.codahale.metrics.jmx.JmxReporter reporter = null;

    public JmxReporter(MetricRegistry registry, ReporterContext context) {
        final String rates = context.config().getString("convert-rates-to");
        final String durations = context.config().getString("convert-durations-to");

        // Unit strings must name a TimeUnit constant exactly, or valueOf throws here.
        reporter = com.codahale.metrics.jmx.JmxReporter.forRegistry(registry)
                .convertRatesTo(TimeUnit.valueOf(rates))
                .convertDurationsTo(TimeUnit.valueOf(durations))
                .filter(context.filter()).build();
    }

    @Override
    public void start() {
        if (reporter != null) {
            reporter.start();
        }
    }

    @Override
    public void stop() {
        if (reporter != null) {
            reporter.stop();
            // A later start then does nothing instead of restarting.
            reporter = null;
        }
    }
}
