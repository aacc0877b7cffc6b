/*
 * Decodes a drawable resource into a Bitmap and sets it on the given ImageView.
 */
package com.CyleRia.AssalaNasri;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Puts a screen's background image into its view, decoded from the drawable resource.
 */
final class ImageLoader {
    private ImageLoader() {
    }

    static void load(ImageView view, Resources resources, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
        // decodeResource returns null when the resource cannot be decoded; the view then keeps
        // whatever image it already had.
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }
}
