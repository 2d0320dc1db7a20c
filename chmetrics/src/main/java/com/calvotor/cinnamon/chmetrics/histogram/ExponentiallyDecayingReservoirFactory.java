/*
 * Creates a Dropwizard ExponentiallyDecayingReservoir with library defaults, returning a fresh
 * instance on every create call.
 */
package com.calvotor.cinnamon.chmetrics.histogram;

import com.codahale.metrics.ExponentiallyDecayingReservoir;
import com.codahale.metrics.Reservoir;

public class ExponentiallyDecayingReservoirFactory implements ReservoirFactory {
    @Override public Reservoir create() {
        return new ExponentiallyDecayingReservoir();
    }
}
