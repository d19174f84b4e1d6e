package mappen.android.juxtalab.com.mappen.controllers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.ixsatro.android.commonlibrary.views.BubbleTextView;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.io.File;

import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.views.EventIcon;
import mappen.android.juxtalab.com.mappen.views.InitialCircularImageView;

/**
 * Image loading calls used by the views; each overload takes the Activity, Fragment or Context the
 * load is bound to, and the target view.
 */
public interface ImageLoaderManager extends MappenContext {

    void loadImage(Context context, String url, ImageView imageview);

    void loadThumbNailImage(Activity activity, String url, ImageView imageview);

    void loadVideoThumbNailImage(Activity activity, String path, ImageView imageView);

    void loadImage(Activity activity, String url, ImageView imageview, RequestListener listener);

    /**
     * width and height set the size the image is requested at.
     */
    void loadImage(Activity activity, String url, ImageView imageview, int width, int height,
                   RequestListener listener);

    void loadImage(Activity activity, File file, ImageView imageview, RequestListener listener);

    void loadImageWithProgress(Activity activity, String url, ImageView imageview,
                               RequestListener listener);

    void loadImageFromFile(Activity activity, String path, ImageView imageview);

    void loadImage(Activity activity, String url, ImageView imageview);

    void loadImage(Activity activity, File file, ImageView imageview);

    void loadImage(Activity activity, int resourceId, ImageView imageview);

    void loadImage(Fragment fragment, String url, ImageView imageview);

    void loadImage(Fragment fragment, int resourceId, ImageView imageview);

    /**
     * size is a single value used for the requested size.
     */
    void loadImage(Activity activity, String url, int size, ImageView imageView);

    void loadImageResizeFitCenter(Activity activity, File file, ImageView imageView,
                                  int width, int height);

    void loadImageResizeFitCenter(Activity activity, String url, ImageView imageView,
                                  int width, int height);

    void loadImageResizeCenterCrop(Activity activity, File file, ImageView imageView,
                                   int width, int height);

    void loadImageResizeCenterCrop(Activity activity, String url, ImageView imageView,
                                   int width, int height);

    void loadImageResizeFitCenter(Fragment fragment, String url, ImageView imageView, int width,
                                  int height);

    void loadImageResizeCenterCrop(Fragment fragment, String url, ImageView imageView,
                                   int width, int height);

    void loadImageDiskCacheResult(Activity activity, String url, int size,
                                  ImageView imageView);

    /**
     * showDot controls whether a dot is drawn on the bubble view.
     */
    void loadImageLocal(Activity activity, String path, BubbleTextView view, boolean showDot);

    void loadImage(Activity activity, String name, BubbleTextView textView, boolean showDot);

    void loadInitialAndImage(Context context, String url, String title,
                             InitialCircularImageView imageView);

    /**
     * This overload takes the map and an id instead of a Marker, so it locates where the icon
     * belongs by the id.
     */
    void loadMapppenIconFromUrl(Context context, String title, String url,
                                int size, boolean showChat,
                                boolean showFlag, boolean showComplete,
                                String categories, MapboxMap map, String id);

    void loadMapppenIconFromUrl(Context context, String url, int size, boolean showChat,
                                boolean showFlag, boolean showComplete, String categories,
                                Marker marker);

    void loadMapppenIconFromUrl(Context context, String url, int size, String category,
                                ImageView imageView, boolean showDot);

    void loadEvent(Context context, EventEntity event, int size, EventIcon.Icon icon, boolean showDot,
                   final Marker marker);

    /**
     * These three set how much memory the image cache uses; they are meant to be called when the
     * app's memory situation changes.
     */
    void setMemoryHigh();

    void setMemoryNormal();

    void setMemoryLow();
}
