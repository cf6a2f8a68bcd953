/*
 * Exposes the build flavour as a compile-time constant; here LITE is false, so isLite() always
 * returns false.
 */
package com.mivorio.dev674155.app786963;

/**
 * The flavour this build was made as. The lite flavour leaves out set-as-wallpaper.
 */
public final class BuildFlavor {
    private static final boolean LITE = false;

    private BuildFlavor() {
    }

    public static boolean isLite() {
        return LITE;
    }
}
