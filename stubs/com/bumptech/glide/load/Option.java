/*
 * Stand-in for Glide's com.bumptech.glide.load.Option: a named request option with a default value.
 */
package com.bumptech.glide.load;

public final class Option<T> {
    private final String key;
    private final T defaultValue;

    private Option(String key, T defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public static <T> Option<T> memory(String key, T defaultValue) {
        return new Option<>(key, defaultValue);
    }

    @Override
    public String toString() {
        return "Option{key='" + key + "', default=" + defaultValue + "}";
    }
}
