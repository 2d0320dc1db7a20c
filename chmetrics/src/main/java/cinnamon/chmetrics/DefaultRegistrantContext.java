/*
 * Immutable holder that gives registrants the Cinnamon meta, the Namer and the reporter count
 * fixed at construction.
 */
package cinnamon.chmetrics;

import com.calvotor.cinnamon.chmetrics.registrant.RegistrantContext;
import com.calvotor.cinnamon.chmetrics.reporter.Namer;
import com.calvotor.cinnamon.meta.CinnamonMeta;

public class DefaultRegistrantContext implements RegistrantContext {
    private final CinnamonMeta cinnamonMeta;
    private final Namer namer;
    /**
     * Reporter count, returned exactly as given; the constructor does not validate it.
     */
    private final int reportersSize;

    public DefaultRegistrantContext(CinnamonMeta cinnamonMeta, Namer namer, int reportersSize) {
        this.cinnamonMeta = cinnamonMeta;
        this.namer = namer;
        this.reportersSize = reportersSize;
    }

    @Override
    public CinnamonMeta getCinnamonMeta() {
        return cinnamonMeta;
    }

    @Override
    public Namer getNamer() {
        return namer;
    }

    @Override
    public int getReportersSize() {
        return reportersSize;
    }
}
