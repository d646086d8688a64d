// Stand-in for PhotoView (com.github.chrisbanes:PhotoView): an ImageView that zooms with two
// fingers, never below its minimum scale, and reports each scale change.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Keeps the pinch scale in zoom and lays it over a centred fit on each change.
 */
public class PhotoView extends AppCompatImageView {

    public interface OnScaleChangedListener {
        void onScaleChange(float scaleFactor, float focusX, float focusY);
    }

    private final Matrix zoom = new Matrix();
    private final ScaleGestureDetector detector;
    private float scale = 1f;
    private float minimumScale = 1f;
    private OnScaleChangedListener onScaleChangedListener;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Only the minimum bounds zoom here; PhotoView also has a maximum scale and
                // handles drags and double taps.
                float factor = Math.max(minimumScale, scale * d.getScaleFactor()) / scale;
                if (factor != 1f) {
                    scale *= factor;
                    zoom.postScale(factor, factor, d.getFocusX(), d.getFocusY());
                    applyMatrix();
                    if (onScaleChangedListener != null) {
                        onScaleChangedListener.onScaleChange(factor, d.getFocusX(), d.getFocusY());
                    }
                }
                return true;
            }
        });
    }

    /**
     * Takes any value, unlike PhotoView, which throws unless it is below the medium and maximum
     * scales.
     */
    public void setMinimumScale(float minimumScale) {
        this.minimumScale = minimumScale;
    }

    public void setOnScaleChangeListener(OnScaleChangedListener listener) {
        onScaleChangedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // While two fingers zoom, the pager around must not take the gesture as a swipe.
        if (event.getPointerCount() > 1 && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    // The image fits the view centred, then the pinch zoom applies on top.
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || zoom == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.postConcat(zoom);
        setImageMatrix(matrix);
    }
}
