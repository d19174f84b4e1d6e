/*
 * Declares the image-loading service that the shared context hands out. It loads into plain views
 * from URLs, files, local paths or resource ids, with optional Glide RequestListener callbacks,
 * target sizes and placeholders. It also declares loads into chat bubbles, initial-letter avatars
 * and map markers, plus three calls that switch the loader's memory level.
 */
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

public interface ImageLoaderManager extends MappenContext {

    /**
     * The only overload that takes a plain Context; the others are bound to an Activity or a
     * Fragment.
     */
    void loadImage(Context context, String url, ImageView imageview);

    void loadThumbNailImage(Activity activity, String url, ImageView imageview);

    void loadVideoThumbNailImage(Activity activity, String path, ImageView imageView);

    /**
     * The RequestListener receives Glide's success and failure callbacks for this load.
     */
    void loadImage(Activity activity, String url, ImageView imageview, RequestListener listener);

    /**
     * Width and height travel with the URL as the requested target size for the load.
     */
    void loadImage(Activity activity, String url, ImageView imageview, int width, int height,
                   RequestListener listener);

    void loadImage(Activity activity, File file, ImageView imageview, RequestListener listener);

    /**
     * Has the same parameters as the listener overload but is declared separately for loads that
     * show progress.
     */
    void loadImageWithProgress(Activity activity, String url, ImageView imageview,
                               RequestListener listener);

    void loadImageFromFile(Activity activity, String path, ImageView imageview);

    void loadImage(Activity activity, String url, ImageView imageview);

    void loadImage(Activity activity, File file, ImageView imageview);

    void loadImage(Activity activity, int resourceId, ImageView imageview);

    void loadImage(Fragment fragment, String url, ImageView imageview);

    void loadImage(Fragment fragment, int resourceId, ImageView imageview);

    /**
     * placeHolder is the drawable shown until the image arrives.
     */
    void loadImage(Activity activity, String url, int placeHolder, ImageView imageView);

    /**
     * FitCenter and CenterCrop variants take the same arguments and differ only in the scaling
     * named by the method.
     */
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

    /**
     * Takes a placeholder like the loadImage overload above, as a separate method for loads that
     * cache the result on disk.
     */
    void loadImageDiskCacheResult(Activity activity, String url, int placeholder,
                                  ImageView imageView);

    /**
     * isLeft picks the left or the right bubble.
     */
    void loadImageLocal(Activity activity, String path, BubbleTextView view, boolean isLeft);

    void loadImage(Activity activity, String name, BubbleTextView textView, boolean isLeft);

    /**
     * Takes a title along with the URL for the initial-letter circular view.
     */
    void loadInitialAndImage(Context context, String url, String title,
                             InitialCircularImageView imageView);

    /**
     * This overload takes a map and an id instead of a Marker, while the next one updates a given
     * Marker; both share the size and visibility flags.
     */
    void loadMapppenIconFromUrl(Context context, String title, String url,
                                int size, boolean showInvisible,
                                boolean showPlanIcon, boolean seen,
                                String initial, MapboxMap map, String id);

    void loadMapppenIconFromUrl(Context context, String url, int size, boolean showInvisible,
                                boolean showPlanIcon, boolean seen, String initial,
                                Marker marker);

    /**
     * shouldReload tells the call whether to load again into an ImageView that may already show an
     * icon.
     */
    void loadMapppenIconFromUrl(Context context, String url, int size, String initial,
                                ImageView imageView, boolean shouldReload);

    /**
     * Draws an event onto a map marker, with the zoom level, the icon kind and a badge flag as
     * inputs.
     */
    void loadEvent(Context context, EventEntity event, int zoomLevel, EventIcon.Icon icon, boolean showBadge,
                   final Marker marker);

    /**
     * The three calls switch the loader between high, normal and low memory levels.
     */
    void setMemoryHigh();

    void setMemoryNormal();

    void setMemoryLow();
}
