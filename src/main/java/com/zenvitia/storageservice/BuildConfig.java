package com.zenvitia.storageservice;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
