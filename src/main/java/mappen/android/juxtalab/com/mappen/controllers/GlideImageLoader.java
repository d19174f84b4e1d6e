/*
 * Loads images into views and map markers through Glide, with one method per combination of host
 * (fragment, activity or context), source (resource id, URL string or file) and display options.
 * URL strings go through glideWithLoad, which loads a local file when FileUtil finds one and
 * otherwise wraps the string in HeaderURLImpl for a network load. Each method that calls
 * glideWithLoad first returns early on a null host or an empty URL. The map icon methods load into
 * SimpleTargets and render MappenIcon or EventIcon drawables to bitmaps for Mapbox, building the
 * icon with a null bitmap when loading fails.
 */
package mappen.android.juxtalab.com.mappen.controllers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixsatro.android.commonlibrary.util.FileUtil;
import com.ixsatro.android.commonlibrary.util.ViewUtil;
import com.ixsatro.android.commonlibrary.views.BubbleTextView;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.io.File;

import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.views.EventIcon;
import mappen.android.juxtalab.com.mappen.views.InitialCircularImageView;
import mappen.android.juxtalab.com.mappen.views.MappenIcon;

public class GlideImageLoader extends MappenContextWrapper implements ImageLoaderManager {


    public GlideImageLoader(MappenContext context) {
        super(context);
    }

    @Override
    public void loadImage(Fragment fragment,int resourceId, ImageView imageView) {
        // Bound to the fragment's lifecycle and left at Glide's default disk caching, unlike the
        // activity resource-id overload.
        Glide.with(fragment)
                .load(resourceId)
                .into(imageView);
    }

    @Override
    public void loadImage(Fragment fragment, String url, ImageView imageView) {
        if (fragment == null || TextUtils.isEmpty(url)){
            return;
        }
        // The request is made with the fragment's activity, so it follows the activity's lifecycle
        // rather than the fragment's.
        glideWithLoad(fragment.getActivity(),url).into(imageView);
    }


    /**
     * Chooses the Glide model for a URL string: a File when FileUtil.getFileIfLocal finds one,
     * otherwise a HeaderURLImpl for a network load. Returns null when no local file is found and
     * the URL is empty.
     */
    private <T extends Context> DrawableTypeRequest glideWithLoad(T  context,String url){
        DrawableTypeRequest drawableTypeRequest = null;
        File localFile = FileUtil.getFileIfLocal(url);
        if(localFile != null){
            Log.i("GlideImageLoader","glideWithLoad(): Making DrawableTypeRequest<URI> from LocalStorage path:"+url);
            drawableTypeRequest = Glide.with(context)
                    .load(localFile);
        } else{
            Log.i("GlideImageLoader","glideWithLoad(): Making DrawableTypeRequest<HeaderURLImpl> from Network path:"+url);
            if(!TextUtils.isEmpty(url)){
                drawableTypeRequest = Glide.with(context)
                        .load(new HeaderURLImpl(url));
            }
        }
        return drawableTypeRequest;
    }

    @Override
    public void loadImageResizeFitCenter(Fragment fragment, String url,ImageView image, int width, int height) {
        if (fragment == null || TextUtils.isEmpty(url)){
            return;
        }
        // SOURCE keeps the original fetched data on disk; override replaces the view's measured
        // size with width by height, and fitCenter scales the image to fit inside that box while
        // keeping its aspect ratio.
        glideWithLoad(fragment.getActivity(),url).fitCenter().diskCacheStrategy(DiskCacheStrategy.SOURCE).override(width,height)
                .into(image);
    }

