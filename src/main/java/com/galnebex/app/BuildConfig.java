package com.galnebex.app;

public final class BuildConfig {
    public static final String SITE_URL = "https://shop.example";
    public static final String APPLICATION_ID = "com.galnebex.app";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.0";
}
