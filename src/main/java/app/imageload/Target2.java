/*
 * Load target contract modeled on Glide's Target but using this package's SizeReadyCallback: the
 * target reports its size, receives the started, ready, failed and cleared events, and holds its
 * Request. Through LifecycleListener it also gets onStart, onStop and onDestroy.
 */
package app.imageload;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.manager.LifecycleListener;

public interface Target2<R> extends LifecycleListener {
    void setRequest(@Nullable Request request);

    @Nullable
    Request getRequest();

    void onLoadStarted(@Nullable Drawable placeholder);

    void onLoadFailed(@Nullable Drawable errorDrawable);

    void onResourceReady(@NonNull R resource, @Nullable Transition<? super R> transition);

    void onLoadCleared(@Nullable Drawable placeholder);

    void getSize(@NonNull SizeReadyCallback cb);

    void removeCallback(@NonNull SizeReadyCallback cb);
}
