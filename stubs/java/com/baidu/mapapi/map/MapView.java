// Stand-in for the Baidu map SDK: the map view. There are no map tiles: it is a plain FrameLayout
// that shows its BaiduMap's markers as small ImageViews (tag = the Marker; a tap on one calls the
// OnMarkerClickListener), the info window view, route lines and the "my location" dot, placed by a
// Web Mercator projection around the map status target (centre) and zoom. A tap elsewhere on the
// map calls OnMapClickListener.onMapClick with the point under the finger.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private static final int TILE_SIZE = 256;
    private final BaiduMap baiduMap;
    private final List<ImageView> markerViews = new ArrayList<>();
    private View shownInfoView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE8E4D8);
        baiduMap = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return baiduMap;
    }

    /** No zoom buttons or scale bar are drawn here. */
    public void showZoomControls(boolean show) {
    }

    public void showScaleControl(boolean show) {
    }

    /** No map engine to resume, pause or release. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    int getMapWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int getMapHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    /** The overlays or the info window changed: rebuild the marker and info window views. */
    void overlaysChanged() {
        for (ImageView view : markerViews) {
            removeView(view);
        }
        markerViews.clear();
        for (Overlay overlay : baiduMap.overlays) {
            if (overlay instanceof Marker) {
                final Marker marker = (Marker) overlay;
                ImageView view = new ImageView(getContext());
                view.setImageBitmap(marker.getIcon().getBitmap());
                view.setTag(marker);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        baiduMap.markerTapped(marker);
                    }
                });
                addView(view, new LayoutParams(marker.getIcon().getBitmap().getWidth(),
                        marker.getIcon().getBitmap().getHeight()));
                markerViews.add(view);
            }
        }
        View infoView = baiduMap.infoWindow != null ? baiduMap.infoWindow.view : null;
        if (shownInfoView != infoView) {
            if (shownInfoView != null) {
                removeView(shownInfoView);
            }
            if (infoView != null) {
                addView(infoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            shownInfoView = infoView;
        }
        statusChanged();
    }

    /** The centre, zoom or location moved: place the views again and redraw the lines. */
    void statusChanged() {
        placeViews();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeViews();
    }

    private void placeViews() {
        // A marker's icon stands on its point (bottom centre).
        for (ImageView view : markerViews) {
            Marker marker = (Marker) view.getTag();
            float[] xy = toScreen(marker.getPosition());
            view.setTranslationX(xy[0] - view.getLayoutParams().width / 2f);
            view.setTranslationY(xy[1] - view.getLayoutParams().height);
        }
        if (shownInfoView != null) {
            float[] xy = toScreen(baiduMap.infoWindow.position);
            shownInfoView.setTranslationX(xy[0] - shownInfoView.getWidth() / 2f);
            shownInfoView.setTranslationY(xy[1] + baiduMap.infoWindow.yOffset - shownInfoView.getHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Lines and the location dot lie under the markers.
        for (Overlay overlay : baiduMap.overlays) {
            if (overlay instanceof Polyline) {
                Polyline line = (Polyline) overlay;
                Path path = new Path();
                for (int i = 0; i < line.getPoints().size(); i++) {
                    float[] xy = toScreen(line.getPoints().get(i));
                    if (i == 0) {
                        path.moveTo(xy[0], xy[1]);
                    } else {
                        path.lineTo(xy[0], xy[1]);
                    }
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(line.getColor());
                paint.setStrokeWidth(line.getWidth());
                canvas.drawPath(path, paint);
            }
        }
        if (baiduMap.myLocationEnabled && baiduMap.myLocationData != null) {
            float[] xy = toScreen(new LatLng(baiduMap.myLocationData.latitude, baiduMap.myLocationData.longitude));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
            canvas.drawCircle(xy[0], xy[1], 12, paint);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            baiduMap.mapTapped(fromScreen(event.getX(), event.getY()));
            return true;
        }
        return super.onTouchEvent(event);
    }

    private float[] toScreen(LatLng point) {
        MapStatus status = baiduMap.getStatus();
        double x = worldX(point.longitude, status.zoom) - worldX(status.target.longitude, status.zoom);
        double y = worldY(point.latitude, status.zoom) - worldY(status.target.latitude, status.zoom);
        return new float[]{(float) (getMapWidth() / 2.0 + x), (float) (getMapHeight() / 2.0 + y)};
    }

    private LatLng fromScreen(float sx, float sy) {
        MapStatus status = baiduMap.getStatus();
        double world = TILE_SIZE * Math.pow(2, status.zoom);
        double x = worldX(status.target.longitude, status.zoom) + sx - getMapWidth() / 2.0;
        double y = worldY(status.target.latitude, status.zoom) + sy - getMapHeight() / 2.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        return new LatLng(lat, x / world * 360 - 180);
    }

    /** Web Mercator pixel x of a longitude at a zoom. */
    static double worldX(double longitude, float zoom) {
        return (longitude + 180) / 360 * TILE_SIZE * Math.pow(2, zoom);
    }

    /** Web Mercator pixel y of a latitude at a zoom (grows southwards). */
    static double worldY(double latitude, float zoom) {
        double phi = Math.toRadians(latitude);
        double merc = Math.log(Math.tan(phi) + 1 / Math.cos(phi));
        return (1 - merc / Math.PI) / 2 * TILE_SIZE * Math.pow(2, zoom);
    }

    /** The largest zoom at which the bounds fill at most 80% of a width x height map. */
    static float zoomToFit(LatLngBounds bounds, int width, int height, float currentZoom) {
        double dx = worldX(bounds.northeast.longitude, 0) - worldX(bounds.southwest.longitude, 0);
        double dy = worldY(bounds.southwest.latitude, 0) - worldY(bounds.northeast.latitude, 0);
        if (dx == 0 && dy == 0) {
            return currentZoom;
        }
        double scale = Math.min(width * 0.8 / dx, height * 0.8 / dy);
        return (float) (Math.log(scale) / Math.log(2));
    }
}
