package com.tormelin.ereader.readerengine.page.additionalpage;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import coil.target.Target;

/**
 * Image loading of the reading page's extra views.
 */
public final class ImageLoader2 {

    private ImageLoader2() {
    }

    /** Where a loaded image goes: told of the placeholder, the image and the error drawable, any of them null. */
    public interface DrawableLoadCallback extends Target {
        @Override
        void onStart(@Nullable Drawable placeholder);

        @Override
        void onSuccess(@Nullable Drawable result);

        @Override
        void onError(@Nullable Drawable error);
    }
}
