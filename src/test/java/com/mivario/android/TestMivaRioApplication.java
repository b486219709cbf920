package com.mivario.android;

import com.facebook.soloader.SoLoader;

/** The host's part under Robolectric: Fresco finds no native library folder unless SoLoader runs in test mode. */
public class TestMivaRioApplication extends MivaRioApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
