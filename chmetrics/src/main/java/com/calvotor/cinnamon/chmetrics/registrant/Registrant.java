/*
 * A start/stop lifecycle in which start hands back an array of MetricSets.
 */
package com.calvotor.cinnamon.chmetrics.registrant;

import com.codahale.metrics.MetricSet;

public interface Registrant {
    MetricSet[] start();
    void stop();
}
