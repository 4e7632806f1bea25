package imageloader;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import coil.target.Target;

/**
 * Where a loaded image goes: told when loading starts (with the placeholder), when the image is
 * ready and when it failed (with the error drawable); any drawable may be null.
 */
public interface DrawableLoadCallback extends Target {

    void onLoadStarted(@Nullable Drawable placeholder);

    void onDrawableReady(@Nullable Drawable drawable);

    void onLoadFailed(@Nullable Drawable errorDrawable);

    @Override
    default void onStart(@Nullable Drawable placeholder) {
        onLoadStarted(placeholder);
    }

    @Override
    default void onSuccess(@Nullable Drawable result) {
        onDrawableReady(result);
    }

    @Override
    default void onError(@Nullable Drawable error) {
        onLoadFailed(error);
    }
}
