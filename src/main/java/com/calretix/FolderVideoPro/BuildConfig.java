package com.calretix.FolderVideoPro;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
