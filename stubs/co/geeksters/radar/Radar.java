// Stand-in for the radar library (not served by any registry): a round view with the reference
// point in its middle and the points nearer to it than the max distance (metres) placed by
// distance and bearing; getTouchedPoints(event) gives the points drawn under a touch.
package co.geeksters.radar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Radar extends View {
    private RadarPoint reference;
    private List<RadarPoint> points = new ArrayList<>();
    private int maxDistance = 1000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dot;

    public Radar(Context context, AttributeSet attrs) {
        super(context, attrs);
        dot = 6 * context.getResources().getDisplayMetrics().density;
    }

    public void setReferencePoint(RadarPoint point) {
        reference = point;
        invalidate();
    }

    public void setPoints(List<RadarPoint> points) {
        this.points = points;
        invalidate();
    }

    public void setMaxDistance(int metres) {
        maxDistance = metres;
        invalidate();
    }

    /** Where the point is drawn, or null when it lies beyond the max distance. */
    private float[] place(RadarPoint point) {
        float[] result = new float[2];
        Location.distanceBetween(reference.latitude, reference.longitude, point.latitude, point.longitude, result);
        if (result[0] > maxDistance) return null;
        float radius = Math.min(getWidth(), getHeight()) / 2f - dot;
        double r = radius * result[0] / maxDistance, bearing = Math.toRadians(result[1]);
        return new float[]{(float) (getWidth() / 2f + r * Math.sin(bearing)), (float) (getHeight() / 2f - r * Math.cos(bearing))};
    }

    /** The points drawn within reach of the touch. */
    public List<RadarPoint> getTouchedPoints(MotionEvent event) {
        List<RadarPoint> hits = new ArrayList<>();
        for (RadarPoint point : points) {
            float[] at = reference == null ? null : place(point);
            if (at != null && Math.hypot(at[0] - event.getX(), at[1] - event.getY()) <= 3 * dot) hits.add(point);
        }
        return hits;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int size = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy) - dot;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0x0B, 0x3D, 0x1F));
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
        for (int ring = 1; ring <= 3; ring++) canvas.drawCircle(cx, cy, radius * ring / 3, paint);
        if (reference == null) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, dot, paint);
        paint.setColor(Color.YELLOW);
        for (RadarPoint point : points) {
            float[] at = place(point);
            if (at != null) canvas.drawCircle(at[0], at[1], dot, paint);
        }
    }
}
