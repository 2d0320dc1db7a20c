package com.calvotor.cinnamon.chmetrics.reporter;

import java.util.List;

/**
 * The Formatter interfaces allows to define how the names of Cinnamon metrics
 * get formatted in the various metrics sinks. In this interface
 * it's possible to reformat metric name parts, for example by replacing specific characters.
 */
public interface Formatter {
    /**
     * encode rewrites a single name part. join combines parts that are already encoded into a full
     * name.
     */
    String encode(String name);
    String join(List<String> names);
}
