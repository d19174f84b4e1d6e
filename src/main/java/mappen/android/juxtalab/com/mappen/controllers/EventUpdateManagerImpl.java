/*
 * Records, removes and looks up update entries for events through the content resolver at
 * URI_EVENT_UPDATE, each keyed by event id. The resolver is cached in onAndroidContextChange, so
 * the three operations depend on that callback having run first.
 */
package mappen.android.juxtalab.com.mappen.controllers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import mappen.android.juxtalab.com.mappen.db.data.EventUpdateEntity;
import mappen.android.juxtalab.com.mappen.db.provider.MappenProvider;

public class EventUpdateManagerImpl extends MappenContextWrapper implements EventUpdateManager {

    private ContentResolver mContentResolver;

    public EventUpdateManagerImpl(MappenContext context){
        super(context);
    }

    @Override
    public void setAndroidContext(Context context) {
        super.setAndroidContext(context);
    }

    @Override
    public void onAndroidContextChange() {
        super.onAndroidContextChange();
        mContentResolver= getAndroidContext().getContentResolver();
    }

    @Override
    public void addEventUpdate(String eventId) {
        // The row content is built from the event id alone.
        mContentResolver.insert(MappenProvider.URI_EVENT_UPDATE,EventUpdateEntity._toContentValue(eventId));
    }

    @Override
       public void cleanUpEventUpdate(String eventId){
        // Deletes with no selection and the event id as the only argument, leaving matching to the
        // provider.
        mContentResolver.delete(MappenProvider.URI_EVENT_UPDATE,null,new String[]{eventId});
    }

    @Override
    public boolean hasEventUpdate(String eventId) {
        boolean hasEvent = false;
        Cursor c = mContentResolver.query(MappenProvider.URI_EVENT_UPDATE,null,
                "event_id",new String[]{eventId},null);
        try{
            // Any row count above zero counts as an update; an exception, including a null cursor,
            // is printed and the result stays false.
            if(c.getCount()>0){
                Log.d("EventUpdate","hasEvent:true:"+c.getCount());
                hasEvent=true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
           if(c!=null){
               c.close();
           }
        }
        if(!hasEvent){
            Log.d("EventUpdate","hasEvent:false");
        }
        return hasEvent;
    }
}
