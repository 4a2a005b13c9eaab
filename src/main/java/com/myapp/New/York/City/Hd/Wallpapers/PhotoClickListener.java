package com.myapp.New.York.City.Hd.Wallpapers;

/**
 * Told of a tap on a photo, by its position in the gallery.
 */
public interface PhotoClickListener {
    void onPhotoClick(int position);
}
