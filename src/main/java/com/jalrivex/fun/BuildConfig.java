package com.jalrivex.fun;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
