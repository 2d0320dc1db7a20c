/*
 * Gives registrants access to the Cinnamon metadata, the Namer and the number of reporters.
 */
package com.calvotor.cinnamon.chmetrics.registrant;

import com.calvotor.cinnamon.chmetrics.reporter.Namer;
import com.calvotor.cinnamon.meta.CinnamonMeta;

public interface RegistrantContext {
    CinnamonMeta getCinnamonMeta();
    Namer getNamer();
    int getReportersSize();
}
