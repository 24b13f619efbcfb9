package com.file.manager.app.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "com.file.manager.app.android";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "playFree";
    public static final int VERSION_CODE = 39;
    public static final String VERSION_NAME = "1.4.1";
    public static final boolean IS_PRO = false;
    public static final String FLAVOR_release = "play";
    public static final String FLAVOR_default = "free";
}
