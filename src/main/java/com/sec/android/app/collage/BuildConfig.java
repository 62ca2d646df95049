package com.sec.android.app.collage;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
