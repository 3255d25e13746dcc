/*
 * Displays a drawable through an image matrix built from two parts: baseMatrix places the image in
 * the view, zoomMatrix holds the pinch zoom on top. A change of drawable, view size or fit mode
 * rebuilds the placement and drops the zoom; each pinch step changes only zoomMatrix, and
 * updateMatrix combines both.
 */
package com.raltalix.digivents.ui.components.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that can fit its image to the view and zooms it with a pinch.
 */
public class ImageViewTouch extends ImageView {
    private static final float MAX_ZOOM = 4f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private boolean fitToScreen;
    /**
     * The total pinch scale, kept between 1 and MAX_ZOOM by onScale.
     */
    private float zoom = 1f;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new total and turns it back into a step; at zoom 3 a pinch factor of
                // 2 would give 6, clamped to 4, so the step is 4/3 and zoom ends at 4.
                float factor = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor())) / zoom;
                zoom *= factor;
                // Scaling around the pinch focus keeps the point between the fingers in place.
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                updateMatrix();
                return true;
            }
        });
    }

    /**
     * With fit the whole image is scaled (up or down) into the view, centred; otherwise it is centred at its size.
     */
    public void setFitToScreen(boolean fit) {
        fitToScreen = fit;
        resetMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Claims every touch so the detector gets the rest of the gesture.
        return true;
    }

    private void resetMatrix() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        zoomMatrix.reset();
        zoom = 1f;
        // Before layout the width or height is 0, so the image stays unplaced until onSizeChanged
        // calls this again.
        if (d != null && getWidth() > 0 && getHeight() > 0) {
            RectF image = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF view = new RectF(0, 0, getWidth(), getHeight());
            if (fitToScreen)
                baseMatrix.setRectToRect(image, view, Matrix.ScaleToFit.CENTER);
            else
                baseMatrix.setTranslate((view.width() - image.width()) / 2, (view.height() - image.height()) / 2);
        }
        updateMatrix();
    }

    private void updateMatrix() {
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(zoomMatrix);
        setImageMatrix(m);
    }
}
