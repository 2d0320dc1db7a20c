/*
 * Filter that lets every metric through; the constructor accepts a Config but reads nothing from
 * it.
 */
package com.calvotor.cinnamon.chmetrics.reporter.filter;

import com.codahale.metrics.MetricFilter;
import com.calvotor.cinnamon.chmetrics.reporter.Filter;
import com.typesafe.config.Config;

public class DefaultFilter implements Filter {

    public DefaultFilter(Config config){
    }

    /**
     * @return MetricFilter.ALL which accepts every metric.
     */
    @Override
    public MetricFilter getMetricFilter() {
        return MetricFilter.ALL;
    }
}
