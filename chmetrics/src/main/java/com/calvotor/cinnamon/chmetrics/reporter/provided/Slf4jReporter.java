package com.calvotor.cinnamon.chmetrics.reporter.provided;

import com.codahale.metrics.MetricRegistry;
import com.calvotor.cinnamon.chmetrics.reporter.Reporter;
import com.calvotor.cinnamon.chmetrics.reporter.ReporterContext;

import java.util.concurrent.TimeUnit;

import org.slf4j.LoggerFactory;

/**
 * Reporter which outputs measurements to the Slf4j periodically.
 * Users can configure Metric Reporter of type slf4j, in application.conf:
<pre>
    cinnamon.chmetrics.reporters {
      slf4j-reporter {
        reporter-class = "com.calvotor.cinnamon.chmetrics.reporter.provided.Slf4jReporter"
        frequency = 10s
        output-to = "org.slf4j.logger.metrics"
        convert-rates-to = "SECONDS"
        convert-durations-to = "SECONDS"
      }
    }
</pre>
 */
public class Slf4jReporter implements Reporter{

    private final long frequency;
    private com.codahale.metrics.Slf4jReporter reporter;

    public Slf4jReporter(MetricRegistry registry, ReporterContext context) {

        // The frequency is stored in whole seconds to match the TimeUnit.SECONDS passed to
        // start().
        this.frequency = context.config().getDuration("frequency", TimeUnit.SECONDS);
        // output-to names the logger that receives the reports. Both unit strings must match
        // TimeUnit constant names exactly.
        this.reporter = com.codahale.metrics.Slf4jReporter.forRegistry(registry)
            .outputTo(LoggerFactory.getLogger(context.config().getString("output-to")))
            .convertRatesTo(TimeUnit.valueOf(context.config().getString("convert-rates-to")))
            .convertDurationsTo(TimeUnit.valueOf(context.config().getString("convert-durations-to")))
            .filter(context.filter())
            .build();
    }

    @Override
    public void start() {
        // Must not be called after stop(), which clears the reporter.
        reporter.start(frequency, TimeUnit.SECONDS);
    }

    @Override
    public void stop() {
        // Must be called at most once, because the first call clears the reporter.
        reporter.stop();
        reporter = null;
    }
}
