package com.fennerix.app;

public final class BuildConfig {
}
