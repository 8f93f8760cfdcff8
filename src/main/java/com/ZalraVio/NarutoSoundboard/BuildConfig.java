package com.ZalraVio.NarutoSoundboard;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
