package com.ralrilio.jalrelor;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
