// Stands in for the Mapbox Android map SDK 5.x MapboxMap, which can't be had: keeps the camera, the
// markers, and the style images, sources and layers it is given, draws them on its MapView, answers
// rendered-feature queries from them, and calls the click and camera listeners.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.support.annotation.NonNull;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.models.Position;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MapboxMap {

    private static final double MAX_ZOOM = 25.5;
    /** Half the side of a marker drawn without an icon, in dp. */
    private static final int DEFAULT_MARKER_DP = 12;

    private final MapView mapView;
    private final UiSettings uiSettings;
    private final Projection projection;
    private final Paint defaultMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private final List<Marker> markers = new ArrayList<>();
    private final Map<String, Bitmap> images = new HashMap<>();
    private final Map<String, Source> sources = new HashMap<>();
    private final List<Layer> layers = new ArrayList<>();
    private final List<OnCameraMoveListener> cameraMoveListeners = new ArrayList<>();
    private final List<OnCameraIdleListener> cameraIdleListeners = new ArrayList<>();
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
        uiSettings = new UiSettings(mapView);
        projection = new Projection(this);
        defaultMarkerPaint.setColor(0xFFE55E5E);
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public void setCameraPosition(CameraPosition cameraPosition) {
        jumpTo(cameraPosition);
        mapView.handler.post(new Runnable() {
            @Override
            public void run() {
                cameraMoved();
            }
        });
    }

    /** Moves the camera later on the main thread, as the SDK's animation ends later. */
    public final void animateCamera(final CameraUpdate update) {
        mapView.handler.post(new Runnable() {
            @Override
            public void run() {
                jumpTo(update.getCameraPosition(MapboxMap.this));
                cameraMoved();
            }
        });
    }

    public void addOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListeners.add(listener);
    }

    public void addOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListeners.add(listener);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    /** The location layer is never enabled, so there is no location of its own. */
    public Location getMyLocation() {
        return null;
    }

    public Marker addMarker(MarkerOptions markerOptions) {
        Marker marker = markerOptions.getMarker();
        marker.setMapboxMap(this);
        markers.add(marker);
        mapView.invalidate();
        return marker;
    }

    public void updateMarker(Marker updatedMarker) {
        mapView.invalidate();
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
        mapView.invalidate();
    }

    /** Removes every marker; style sources and layers stay. */
    public void clear() {
        markers.clear();
        mapView.invalidate();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /** Never called: no marker here has a title or snippet, so no info window opens. */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    /** Keeps a copy: callers recycle the bitmap right after. */
    public void addImage(String name, Bitmap image) {
        images.put(name, image.copy(Bitmap.Config.ARGB_8888, false));
        mapView.invalidate();
    }

    public void addSource(Source source) {
        sources.put(source.getId(), source);
        mapView.invalidate();
    }

    public Source getSource(String sourceId) {
        return sources.get(sourceId);
    }

    @SuppressWarnings("unchecked")
    public <T extends Source> T getSourceAs(String sourceId) {
        return (T) sources.get(sourceId);
    }

    public Source removeSource(String sourceId) {
        Source source = sources.remove(sourceId);
        mapView.invalidate();
        return source;
    }

    public void addLayer(Layer layer) {
        layers.add(layer);
        mapView.invalidate();
    }

    public Layer getLayer(String layerId) {
        for (Layer layer : layers) {
            if (layer.getId().equals(layerId)) {
                return layer;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Layer> T getLayerAs(String layerId) {
        return (T) getLayer(layerId);
    }

    public Layer removeLayer(String layerId) {
        Layer layer = getLayer(layerId);
        layers.remove(layer);
        mapView.invalidate();
        return layer;
    }

    /** The features of the named layers (all when none) whose drawn icon meets the box. */
    public List<Feature> queryRenderedFeatures(RectF coordinates, String... layerIds) {
        return symbols(null, coordinates, layerIds.length == 0 ? null : Arrays.asList(layerIds));
    }

    float getDensity() {
        return mapView.getResources().getDisplayMetrics().density;
    }

    void draw(Canvas canvas) {
        symbols(canvas, null, null);
        for (Marker marker : markers) {
            if (marker.getIcon() != null) {
                canvas.drawBitmap(marker.getIcon().getBitmap(), null, box(marker), null);
            } else {
                canvas.drawOval(box(marker), defaultMarkerPaint);
            }
        }
    }

    /** A tap on a marker (topmost first) clicks it, anywhere else clicks the map. */
    void onTap(PointF point) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            if (box(markers.get(i)).contains(point.x, point.y)) {
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.onMarkerClick(markers.get(i));
                }
                return;
            }
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(projection.fromScreenLocation(point));
        }
    }

    private void jumpTo(CameraPosition position) {
        camera = new CameraPosition(position.target != null ? position.target : camera.target,
                position.zoom >= 0 ? Math.min(position.zoom, MAX_ZOOM) : camera.zoom,
                position.tilt >= 0 ? position.tilt : camera.tilt,
                position.bearing >= 0 ? position.bearing : camera.bearing);
        mapView.invalidate();
    }

    private void cameraMoved() {
        for (OnCameraMoveListener listener : cameraMoveListeners) {
            listener.onCameraMove();
        }
        for (OnCameraIdleListener listener : cameraIdleListeners) {
            listener.onCameraIdle();
        }
    }

    /**
     * Walks the point features of the symbol layers named (all when null) that have their icon image:
     * draws each icon on the canvas if one is given, else returns the features whose icon meets the box.
     */
    private List<Feature> symbols(Canvas canvas, RectF box, List<String> layerIds) {
        List<Feature> found = new ArrayList<>();
        for (Layer layer : layers) {
            if (!(layer instanceof SymbolLayer) || (layerIds != null && !layerIds.contains(layer.getId()))) {
                continue;
            }
            Source source = sources.get(((SymbolLayer) layer).getSourceId());
            PropertyValue<String> iconImage = ((SymbolLayer) layer).getIconImage();
            if (!(source instanceof GeoJsonSource) || iconImage == null) {
                continue;
            }
            for (Feature feature : ((GeoJsonSource) source).getFeatureCollection().getFeatures()) {
                String name = iconImage.value;
                if (name.startsWith("{") && name.endsWith("}")) {
                    name = feature.getStringProperty(name.substring(1, name.length() - 1));
                }
                Bitmap icon = images.get(name);
                if (icon == null || !(feature.getGeometry() instanceof Point)) {
                    continue;
                }
                Position position = ((Point) feature.getGeometry()).getCoordinates();
                RectF drawn = box(new LatLng(position.getLatitude(), position.getLongitude()), icon);
                if (canvas != null) {
                    canvas.drawBitmap(icon, null, drawn, null);
                } else if (RectF.intersects(drawn, box)) {
                    found.add(feature);
                }
            }
        }
        return found;
    }

    private RectF box(Marker marker) {
        return box(marker.getPosition(), marker.getIcon() == null ? null : marker.getIcon().getBitmap());
    }

    /** The screen box of an icon centred on the location, or of the default marker when there is none. */
    private RectF box(LatLng location, Bitmap icon) {
        PointF at = projection.toScreenLocation(location);
        float halfWidth = icon != null ? icon.getWidth() / 2f : DEFAULT_MARKER_DP * getDensity();
        float halfHeight = icon != null ? icon.getHeight() / 2f : DEFAULT_MARKER_DP * getDensity();
        return new RectF(at.x - halfWidth, at.y - halfHeight, at.x + halfWidth, at.y + halfHeight);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(@NonNull Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(@NonNull LatLng point);
    }

    public interface OnInfoWindowClickListener {
        boolean onInfoWindowClick(@NonNull Marker marker);
    }
}
