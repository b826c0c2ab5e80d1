/*
 * Draws with a finger on a white bitmap that matches the view's size. onSizeChanged creates the
 * bitmap and a canvas on it. onTouchEvent joins each touch point to the one before it with a
 * round-capped black line, and clear repaints the bitmap white.
 */
package jp.co.pridato.iwebsmartbrowser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view the finger draws on: each stroke is painted into the bitmap the view shows, so
 * getDrawable() holds the drawing.
 */
public class DrawableImageView extends AppCompatImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Canvas canvas;
    private float lastX;
    private float lastY;

    public DrawableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 8 density-independent pixels. For example, a density of 2 gives 16 pixels.
        paint.setStrokeWidth(8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change creates a new white bitmap, so a resize erases the drawing. Zero sizes
        // are skipped because no bitmap can be created at those sizes.
        if (w > 0 && h > 0) {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            setImageBitmap(bitmap);
            clear();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the first layout there is no canvas. Returning false leaves the touch to other
        // views.
        if (canvas == null) return false;
        // ACTION_DOWN only records where the stroke starts. Every later event, including UP, draws
        // from the last point. Returning true is what keeps the later events of the gesture coming
        // to this view.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            canvas.drawLine(lastX, lastY, event.getX(), event.getY(), paint);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    public void clear() {
        if (canvas == null) return;
        canvas.drawColor(Color.WHITE);
        invalidate();
    }

}
