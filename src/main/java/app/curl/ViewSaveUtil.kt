/*
 * Turns a view into a bitmap and writes it as a JPEG to the shared Pictures directory. captureView
 * lays the view out at screen width with a height that follows its content, then draws it onto a
 * white bitmap. saveBitmap writes that bitmap through MediaStore on Android Q and later, or
 * through a direct file on older versions. It then recycles the bitmap and sends a media scan
 * broadcast. saveView runs the two steps in order, so the bitmap cannot be used after saveView
 * returns.
 */
package app.curl

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.View.MeasureSpec
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

/**
 * 保存视图为图片的工具类
 */
class ViewSaveUtil {
    companion object {
        private val TAG = "ViewSaveUtil"
        /**
         * 保存到外部
         */
        @Throws(IOException::class)
        private fun saveBitmap(context: Context, view: View, bitmap: Bitmap?, scale: Int) {
            // The name comes from the current millisecond time, so saves made in different
            // milliseconds get distinct names.
            val fileName = "network_detect_" + System.currentTimeMillis().toString() + ".jpg"
            val outputStream: OutputStream?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val contentResolver = context.contentResolver
                outputStream = if (contentResolver != null) {
                    val contentValues = ContentValues()
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                    contentValues.put(
                        MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES
                    )
                    val insertUri = contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        contentValues
                    )
                    // If the insert returns no Uri, the stream stays null, and the write below is
                    // skipped without an error.
                    if (insertUri != null) {
                        contentResolver.openOutputStream(insertUri)
                    } else {
                        null
                    }
                } else {
                    null
                }
            } else {
                // On versions before Q, the file is created directly in the public Pictures
                // directory, and FileOutputStream throws IOException if it cannot be opened.
                val file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                val file1 = File(file, fileName)
                outputStream = FileOutputStream(file1)
            }
            try {
                // use closes the stream even if compress throws. A null stream means nothing is
                // written.
                outputStream?.use {

                    bitmap?.compress(Bitmap.CompressFormat.JPEG, scale, it)
                    it.flush()
                    it.close()
                }
            } finally {
                // The bitmap is recycled even when the write fails, so it must not be reused
                // afterwards.
                view.destroyDrawingCache()
                bitmap?.let {
                    if (!it.isRecycled) {
                        it.recycle()
                        System.gc()
                    }
                }
            }
            // The broadcast always names a file path under public Pictures built from the same
            // name, whichever branch did the write.
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val file2 = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName)
            val uri = Uri.fromFile(file2)
            intent.data = uri
            context.sendBroadcast(intent)
        }

        /**
         * 驱动视图绘制
         */
        private fun captureView(
            activity: Activity,
            view: View
        ): Bitmap {
            // The display metrics give the screen size, which is used only as the width for the
            // measure pass below.
            val windowManager = activity.windowManager
            val displayMetrics = DisplayMetrics()
            val defaultDisplay = windowManager.defaultDisplay
            defaultDisplay.getMetrics(displayMetrics)
            val width = displayMetrics.widthPixels
            val height = displayMetrics.heightPixels
            val mMeasuredWidth: Int
            val mMeasuredHeight: Int
            mMeasuredWidth = width
            mMeasuredHeight = height
            // 以屏幕宽度重新测量并布局视图，高度由内容决定
            view.layout(0, 0, mMeasuredWidth, mMeasuredHeight)
            // EXACTLY fixes the width to the screen width, and UNSPECIFIED lets the content decide
            // the height. For example, on a 1080-pixel-wide screen, text 2400 pixels tall gives a
            // 1080×2400 result.
            view.measure(
                MeasureSpec.makeMeasureSpec(
                    mMeasuredWidth,
                    MeasureSpec.EXACTLY
                ), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )
            // The layout is set to the measured size, so width and height below match the content.
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            view.isDrawingCacheEnabled = true
            view.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
            view.drawingCacheBackgroundColor = Color.TRANSPARENT
            val width1 = view.width
            val height1 = view.height
            Log.e(TAG, "width: $width1 height: $height1")
            // RGB_565 has no alpha channel, so the canvas is filled with white before the view is
            // drawn.
            val viewBitmap = Bitmap.createBitmap(width1, height1, Bitmap.Config.RGB_565)
            // 白色背景上绘制视图
            val canvas = Canvas(viewBitmap)
            canvas.drawColor(Color.WHITE)
            view.layout(0, 0, width1, height1)
            view.draw(canvas)
            return viewBitmap
        }

        /**
         * Throws IOException from saveBitmap, and the caller on the IO dispatcher handles any
         * throw.
         */
        @Throws(IOException::class)
        fun saveView(activity: Activity, view: View, scale: Int) {
            val bitmap = captureView(activity, view)
            saveBitmap(activity, view, bitmap, scale)
        }
    }
}
