/*
 * Returns a new Dropwizard UniformReservoir with library defaults on each create call.
 */
package com.calvotor.cinnamon.chmetrics.histogram;

import com.codahale.metrics.Reservoir;
import com.codahale.metrics.UniformReservoir;

public class UniformReservoirFactory implements ReservoirFactory {
    @Override public Reservoir create() {
        return new UniformReservoir();
    }
}
