/*
 * Finds the photo's asset path from the intent position and the photo-file array, then shows it
 * from the shared image cache or lets a load task fill the view later.
 */
package com.myapp.New.York.City.Hd.Wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Detail screen: the gallery photo at the position given in the extra index_position.
 */
public class Gallery88102_Content extends AndromoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery88102_activity_title);

        // A missing extra falls back to 0, the first photo.
        int position = getIntent().getIntExtra("index_position", 0);
        // A position outside the array throws here.
        String photoPath = "Gallery88102/gallery_0/" + getResources().getStringArray(R.array.Gallery88102_photo_files)[position];
        ImageView photo = findViewById(R.id.photo);
        // The tag lets the load task check that the view still wants this path.
        photo.setTag(photoPath);
        // Null means a miss: the task now loading will set the drawable itself.
        BitmapDrawable bitmap = ImageCache.getInstance(this).getBitmap(photoPath, new ImageLoadTask(photo, photoPath));
        if (bitmap != null) {
            photo.setImageDrawable(bitmap);
        }
    }

    @Override
    protected void setContentView() {
        // The layout must hold the photo view, found by id in onCreate.
        setContentView(R.layout.photo_detail_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }
}
