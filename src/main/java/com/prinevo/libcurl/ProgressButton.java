/*
 * Button that paints a progress fill behind its own text. The constructor reads XML attributes
 * into three rounded GradientDrawables: background, progress and fill. The background one becomes
 * the view background. setProgress swaps the background to the progress drawable and redraws.
 * onDraw then sizes the fill from where progress lies between minProgress and maxProgress across
 * the measured width. The three progress fields are shared by the setters and onDraw, and only
 * onDraw turns them into pixels.
 */
package com.prinevo.libcurl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.prinevo.assitantx.supplier.R;

public class ProgressButton extends AppCompatButton {
    private GradientDrawable backgroundDrawable;
    private GradientDrawable progressDrawable;
    private GradientDrawable fillDrawable;
    
    private float cornerRadius = 0.0f;  // 圆角角度

    private float padding = 0.0f; // 内边距

    private int progress; // 当前进度

    private int minProgress = 0; // 最小进度

    private int maxProgress = 100; // 最大进度

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        progressDrawable = new GradientDrawable();
        fillDrawable = new GradientDrawable();
        backgroundDrawable = new GradientDrawable();

        // Fallback colours used when an attribute is absent; the progress colour falls back to the
        // same colour as the background.
        int progressBarColor = getResources().getColor(R.color.progressDefault);
        int progressBarFillColor = getResources().getColor(R.color.progressFill);
        int progressBarTextColor = getResources().getColor(R.color.progressDefault);

        // The TypedArray is recycled in the finally block, so it is released even if reading an
        // attribute throws.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton);

        try {
            padding = a.getDimension(R.styleable.ProgressButton_padding, padding);
            cornerRadius = a.getDimension(R.styleable.ProgressButton_cornerRadius, cornerRadius);

            int color = a.getColor(R.styleable.ProgressButton_backgroundColor, progressBarColor);
            backgroundDrawable.setColor(color);

            color = a.getColor(R.styleable.ProgressButton_progressColor, progressBarTextColor);
            progressDrawable.setColor(color);

            color = a.getColor(R.styleable.ProgressButton_fillColor, progressBarFillColor);
            fillDrawable.setColor(color);

            progress = a.getInteger(R.styleable.ProgressButton_progress, progress);
            minProgress = a.getInteger(R.styleable.ProgressButton_minProgress, minProgress);
            maxProgress = a.getInteger(R.styleable.ProgressButton_maxProgress, maxProgress);
        } finally {
            a.recycle();
        }

        backgroundDrawable.setCornerRadius(cornerRadius);
        progressDrawable.setCornerRadius(cornerRadius);
        // The fill sits inset by padding, so its corner radius shrinks by the same amount; e.g.
        // radius 20 and padding 4 give 16.
        fillDrawable.setCornerRadius(cornerRadius - padding);

        // Until setProgress is called, the button shows the background colour.
        setBackgroundDrawable(backgroundDrawable);
    }

    /**
     * 获取最大进度
     *
     * @return maxProgress
     */
    public int getMaxProgress() {
        return maxProgress;
    }

    /**
     * 获取当前进度
     *
     * @return progress
     */
    public int getProgress() {
        return progress;
    }

    /**
     * 绘制视图
     *
     * @param canvas {@link Canvas}
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Progress outside the range draws no fill at all, leaving only the background and text.
        if (progress >= minProgress && progress <= maxProgress) {
            // Example: width 300, min 0, max 100, progress 40 gives 300 * 0.4 = 120 px.
            float progressWidth = getMeasuredWidth() * ((float) (progress - minProgress) * 1 / (maxProgress - minProgress));

            if (progressWidth < 0) {
                progressWidth = 0;
            }

            // Insets all four sides by padding; with width 120 and padding 4, the fill spans x 4
            // to 116.
            fillDrawable.setBounds((int) padding, (int) padding, (int) (progressWidth - padding), getMeasuredHeight() - (int) padding);
            fillDrawable.draw(canvas);
        }

        // Called after the fill so the button text is drawn on top of it.
        super.onDraw(canvas);
    }

    /**
     * 设置最大进度
     *
     * @param maxProgress 最大进度
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        // postInvalidate queues a redraw and may be called off the UI thread.
        postInvalidate();
    }

    /**
     * 设置最小进度
     *
     * @param minProgress 最小进度
     */
    public void setMinProgress(int minProgress) {
        this.minProgress = minProgress;
        postInvalidate();
    }

    /**
     * 设置当前进度
     *
     * @param progress 当前进度
     */
    public void setProgress(int progress) {
        this.progress = progress;

        // From the first call on, the progress colour replaces the background colour for good.
        setBackgroundDrawable(progressDrawable);

        // invalidate must run on the UI thread, unlike the postInvalidate used by the other
        // setters.
        invalidate();
    }
}
