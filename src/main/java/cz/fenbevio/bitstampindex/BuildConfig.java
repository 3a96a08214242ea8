package cz.fenbevio.bitstampindex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
