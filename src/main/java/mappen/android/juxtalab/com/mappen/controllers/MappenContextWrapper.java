/*
 * A base class that forwards every JLContext and MappenContext call to a wrapped context, so a
 * manager built on it reaches the other managers through the shared context. It also offers static
 * JSON helpers on one shared Gson.
 */
package mappen.android.juxtalab.com.mappen.controllers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class MappenContextWrapper implements MappenContext {

    /**
     * Static, so all wrappers share it; it has HTML escaping off and none of the Double adapter or
     * exclusion strategy that HydraManagerImpl registers on its own Gson.
     */
    protected static Gson gson =
            (new GsonBuilder()).disableHtmlEscaping()
                    .create();

    /**
     * Every getter and setter below forwards to this context.
     */
    private MappenContext mContext;

    //==============================================================================================
    // Lifecycle
    //==============================================================================================
    public MappenContextWrapper(MappenContext context) {
        mContext = context;
    }

    //==============================================================================================
    // JLContext
    //==============================================================================================
    public Context getAndroidContext() {
        // The Android context is held by the wrapped context, so a change made through any wrapper
        // is seen by every caller of that context.
        return mContext.getAndroidContext();
    }

    public void setAndroidContext(Context androidContext) {
        mContext.setAndroidContext(androidContext);
    }

    /**
     * An empty hook; subclasses override it, as HydraManagerImpl does to set up its serializer and
     * alarms.
     */
    public void onAndroidContextChange () {

    }

    //==============================================================================================
    // MappenContext
    //==============================================================================================
    @Override
    public NetworkApiManager getNetworkApiManager() {
        return mContext.getNetworkApiManager();
    }

    @Override
    public ImageLoaderManager getImageLoaderManager() {
        return mContext.getImageLoaderManager();
    }

    @Override
    public HydraManager getHydraManager() {
        return mContext.getHydraManager();
    }

    @Override
    public EventBusManager getEventBusManager() {
        return mContext.getEventBusManager();
    }

    @Override
    public DataManager getDataManager() {
        return mContext.getDataManager();
    }

    @Override
    public UserManager getUserManager() {
        return mContext.getUserManager();
    }

    @Override
    public PossibleContactManager getPossibleContactManager() {
        return mContext.getPossibleContactManager();
    }

    @Override
    public EventPlanManager getEventPlanManager() {
        return mContext.getEventPlanManager();
    }

    @Override
    public PhraseManager getPhraseManager() {
        return mContext.getPhraseManager();
    }

    @Override
    public CommentManager getCommentManager() {
        return mContext.getCommentManager();
    }

    @Override
    public EventUpdateManager getEventUpdateManager() {
        return mContext.getEventUpdateManager();
    }

    @Override
    public CheerLocationManager getCheerLocationManager() {
        return mContext.getCheerLocationManager();
    }

    //==============================================================================================
    // Public Helper Methods
    //==============================================================================================
    public static <T> T readValue(String content, Class<T> _class) {
        // Gson's fromJson returns null for null content.
        return gson.fromJson(content, _class);
    }

    public static String toJSON (Object object) {
        // Gson writes a null object as the string "null".
        return gson.toJson(object);
    }
}
