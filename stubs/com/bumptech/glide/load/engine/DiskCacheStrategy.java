/*
 * Stand-in for Glide's com.bumptech.glide.load.engine.DiskCacheStrategy. The app names only the
 * short-named constant a; there is no disk cache here, so a strategy changes nothing.
 */
package com.bumptech.glide.load.engine;

public final class DiskCacheStrategy {
    public static final DiskCacheStrategy a = new DiskCacheStrategy();

    private DiskCacheStrategy() {
    }
}
