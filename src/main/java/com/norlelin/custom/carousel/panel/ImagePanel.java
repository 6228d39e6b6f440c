package com.norlelin.custom.carousel.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * One carousel panel showing a card's front.
 */
public class ImagePanel extends ImageView {

    public ImagePanel(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Shows the bitmap given, or the image saved at path when the bitmap is not loaded.
     */
    public void setImagePath(String path, Bitmap bitmap) {
        if (bitmap == null)
            bitmap = BitmapFactory.decodeFile(path);
        setImageBitmap(bitmap);
    }
}
