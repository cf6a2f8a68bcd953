package com.mivorio.dev674155.app786963;

/**
 * Stand-in for the ad service's placement settings (see AdManager).
 */
public final class AdPlacement {
    private AdPlacement() {
    }

    /** Which way a banner opens from its area. */
    public enum Direction {
        UP
    }
}
