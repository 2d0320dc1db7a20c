/*
 * Creates Dropwizard sliding-time-window reservoirs, a new one per create call, all using the
 * window length read once from the config's "time" duration, which create passes along as
 * milliseconds.
 */
package com.calvotor.cinnamon.chmetrics.histogram;

import cinnamon.config.Configuration;

import com.codahale.metrics.Reservoir;
import com.codahale.metrics.SlidingTimeWindowReservoir;
import com.typesafe.config.Config;

import java.util.concurrent.TimeUnit;

public class SlidingTimeWindowReservoirFactory implements ReservoirFactory {

    private final long time;
    public SlidingTimeWindowReservoirFactory(Config config) {
        this.time = Configuration.getDuration(config, "time");
    }

    @Override public Reservoir create() {
        return new SlidingTimeWindowReservoir(this.time, TimeUnit.MILLISECONDS);
    }
}
