package com.calvotor.cinnamon.meta;

/**
 * What every backend is given about the running application.
 */
public final class CinnamonMeta {
    private final Identity applicationIdentity;

    public CinnamonMeta(Identity applicationIdentity) {
        this.applicationIdentity = applicationIdentity;
    }

    /**
     * The root of every identity.
     */
    public Identity getApplicationIdentity() {
        return applicationIdentity;
    }
}
