/*
 * Keeps finished strokes in a white bitmap and the stroke in progress in a Path. A touch builds
 * the path; lifting the finger paints the path into the bitmap through bitmapCanvas and then
 * notifies the listener. onDraw shows the bitmap with the live path on top. The bitmap is made
 * only in onSizeChanged, so a stroke finished before the first sizing is not kept.
 */
package alrino.org.earhospital.parentView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signature pad: the finger's strokes are drawn in black on a white bitmap, which the view shows
 * (so a capture of the view is the signature). The listener hears of every finished stroke.
 */
public class SignView extends View {

    public interface isSignListener {
        void sign();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private float lastX, lastY;
    private isSignListener listener;

    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setIsListener(isSignListener listener) {
        this.listener = listener;
    }

    /**
     * Erases everything drawn so far.
     */
    public void clear() {
        // Dropping the live path as well as wiping the bitmap leaves nothing for onDraw to show.
        path.reset();
        if (bitmap != null) {
            bitmap.eraseColor(Color.WHITE);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        // Strokes from the old bitmap are copied to the top left of the new one. Whatever lies
        // beyond a smaller new size is cut off.
        Bitmap old = bitmap;
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmapCanvas = new Canvas(bitmap);
        if (old != null) {
            bitmapCanvas.drawBitmap(old, 0, 0, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        canvas.drawPath(path, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a dialog or scroll view from taking the stroke away.
                getParent().requestDisallowInterceptTouchEvent(true);
                path.reset();
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // The previous point is the control point and the midpoint is the end, which
                // smooths the line. Going from (10,10) to (20,30), the curve ends at (15,20).
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // The last segment reaches the lift point before the stroke is painted into the
                // bitmap and the path is cleared.
                path.lineTo(x, y);
                if (bitmapCanvas != null) {
                    bitmapCanvas.drawPath(path, paint);
                }
                path.reset();
                if (listener != null) {
                    listener.sign();
                }
                break;
            // A cancelled stroke is discarded without being painted or reported.
            case MotionEvent.ACTION_CANCEL:
                path.reset();
                break;
        }
        invalidate();
        return true;
    }
}
