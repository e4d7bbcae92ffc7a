/*
 * Turns each bitmap the image loader delivers into a circular support-library drawable before it
 * reaches the ImageView, so the picture is clipped to a circle instead of shown square.
 */
package com.obmevio.android.widget.view;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Glide target that shows the loaded bitmap as a circle (the user's picture).
 */
public class CircleImageTarget extends BitmapImageViewTarget {

    public CircleImageTarget(ImageView view) {
        super(view);
    }

    @Override
    protected void setResource(Bitmap resource) {
        // Building with the view's resources gives the drawable the screen density, so it keeps
        // the bitmap's on-screen size.
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), resource);
        // Circular mode makes the corner radius half the shorter side.
        drawable.setCircular(true);
        view.setImageDrawable(drawable);
    }
}
