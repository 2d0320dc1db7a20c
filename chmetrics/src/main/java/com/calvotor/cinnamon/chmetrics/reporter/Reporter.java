/*
 * Minimal lifecycle for a metrics reporter: start begins reporting, stop ends it.
 */
package com.calvotor.cinnamon.chmetrics.reporter;

public interface Reporter {
    void start();
    void stop();
}
