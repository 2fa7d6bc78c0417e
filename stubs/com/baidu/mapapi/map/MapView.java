// Stand-in for the Baidu map SDK's MapView (not served by any registry): a FrameLayout that draws a plain grid
// "map" with a centre mark, the centre coordinates, zoom and logo, instead of map tiles. Dragging it pans the centre
// (start / change / finish reach the BaiduMap's OnMapStatusChangeListener); getMap() gives its BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

/**
 * Pans only by a one-finger drag, whereas the SDK's MapView also zooms by pinch and double tap and
 * flings. onResume and onPause here only set a flag and do not pause drawing. onDestroy releases
 * only the BaiduMap's listener and queued callbacks.
 */
public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);
    private final Paint grid = new Paint();
    private final Paint mark = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LogoPosition logoPosition = LogoPosition.logoPostionleftBottom;
    private float lastX, lastY;
    private boolean panning;
    private boolean resumed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setBackgroundColor(0xfff2efe9);
        grid.setColor(0xffd9d4c7);
        grid.setStrokeWidth(1f);
        mark.setColor(0xffe8453c);
        mark.setStrokeWidth(4f);
        text.setColor(Color.DKGRAY);
        text.setTextSize(12f * getResources().getDisplayMetrics().scaledDensity);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void setLogoPosition(LogoPosition position) {
        logoPosition = position;
        invalidate();
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        map.destroy();
    }

    /** Metres per pixel at the status' zoom (level 18 ≈ 1 m per px, halving per level). */
    private static double metresPerPixel(MapStatus status) {
        return Math.pow(2, 18 - status.zoom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MapStatus status = map.status();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                panning = true;
                map.notifyStart(status, BaiduMap.REASON_GESTURE);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!panning) {
                    return false;
                }
                double mpp = metresPerPixel(status);
                double dLat = (event.getY() - lastY) * mpp / 111320.0;
                double dLng = -(event.getX() - lastX) * mpp / (111320.0 * Math.cos(Math.toRadians(status.target.latitude)));
                lastX = event.getX();
                lastY = event.getY();
                LatLng target = new LatLng(status.target.latitude + dLat, status.target.longitude + dLng);
                MapStatus moved = new MapStatus.Builder().target(target).zoom(status.zoom).build();
                map.moveTo(moved);
                map.notifyChange(moved);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (panning) {
                    panning = false;
                    map.notifyFinish(map.status());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        float density = getResources().getDisplayMetrics().density;
        float step = 48 * density;
        for (float x = (w / 2f) % step; x < w; x += step) {
            canvas.drawLine(x, 0, x, h, grid);
        }
        for (float y = (h / 2f) % step; y < h; y += step) {
            canvas.drawLine(0, y, w, y, grid);
        }
        float cx = w / 2f, cy = h / 2f, r = 10 * density;
        canvas.drawLine(cx - r, cy, cx + r, cy, mark);
        canvas.drawLine(cx, cy - r, cx, cy + r, mark);
        MapStatus status = map.status();
        String centre = String.format(Locale.US, "%.6f, %.6f  z%.0f", status.target.latitude, status.target.longitude, status.zoom);
        canvas.drawText(centre, 8 * density, text.getTextSize() + 8 * density, text);
        if (logoPosition == LogoPosition.logoPostionleftBottom) {
            canvas.drawText("Baidu (stand-in)", 8 * density, h - 8 * density, text);
        }
    }
}
