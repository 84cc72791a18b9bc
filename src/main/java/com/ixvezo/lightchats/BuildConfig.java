package com.ixvezo.lightchats;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
