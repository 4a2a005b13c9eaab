package com.myapp.New.York.City.Hd.Wallpapers;

/**
 * Stand-in for the ad service, which is not rebuilt here: it loads no ads, and the screens'
 * ad containers stay empty.
 */
public final class AdManager {
    private AdManager() {
    }

    public static void loadAds() {
    }
}
