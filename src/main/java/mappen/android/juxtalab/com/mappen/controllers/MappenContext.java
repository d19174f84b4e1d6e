/*
 * Extends JLContext with one accessor per manager, so any holder of the context can reach every
 * other manager through it.
 */
package mappen.android.juxtalab.com.mappen.controllers;

import com.ixsatro.android.commonlibrary.base.JLContext;

public interface MappenContext extends JLContext {
    NetworkApiManager getNetworkApiManager();

    ImageLoaderManager getImageLoaderManager();

    HydraManager getHydraManager();

    EventBusManager getEventBusManager();

    DataManager getDataManager();

    UserManager getUserManager();

    PossibleContactManager getPossibleContactManager();

    EventPlanManager getEventPlanManager();

    PhraseManager getPhraseManager();

    CommentManager getCommentManager();

    EventUpdateManager getEventUpdateManager();

    CheerLocationManager getCheerLocationManager();
}
