/*
 * Builds a Dropwizard console reporter from this reporter's config section and the context's
 * metric filter, and ties its schedule to start and stop. Settings are read once in the
 * constructor. Stop discards the wrapped reporter, so the object cannot be restarted.
 */
package com.calvotor.cinnamon.chmetrics.reporter.provided;

import com.codahale.metrics.MetricRegistry;
import com.calvotor.cinnamon.chmetrics.reporter.Reporter;
import com.calvotor.cinnamon.chmetrics.reporter.ReporterContext;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Reporter which outputs measurements to the console periodically.
 * Users can configure Metric Reporter of type console, in application.conf:
<pre>
    cinnamon.chmetrics.reporters {
      console-reporter {
        reporter-class = "com.calvotor.cinnamon.chmetrics.reporter.provided.ConsoleReporter"
        frequency = 10s
        convert-rates-to = "SECONDS"
        convert-durations-to = "SECONDS"
        formatted-for = "USA"
      }
    }
</pre>
 */
public class ConsoleReporter implements Reporter{
    private final long frequency;
    private com.codahale.metrics.ConsoleReporter reporter;

    public ConsoleReporter(MetricRegistry registry, ReporterContext context) {
        // Held in seconds because start passes it with TimeUnit.SECONDS; the two must change
        // together.
        this.frequency = context.config().getDuration("frequency", TimeUnit.SECONDS);

        final String rates = context.config().getString("convert-rates-to");
        final String durations = context.config().getString("convert-durations-to");
        final String formattedFor = context.config().getString("formatted-for");

        // TimeUnit.valueOf needs the exact constant name such as "SECONDS"; any other spelling
        // throws IllegalArgumentException and construction fails.
        this.reporter = com.codahale.metrics.ConsoleReporter.forRegistry(registry)
                .convertRatesTo(TimeUnit.valueOf(rates))
                .convertDurationsTo(TimeUnit.valueOf(durations))
                .formattedFor(new Locale(formattedFor))
                .filter(context.filter())
                .build();
    }

    @Override
    public void start() {
        if (reporter != null) {
            reporter.start(frequency, TimeUnit.SECONDS);
        }
    }

    @Override
    public void stop() {
        if (reporter != null) {
            reporter.stop();
            // Clearing the field makes a second stop, or a start after stop, do nothing.
            reporter = null;
        }
    }
}
