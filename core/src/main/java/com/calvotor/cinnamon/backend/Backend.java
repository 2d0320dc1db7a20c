package com.calvotor.cinnamon.backend;

import com.calvotor.cinnamon.event.EventBackend;
import com.calvotor.cinnamon.metric.MetricBackend;

import java.util.List;

/**
 * Where metrics and events go. A backend class named under cinnamon.backends is built with the
 * (CinnamonMeta, Config, LoggingProvider) it takes, then started.
 */
public abstract class Backend {
    public abstract void start();
    public abstract void shutdown();
    public abstract List<MetricBackend> createMetricBackends();
    public abstract List<EventBackend> createEventBackends();
}
