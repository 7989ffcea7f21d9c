// Stand-in for the Flutter embedding (io.flutter, not served by any registry): the engine's renderer.
// It runs no Dart, so no frame is ever drawn on its surface: the bitmap of the surface is a blank
// page the size of the display, white.
package io.flutter.embedding.engine.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;

public class FlutterRenderer {
    private final Context context;

    public FlutterRenderer(Context context) {
        this.context = context;
    }

    public Bitmap getBitmap() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }
}
