package net.cytevan.ims.free;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
