package com.telvetia.znjj;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
