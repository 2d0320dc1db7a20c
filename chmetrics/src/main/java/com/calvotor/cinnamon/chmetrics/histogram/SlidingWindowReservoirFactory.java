/*
 * Creates Dropwizard sliding-window reservoirs, a new one per create call, each keeping the most
 * recent samples up to the count read once from the config's "size" integer.
 */
package com.calvotor.cinnamon.chmetrics.histogram;

import cinnamon.config.Configuration;

import com.codahale.metrics.Reservoir;
import com.codahale.metrics.SlidingWindowReservoir;
import com.typesafe.config.Config;

public class SlidingWindowReservoirFactory implements ReservoirFactory {

    private final int size;

    public SlidingWindowReservoirFactory(Config config) {
        this.size = Configuration.getInt(config, "size");
    }

    @Override public Reservoir create() {
        return new SlidingWindowReservoir(this.size);
    }
}
