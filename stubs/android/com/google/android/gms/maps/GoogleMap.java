/*
 * Stand-in for Google Play services maps' GoogleMap: the real maps library needs the Play services
 * app and AndroidX; this keeps markers, polylines and a camera, and answers taps on the map view,
 * so the app's map code runs under Robolectric and what it puts on the map can be asserted.
 */
package com.google.android.gms.maps;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The map shown by a SupportMapFragment. Nothing is drawn: the map keeps its markers (in the order
 * added, the last on top), its lines and its camera. Camera moves take effect at once, animated or
 * not; the camera change listener is then called on the main thread once the map view has a size.
 * A tap on the map view goes to the marker whose icon it hits, else to the map click listener.
 */
public final class GoogleMap {

    /** Zoom levels are kept within these limits. */
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    /** Size of the default pin, in dp, for markers with no icon. */
    private static final int DEFAULT_PIN_WIDTH = 24;
    private static final int DEFAULT_PIN_HEIGHT = 40;

    private final LinkedHashMap<Marker, MarkerOptions> mMarkers = new LinkedHashMap<>();
    private final ArrayList<Polyline> mPolylines = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private View mView;
    private float mDownX, mDownY;

    private OnMarkerClickListener mOnMarkerClickListener;
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMapClickListener mOnMapClickListener;

    GoogleMap() {
    }

    /**
     * Shows the map in the view: its size sets the projection, and its taps reach the markers and
     * the map click listener.
     */
    void setView(View view) {
        mView = view;
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    mDownX = event.getX();
                    mDownY = event.getY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.hypot(event.getX() - mDownX, event.getY() - mDownY)
                        <= ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                    onTap(event.getX(), event.getY());
                }
                return true;
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.put(marker, options);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        mPolylines.add(polyline);
        return polyline;
    }

    /**
     * Stand-in only: the markers on the map, in the order they were added.
     */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers.keySet());
    }

    /**
     * Stand-in only: the lines on the map, in the order they were added.
     */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(mPolylines);
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition camera = update.apply(getWidth(), getHeight(), getDensity());
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, camera.zoom));
        mCamera = new CameraPosition(camera.target, zoom, camera.tilt, camera.bearing);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyCameraChange();
            }
        });
    }

    /**
     * Moves the camera as moveCamera does: there are no frames to animate.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    /**
     * @return the projection of the current camera onto the map view as it is now
     */
    public Projection getProjection() {
        return new Projection(mCamera, getWidth(), getHeight(), getDensity());
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Nothing is drawn, so there is no location dot to show.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    /**
     * Tells the camera change listener of the current camera, waiting for the map view's first
     * layout if it has no size yet.
     */
    private void notifyCameraChange() {
        if (mView != null && (mView.getWidth() == 0 || mView.getHeight() == 0)) {
            mView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (right > left && bottom > top) {
                        v.removeOnLayoutChangeListener(this);
                        notifyCameraChange();
                    }
                }
            });
        } else if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(mCamera);
        }
    }

    /**
     * A tap on the topmost marker whose icon holds the point goes to the marker click listener;
     * when there is none, or it returns false, the camera centres on the marker. A tap on no
     * marker goes to the map click listener with the coordinates under it.
     */
    private void onTap(float x, float y) {
        Projection projection = getProjection();
        List<Marker> markers = getMarkers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (iconHolds(mMarkers.get(marker), projection, x, y)) {
                if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
                    moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                            marker.getPosition(), mCamera.zoom, mCamera.tilt, mCamera.bearing)));
                }
                return;
            }
        }
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    /**
     * @return whether the marker's icon, placed by its anchor on its position, holds the point
     */
    private boolean iconHolds(MarkerOptions options, Projection projection, float x, float y) {
        float width = DEFAULT_PIN_WIDTH * getDensity();
        float height = DEFAULT_PIN_HEIGHT * getDensity();
        if (options.getIcon() != null) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(mView.getResources(), options.getIcon().getResourceId(), bounds);
            width = bounds.outWidth;
            height = bounds.outHeight;
        }
        Point anchor = projection.toScreenLocation(options.getPosition());
        float left = anchor.x - options.getAnchorU() * width;
        float top = anchor.y - options.getAnchorV() * height;
        return x >= left && x <= left + width && y >= top && y <= top + height;
    }

    private int getWidth() {
        return mView == null ? 0 : mView.getWidth();
    }

    private int getHeight() {
        return mView == null ? 0 : mView.getHeight();
    }

    private float getDensity() {
        return mView == null ? 1 : mView.getResources().getDisplayMetrics().density;
    }

    /**
     * Told when a marker is tapped.
     */
    public interface OnMarkerClickListener {

        /**
         * @return true when the tap is handled, false to let the map centre on the marker
         */
        boolean onMarkerClick(Marker marker);
    }

    /**
     * Told of the camera after it moves.
     */
    public interface OnCameraChangeListener {

        void onCameraChange(CameraPosition position);
    }

    /**
     * Told when the map is tapped away from any marker.
     */
    public interface OnMapClickListener {

        void onMapClick(LatLng point);
    }
}
