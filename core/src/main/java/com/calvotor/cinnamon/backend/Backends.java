package com.calvotor.cinnamon.backend;

import cinnamon.event.MultiEventFactory;

import com.calvotor.cinnamon.event.EventBackend;
import com.calvotor.cinnamon.event.EventFactory;
import com.calvotor.cinnamon.meta.CinnamonMeta;
import com.calvotor.cinnamon.meta.Identity;
import com.calvotor.cinnamon.metric.MetricBackend;
import com.calvotor.cinnamon.metric.MetricFactory;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The started backends. Metrics and events of an identity are created in every one of them.
 */
public final class Backends {
    private final CinnamonMeta cinnamonMeta;
    private final List<Backend> backends;
    private final List<MetricBackend> metricBackends = new ArrayList<>();
    private final List<EventBackend> eventBackends = new ArrayList<>();

    public Backends(CinnamonMeta cinnamonMeta, List<Backend> backends) {
        this.cinnamonMeta = cinnamonMeta;
        this.backends = backends;
        for (Backend backend : backends) {
            metricBackends.addAll(backend.createMetricBackends());
            eventBackends.addAll(backend.createEventBackends());
        }
    }

    public CinnamonMeta getCinnamonMeta() {
        return cinnamonMeta;
    }

    public MetricFactory metricsFor(Identity identity) {
        List<Object> factories = new ArrayList<>();
        for (MetricBackend backend : metricBackends) {
            factories.add(backend.metricsFor(identity));
        }
        return factories.isEmpty() ? MetricFactory.NONE : (MetricFactory) join(MetricFactory.class, factories);
    }

    public EventFactory eventsFor(Identity identity) {
        List<EventFactory> factories = new ArrayList<>();
        for (EventBackend backend : eventBackends) {
            factories.add(backend.eventsFor(identity));
        }
        return factories.size() == 1 ? factories.get(0) : new MultiEventFactory(factories);
    }

    void shutdown() {
        for (Backend backend : backends) {
            backend.shutdown();
        }
    }

    /**
     * One part is returned as it is. Several are joined: each call goes to every part, and what
     * the calls return is joined again when it is an interface, such as the metric a factory
     * creates, or else the first part's result is returned.
     */
    private static Object join(Class<?> type, List<Object> parts) {
        if (parts.size() == 1) {
            return parts.get(0);
        }
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            List<Object> results = new ArrayList<>();
            for (Object part : parts) {
                results.add(method.invoke(part, args));
            }
            return method.getReturnType().isInterface() ? join(method.getReturnType(), results) : results.get(0);
        });
    }
}
