package com.quabevia.ict.xsgj.lnwqt.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
