package com.pelmedex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
