/*
 * Overlay view that paints a filled yellow dot of radius 10 pixels at each point given to
 * setPoints, drawn after the view's own content.
 */
package ca.elvenix.SmartBus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Marks the points where the camera found the QR code over the camera preview.
 */
public class PointsOverlayView extends View {

    private PointF[] points;
    private final Paint paint = new Paint();

    public PointsOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setPoints(PointF[] points) {
        // Points are taken as view coordinates. Null or an empty array draws nothing, and
        // invalidate schedules the redraw.
        this.points = points;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (points != null) {
            for (PointF point : points) {
                canvas.drawCircle(point.x, point.y, 10, paint);
            }
        }
    }
}
