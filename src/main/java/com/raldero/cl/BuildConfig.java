package com.raldero.cl;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
