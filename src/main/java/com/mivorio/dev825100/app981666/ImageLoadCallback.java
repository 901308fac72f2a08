package com.mivorio.dev825100.app981666;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a drawable that ImageCache loaded into its view, unless the view has moved on to another
 * path meanwhile (its tag no longer equals the path).
 */
public class ImageLoadCallback {
    private final ImageView imageView;
    private final String path;

    public ImageLoadCallback(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
    }

    public void onImageLoaded(BitmapDrawable drawable) {
        if (path.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
