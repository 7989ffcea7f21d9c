/*
 * Callback that receives the width and height a target will load at.
 */
package app.imageload;

public interface SizeReadyCallback {
    void onSizeReady(int width, int height);
}
