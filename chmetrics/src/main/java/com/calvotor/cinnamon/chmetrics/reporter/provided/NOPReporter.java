package com.calvotor.cinnamon.chmetrics.reporter.provided;

import com.codahale.metrics.MetricRegistry;
import com.calvotor.cinnamon.chmetrics.reporter.Reporter;
import com.calvotor.cinnamon.chmetrics.reporter.ReporterContext;

/**
 * Reporter which does nothing when start or stop is called.
 * It is useful in scenarios where the MetricRegistry is used to do aggregation instead of
 * outputting the measurements to a backend.
 *
 * It is the user's responsibility to extract the measurements from the MetricRegistry and feed it
 * to the necessary backend.
 * Users can configure NOP reporter, in application.conf:
 <pre>
     cinnamon.chmetrics.reporters {
       nop-reporter {
         reporter-class = "com.calvotor.cinnamon.chmetrics.reporter.provided.NOPReporter"
       }
     }
 </pre>
 */
public class NOPReporter implements Reporter{

    /**
     * Takes the same arguments as the other reporters but ignores both. Nothing is kept, so start
     * and stop have no state to manage.
     */
    public NOPReporter(MetricRegistry registry, ReporterContext context) {} // no-op

    @Override
    public void start() {} // no-op

    @Override
    public void stop() {} // no-op
}
