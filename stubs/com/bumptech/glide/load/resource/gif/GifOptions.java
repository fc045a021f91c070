/*
 * Stand-in for Glide's com.bumptech.glide.load.resource.gif.GifOptions: the DISABLE_ANIMATION option
 * (default false). No GIFs are decoded here, so setting it changes nothing.
 */
package com.bumptech.glide.load.resource.gif;

import com.bumptech.glide.load.Option;

public final class GifOptions {
    public static final Option<Boolean> DISABLE_ANIMATION =
            Option.memory("com.bumptech.glide.load.resource.gif.GifOptions.DisableAnimation", false);

    private GifOptions() {
    }
}
