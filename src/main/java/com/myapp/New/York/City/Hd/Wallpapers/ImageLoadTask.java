package com.myapp.New.York.City.Hd.Wallpapers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset photo off the main thread into the cache, then shows it in the view if the
 * view's tag still names that photo; a recycled view waits for another.
 */
public class ImageLoadTask extends AsyncTask<ImageCache, Void, BitmapDrawable> {
    private final ImageView imageView;
    private final String path;

    public ImageLoadTask(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
    }

    @Override
    protected BitmapDrawable doInBackground(ImageCache... cache) {
        try (InputStream inputStream = imageView.getContext().getAssets().open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if (bitmap == null) return null;
            BitmapDrawable drawable = new BitmapDrawable(imageView.getResources(), bitmap);
            cache[0].bitmaps.put(path, drawable);
            return drawable;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable bitmap) {
        if (bitmap != null && path.equals(imageView.getTag())) {
            imageView.setImageDrawable(bitmap);
        }
    }
}
