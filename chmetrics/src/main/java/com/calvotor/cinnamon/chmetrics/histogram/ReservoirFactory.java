/*
 * Produces Reservoir instances, letting each implementation fix the sampling strategy and its
 * settings.
 */
package com.calvotor.cinnamon.chmetrics.histogram;

import com.codahale.metrics.Reservoir;

public interface ReservoirFactory {
    Reservoir create();
}
