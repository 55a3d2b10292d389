// Stand-in for Google Play services maps (com.google.android.gms.maps): the Play services host
// is absent here and its AARs are not used. The map keeps its markers, lines and camera moves
// and shows them plainly (dots, icons, titles and lines on a blank ground, framed by the last
// camera move). Host-side getters let tests read them: getMarkers(), getPolylines(),
// getCameraUpdates().
package com.google.android.gms.maps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<CameraUpdate> cameraUpdates = new ArrayList<>();
    private OnMapLoadedCallback loadedCallback;
    private View view;

    GoogleMap() {
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        redraw();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, new Marker.Owner() {
            @Override
            public void remove(Marker m) {
                markers.remove(m);
                redraw();
            }
        });
        markers.add(marker);
        redraw();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        redraw();
        return polyline;
    }

    public void animateCamera(CameraUpdate update) {
        cameraUpdates.add(update);
        redraw();
    }

    /** The map is loaded as soon as it exists: the callback runs once, posted to the main looper. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OnMapLoadedCallback c = loadedCallback;
                loadedCallback = null;
                if (c != null) {
                    c.onMapLoaded();
                }
            }
        });
    }

    /** Host side: the markers now on the map, oldest first. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Host side: the lines now on the map, oldest first. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** Host side: every camera move so far, oldest first. */
    public List<CameraUpdate> getCameraUpdates() {
        return new ArrayList<>(cameraUpdates);
    }

    View createView(Context context) {
        view = new MapDrawing(context);
        return view;
    }

    private void redraw() {
        if (view != null) {
            view.invalidate();
        }
    }

    private static double worldX(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    private static double worldY(LatLng p) {
        double lat = Math.toRadians(Math.max(-85, Math.min(85, p.latitude)));
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
    }

    /** Draws the map's content in Web-Mercator projection, framed by the last camera move. */
    private final class MapDrawing extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density;

        MapDrawing(Context context) {
            super(context);
            density = context.getResources().getDisplayMetrics().density;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.rgb(232, 238, 224));
            int w = getWidth();
            int h = getHeight();
            if (w == 0 || h == 0) {
                return;
            }
            double cx, cy, scale;
            CameraUpdate camera = cameraUpdates.isEmpty() ? null : cameraUpdates.get(cameraUpdates.size() - 1);
            LatLngBounds fit = camera != null ? camera.getBounds() : null;
            int padding = camera != null ? camera.getPadding() : (int) (24 * density);
            if (camera == null) {
                LatLngBounds.Builder all = new LatLngBounds.Builder();
                int n = 0;
                for (Marker m : markers) {
                    all.include(m.getPosition());
                    n++;
                }
                for (Polyline line : polylines) {
                    for (LatLng p : line.getPoints()) {
                        all.include(p);
                        n++;
                    }
                }
                if (n == 0) {
                    return;
                }
                fit = all.build();
            }
            if (fit != null) {
                double x0 = worldX(fit.southwest), x1 = worldX(fit.northeast);
                double y0 = worldY(fit.northeast), y1 = worldY(fit.southwest);
                cx = (x0 + x1) / 2;
                cy = (y0 + y1) / 2;
                double sx = x1 > x0 ? Math.max(1, w - 2 * padding) / (x1 - x0) : Double.MAX_VALUE;
                double sy = y1 > y0 ? Math.max(1, h - 2 * padding) / (y1 - y0) : Double.MAX_VALUE;
                scale = Math.min(sx, sy);
                if (scale == Double.MAX_VALUE) {
                    scale = 256 * density * Math.pow(2, 15);
                }
            } else {
                cx = worldX(camera.getTarget());
                cy = worldY(camera.getTarget());
                scale = 256 * density * Math.pow(2, camera.getZoom());
            }

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            for (Polyline line : polylines) {
                paint.setColor(line.getColor());
                paint.setStrokeWidth(line.getWidth());
                List<LatLng> points = line.getPoints();
                for (int i = 1; i < points.size(); i++) {
                    canvas.drawLine(px(points.get(i - 1), cx, scale, w), py(points.get(i - 1), cy, scale, h),
                            px(points.get(i), cx, scale, w), py(points.get(i), cy, scale, h), paint);
                }
            }

            float radius = 6 * density;
            float iconSize = 24 * density;
            paint.setTextSize(12 * density);
            for (Marker m : markers) {
                float x = px(m.getPosition(), cx, scale, w);
                float y = py(m.getPosition(), cy, scale, h);
                Drawable icon = null;
                if (m.getIcon() != null && m.getIcon().getResourceId() != 0) {
                    try {
                        icon = getResources().getDrawable(m.getIcon().getResourceId(), null);
                    } catch (Resources.NotFoundException e) {
                        icon = null;
                    }
                }
                if (icon != null) {
                    icon.setBounds((int) (x - iconSize / 2), (int) (y - iconSize), (int) (x + iconSize / 2), (int) y);
                    icon.draw(canvas);
                } else {
                    float hue = m.getIcon() != null && !Float.isNaN(m.getIcon().getHue()) ? m.getIcon().getHue() : 0;
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.HSVToColor(new float[]{hue, 1f, 0.9f}));
                    canvas.drawCircle(x, y, radius, paint);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(density);
                    paint.setColor(Color.DKGRAY);
                    canvas.drawCircle(x, y, radius, paint);
                }
                if (m.getTitle() != null) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.BLACK);
                    canvas.drawText(m.getTitle(), x + radius + 2 * density, y + 4 * density, paint);
                }
            }
        }

        private float px(LatLng p, double cx, double scale, int w) {
            return (float) (w / 2.0 + (worldX(p) - cx) * scale);
        }

        private float py(LatLng p, double cy, double scale, int h) {
            return (float) (h / 2.0 + (worldY(p) - cy) * scale);
        }
    }
}