    @Override
    public void loadImageResizeCenterCrop(Fragment fragment, String url,ImageView image, int width, int height) {
        if (fragment == null || TextUtils.isEmpty(url)){
            return;
        }
        // Same as the fit-center variant, except centerCrop fills the width by height box and
        // crops whatever overflows.
        glideWithLoad(fragment.getActivity(),url).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).override(width,height)
                .into(image);
    }

    @Override
    public void loadImage(Activity activity, int resourceId, ImageView imageView) {
        // Unlike the fragment overload, the original resource data is cached on disk.
        Glide.with(activity)
                .load(resourceId)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }


    @Override
    public void loadImage(Activity activity, String url, ImageView imageView) {
        if (activity == null || TextUtils.isEmpty(url)){
            return;
        }
        glideWithLoad(activity,url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    @Override
    public void loadImageFromFile(Activity activity, String url, ImageView imageView) {
        if (activity == null || TextUtils.isEmpty(url)){
            return;
        }
        // Passes the path string straight to Glide instead of glideWithLoad, so there is no
        // local-file check and no HeaderURLImpl wrapping; the image is shown without
        // transformation or animation.
        Glide.with(activity).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).dontTransform().dontAnimate().into(imageView);
    }

    @Override
    public void loadThumbNailImage(Activity activity, String url, ImageView imageView) {
        if (activity == null || TextUtils.isEmpty(url)){
            return;
        }
        // thumbnail(0.2f) first shows a copy at a fifth of the target size, for example 100 by 80
        // for a 500 by 400 view, and then replaces it with the full image.
        glideWithLoad(activity,url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .thumbnail(0.2f)
                .into(imageView);
    }

    @Override
    public void loadVideoThumbNailImage(Activity activity, String thumbnail, ImageView imageView) {
        if (activity == null || TextUtils.isEmpty(thumbnail)){
            return;
        }
        // The thumbnail argument is treated as a file path and loaded as a file URI.
        Glide.with(activity).load(Uri.fromFile(new File(thumbnail))).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (context == null || TextUtils.isEmpty(url)){
            return;
        }
        glideWithLoad(context,url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    @Override
    public void loadImageResizeFitCenter(Activity activity, String url,ImageView image, int width, int height) {
        if (activity == null || TextUtils.isEmpty(url)){
            return;
        }
        glideWithLoad(activity,url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .fitCenter()
                .override(width,height)
                .into(image);
    }

    @Override
    public void loadImageResizeCenterCrop(Activity activity, String url,ImageView image, int width, int height) {
        if (activity == null || TextUtils.isEmpty(url)){
            return;
        }
        glideWithLoad(activity,url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .override(width,height)
                .into(image);
    }

    @Override
    public void loadImage(Activity activity, File file, ImageView imageView) {
        // The file overloads have no null check on the activity or file and skip glideWithLoad.
        Glide.with(activity)
                .load(file)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    @Override
    public void loadImageResizeFitCenter(Activity activity, File file, ImageView image, int width, int height) {
        Glide.with(activity)
                .load(file)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .fitCenter()
                .override(width,height)
                .into(image);
    }

    @Override
    public void loadImage(Activity activity, String url, int placeHolder, ImageView imageView) {
        if (activity == null || TextUtils.isEmpty(url)){
            return;
        }
        // The placeholder is shown until the image arrives, and dontAnimate makes the swap
        // instant.
        glideWithLoad(activity,url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(placeHolder)
                .dontAnimate()
                .into(imageView);
    }

    @Override
    public void loadImage(Activity activity, String url, ImageView imageView, RequestListener requestListener) {
        if (activity == null || TextUtils.isEmpty(url)){
            return;
        }
        // The listener is told of success and failure; dontTransform keeps Glide from applying any
        // scaling transformation.
        glideWithLoad(activity,url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(requestListener)
                .dontTransform()
                .dontAnimate()
                .into(imageView);
    }

    @Override
    public void loadImage(Activity activity, String url, ImageView imageView, int overrideWidth, int overrideHeight, RequestListener requestListener) {
        if (activity == null || TextUtils.isEmpty(url)){
            return;
        }
        // Same as the overload above, but decodes at overrideWidth by overrideHeight instead of
        // the view's size.
        glideWithLoad(activity,url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(requestListener)
                .dontTransform()
                .dontAnimate()
                .override(overrideWidth,overrideHeight)
                .into(imageView);
    }

    @Override
    public void loadImage(Activity activity, File file, ImageView imageView, RequestListener requestListener) {
        Glide.with(activity)
                .load(file)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(requestListener)
                .dontTransform()
                .dontAnimate()
                .into(imageView);
    }

    @Override
    public void loadImageResizeCenterCrop(Activity activity, File file, ImageView image, int width, int height) {
        Glide.with(activity)
                .load(file)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .override(width,height)
                .into(image);
    }

    @Override
    public void setAndroidContext(Context context) {
        super.setAndroidContext(context);
    }

    @Override
    public void onAndroidContextChange() {
        super.onAndroidContextChange();
    }

    @Override
    public Context getAndroidContext() {
        return super.getAndroidContext();
    }

    @Override
    public void setMemoryNormal() {
        // The memory category scales Glide's memory cache and bitmap pool relative to their
        // default sizes; these three methods switch between low, normal and high, using the
        // current Android context.
        Glide.get(getAndroidContext()).setMemoryCategory(MemoryCategory.NORMAL);
    }

    @Override
    public void setMemoryHigh() {
        Glide.get(getAndroidContext()).setMemoryCategory(MemoryCategory.HIGH);

    }


    @Override
    public void setMemoryLow() {
        Glide.get(getAndroidContext()).setMemoryCategory(MemoryCategory.LOW);
    }

    @Override
    public void loadImage(Activity context, String url, BubbleTextView textView, boolean isLeft) {
        // Shares loadImageCommon with loadImageLocal, so the two behave the same.
        loadImageCommon(context,url,textView,isLeft);
    }

    @Override
    public void loadImageWithProgress(Activity activity, String url, ImageView imageView, RequestListener requestListener) {
        if (activity == null || TextUtils.isEmpty(url)){
            return;
        }
        // Unlike the listener overload above, transformation and animation stay enabled.
        glideWithLoad(activity,url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(requestListener)
                .into(imageView);

    }

    @Override
    public void loadImageDiskCacheResult(Activity activity, String url, int placeholder, ImageView imageView) {
        if (activity == null || TextUtils.isEmpty(url)){
            return;
        }
        // There is no diskCacheStrategy call, so Glide's default disk caching applies.
        glideWithLoad(activity,url)
                .placeholder(placeholder)
                .dontAnimate()
                .into(imageView);
    }

    /**
     * Renders the loaded photo into a size by size MappenIcon with the given flags and initial,
     * converts it to a Mapbox Icon and sets it on the marker. The load is asynchronous, so the
     * marker keeps its old icon until one of the callbacks runs.
     */
    @Override
    public void loadMapppenIconFromUrl(final Context context, final String url, final int size, final boolean showInvisible, final boolean showPlanIcon, final boolean seen, final String initial,final Marker marker) {
        Log.i("ImageLoader","loadMapppenIconFromUrl: invisible:"+showInvisible+" showPlan:"+showPlanIcon+" seen:"+seen);
        final IconFactory iconFactory = IconFactory.getInstance(context);
        Glide.with(context).load(url).into( new SimpleTarget<GlideDrawable>() {

            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                Bitmap bitmap = ViewUtil.drawableToBitmap(resource);
                MappenIcon mappenIcon = new MappenIcon(context,bitmap,size,size,showInvisible,showPlanIcon,seen,initial );
                Icon icon =  iconFactory.fromBitmap(ViewUtil.drawableToBitmap(mappenIcon));
                marker.setIcon(icon);
                // Recycles the bitmap taken from the loaded drawable once the marker icon has been
                // built from the composed MappenIcon.
                bitmap.recycle();
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // On failure the icon is built with a null bitmap, so the marker still gets an
                // icon with the same flags and initial.
                MappenIcon mappenIcon = new MappenIcon(context,null,size,size,showInvisible,showPlanIcon,seen,initial );
                Bitmap bitmap = ViewUtil.drawableToBitmap(mappenIcon);
                Icon icon =  iconFactory.fromBitmap(bitmap);
                marker.setIcon(icon);
                bitmap.recycle();

            }

        });
    }

    /**
     * Renders the same way as the marker overload, but registers the bitmap on the map under key
     * with addImage, so map layers that name that key show it.
     */
    @Override
    public void loadMapppenIconFromUrl(final Context context,final String documentId, final String url, final int size, final boolean showInvisible, final boolean showPlanIcon, final boolean seen, final String initial,final MapboxMap mapboxMap,final String key) {
        Log.i("ImageLoader","loadMapppenIconFromUrl: invisible:"+showInvisible+" showPlan:"+showPlanIcon+" seen:"+seen+" url:"+url);
        IconFactory.getInstance(context);
        Glide.with(context).load(url).into( new SimpleTarget<GlideDrawable>() {

            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                Bitmap bitmap = ViewUtil.drawableToBitmap(resource);

                MappenIcon mappenIcon = new MappenIcon(context,bitmap,size,size,showInvisible,showPlanIcon,seen,initial );
                mapboxMap.addImage(key,ViewUtil.drawableToBitmap(mappenIcon));
                bitmap.recycle();
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                MappenIcon mappenIcon = new MappenIcon(context,null,size,size,showInvisible,showPlanIcon,seen,initial );
                Bitmap bitmap = ViewUtil.drawableToBitmap(mappenIcon);
                mapboxMap.addImage(key,bitmap);
                bitmap.recycle();
            }

        });
    }

    /**
     * Draws the MappenIcon into an ImageView instead of a map; on failure the icon drawable is set
     * directly instead of being turned into a bitmap.
     */
    @Override
    public void loadMapppenIconFromUrl(final Context context, String url, final int size, final String initial, final ImageView image, final boolean shouldReload) {
        Log.i("ImageLoader","loadMapppenIconFromUrl: " +url);
        IconFactory.getInstance(context);
        Glide.with(context).load(url).into( new SimpleTarget<GlideDrawable>() {

            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                Bitmap bitmap = ViewUtil.drawableToBitmap(resource);
                MappenIcon mappenIcon = new MappenIcon(context,bitmap,size,size,initial,shouldReload );
                 image.setImageBitmap(ViewUtil.drawableToBitmap(mappenIcon));

                bitmap.recycle();

            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                MappenIcon mappenIcon = new MappenIcon(context,null,size,size,initial,shouldReload );
                 image.setImageDrawable(mappenIcon);
            }

        });
    }

    @Override
    public void loadInitialAndImage(Context context, String uri, final String initial, final InitialCircularImageView imageView) {
        Log.d("GlideLoader","loadInitialAndImage:"+uri);
        // The loading indicator starts before the request and is stopped in both callbacks, so it
        // does not stay on after a result.
        imageView.startLoading();
        Glide.with(context).load(uri).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                Log.d("GlideLoader","loadInitialAndImage:");
                imageView.stopLoading();
                imageView.setImageDrawable(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                Log.d("GlideLoader","onLoadFailed:");
                imageView.stopLoading();
                // A failed load shows the initial instead of an image.
                imageView.setInitial(initial);
            }
        });
    }

    /**
     * Draws synchronously without Glide: the EventIcon for the event, zoom level and icon kind is
     * rendered to a bitmap and set on the marker. Sponsorship is isSponsored != -1, so 0 or 1 mark
     * the event as sponsored and only -1 does not.
     */
    @Override
    public void loadEvent(Context context, EventEntity event, int zoomLevel, EventIcon.Icon icon, boolean showBadge, Marker marker) {
        EventIcon eventIcon = new EventIcon(context,event,zoomLevel, icon,showBadge,event.isSponsored!=-1);
        Bitmap bitmap = ViewUtil.drawableToBitmap(eventIcon);
        marker.setIcon(IconFactory.getInstance(context).fromBitmap(bitmap));
        bitmap.recycle();
    }


    @Override
    public void loadImageLocal(Activity context, String url, BubbleTextView textView, boolean isLeft) {
        loadImageCommon(context,url,textView,isLeft);
    }



    /**
     * Decodes the image as a bitmap for a 100 by 100 target and puts it on the left or right side
     * of the bubble text view. Only success is handled, so a failed load leaves the view as it
     * was.
     */
    private <T extends Context> void loadImageCommon(T context, String url, final BubbleTextView textView, final boolean isLeft) {
        // A null or empty URL returns early here, since glideWithLoad returns null for it.
        if (context == null || TextUtils.isEmpty(url)){
            return;
        }
        glideWithLoad(context,url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(100, 100) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        if(isLeft){
                            textView.setLeftBitmap(resource);
                        } else {
                            textView.setRightBitmap(resource);
                        }

                    }
                });
    }


}
