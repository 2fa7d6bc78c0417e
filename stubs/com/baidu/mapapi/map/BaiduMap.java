// Stand-in for the Baidu map SDK's BaiduMap (not served by any registry): the state of a MapView. Applying a
// MapStatusUpdate (set or animate) moves the centre and zoom at once, redraws the view and then, on the main thread,
// tells the OnMapStatusChangeListener start / change / finish, as a pan of the view does.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

public class BaiduMap {

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    static final int REASON_GESTURE = 1;
    static final int REASON_DEVELOPER_ANIMATION = 3;

    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private MapStatus status = new MapStatus.Builder().build();
    private OnMapStatusChangeListener listener;
    private boolean destroyed;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.listener = listener;
    }

    public void setMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    private void apply(MapStatusUpdate update) {
        if (update == null || update.status == null || destroyed) {
            return;
        }
        status = update.status;
        view.invalidate();
        final MapStatus moved = status;
        main.post(() -> {
            notifyStart(moved, REASON_DEVELOPER_ANIMATION);
            notifyChange(moved);
            notifyFinish(moved);
        });
    }

    MapStatus status() {
        return status;
    }

    /** A pan of the view: new status now, listener told by the view. */
    void moveTo(MapStatus newStatus) {
        status = newStatus;
        view.invalidate();
    }

    void notifyStart(MapStatus s, int reason) {
        if (listener != null && !destroyed) {
            listener.onMapStatusChangeStart(s);
            listener.onMapStatusChangeStart(s, reason);
        }
    }

    void notifyChange(MapStatus s) {
        if (listener != null && !destroyed) {
            listener.onMapStatusChange(s);
        }
    }

    void notifyFinish(MapStatus s) {
        if (listener != null && !destroyed) {
            listener.onMapStatusChangeFinish(s);
        }
    }

    void destroy() {
        destroyed = true;
        listener = null;
        main.removeCallbacksAndMessages(null);
    }
}
