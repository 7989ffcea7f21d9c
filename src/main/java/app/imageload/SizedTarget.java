/*
 * Base Target2 with a fixed size chosen at construction. getSize answers at once with that size
 * and keeps no callbacks, so removeCallback has nothing to undo. It stores the Request handed to
 * it and leaves the lifecycle, load-start and failure hooks empty, so subclasses only need
 * onResourceReady and onLoadCleared.
 */
package app.imageload;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.util.Util;

public abstract class SizedTarget<T> implements Target2<T> {

    private Request request;
    private final int overrideWidth;
    private final int overrideHeight;

    public SizedTarget() {
        // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, which asks for the image at its own
        // size.
        this(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    public SizedTarget(int width, int height) {
        // Each dimension must be positive or SIZE_ORIGINAL, so (100, 50) passes and (100, 0)
        // throws.
        if (!Util.isValidDimensions(width, height)) {
            throw new IllegalArgumentException("Width and height must both be > 0 or"
                    + " Target#SIZE_ORIGINAL, but given" + " width: " + width + " and height: " + height);
        } else {
            this.overrideWidth = width;
            this.overrideHeight = height;
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public final void removeCallback(@NonNull SizeReadyCallback cb) {
       return;
    }

    @Override
    public final void getSize(@NonNull SizeReadyCallback cb) {
        cb.onSizeReady(this.overrideWidth, this.overrideHeight);
    }

    @Override
    public final void setRequest(@Nullable Request request) {
        this.request = request;
    }

    @Nullable
    @Override
    public final Request getRequest() {
        return this.request;
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
    }
}
