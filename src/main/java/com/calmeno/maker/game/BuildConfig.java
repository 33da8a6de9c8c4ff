package com.calmeno.maker.game;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
