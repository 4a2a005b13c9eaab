package com.myapp.New.York.City.Hd.Wallpapers;

import android.content.Context;

/**
 * The id of the gallery a screen shows. The app holds one gallery, whose photos lie under
 * Gallery88102/gallery_0.
 */
public final class GalleryIdProvider {
    private GalleryIdProvider() {
    }

    public static int getGalleryId(Context context) {
        return 0;
    }
}
