/*
 * Stores and reads event plans through the Android content resolver, turning each EventEntity into
 * ContentValues on the way in and rebuilding entities from cursor rows on the way out. The
 * resolver is cached in onAndroidContextChange, so every insert, query and update depends on that
 * callback having run first. The two bulk inserts differ only in the provider URI they target, and
 * what each URI does with existing rows is decided by the provider.
 */
package mappen.android.juxtalab.com.mappen.controllers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import mappen.android.juxtalab.com.mappen.db.data.EventEntity;
import mappen.android.juxtalab.com.mappen.db.provider.MappenProvider;

public class EventPlanManagerImpl extends MappenContextWrapper implements EventPlanManager {

    /**
     * Null until onAndroidContextChange assigns it, and replaced each time that callback runs.
     */
    private ContentResolver mContentResolver;

    public EventPlanManagerImpl(MappenContext context){
        super(context);
    }

    @Override
    public void setAndroidContext(Context context) {
        super.setAndroidContext(context);
    }

    @Override
    public void onAndroidContextChange() {
        super.onAndroidContextChange();
        // Runs after the superclass handling, then caches the resolver of the current Android
        // context for all the data methods below.
        mContentResolver = getAndroidContext().getContentResolver();
    }

    @Override
    public void insertEventPlan(EventEntity eventPlan) {
        mContentResolver.insert(MappenProvider.URI_EVENT,EventEntity._toContentValue(eventPlan));
    }


    @Override
    public int insertEventPlanList(EventEntity[] eventPlans) {
        // One ContentValues per entity, kept in array order; an empty array becomes an empty bulk
        // insert.
        ContentValues[] cvs = new ContentValues[eventPlans.length];
        int index = 0;
        for (EventEntity event:eventPlans){
            cvs[index] = EventEntity._toContentValue(event);
            index++;
        }
        // Returns the row count that bulkInsert reports from the provider.
        return mContentResolver.bulkInsert(MappenProvider.URI_EVENT,cvs);
    }

    @Override
    public int insertEventPlansNoUpdate(EventEntity[] eventPlans) {
        ContentValues[] cvs = new ContentValues[eventPlans.length];
        int index = 0;
        for (EventEntity event:eventPlans){
            cvs[index] = EventEntity._toContentValue(event);
            index++;
        }

        // Same conversion as insertEventPlanList, but sent to URI_EVENT_NO_REPLACEMENT.
        return mContentResolver.bulkInsert(MappenProvider.URI_EVENT_NO_REPLACEMENT,cvs);
    }

    @Override
    public EventEntity getEventPlan(String eventId) {
        // Passes the column name as the selection and the id as its only argument; how they match
        // is up to the provider.
        Cursor c = mContentResolver.query(MappenProvider.URI_EVENT,null, "event_id",new String[]{eventId},null);
        EventEntity e = null;
        // Only the first row is read; with no cursor or no rows the method returns null.
        if(c != null && c.getCount() > 0){
            c.moveToFirst();
            e = EventEntity.fromCursor(c);
        }
        if(c != null){
            c.close();
        }
        return e;
    }

    @Override
    public List<EventEntity> getEventPlans(String ownerId) {
        Cursor c = mContentResolver.query(MappenProvider.URI_EVENT,null,"owner_user_id",new String[]{ownerId},null);
        List<EventEntity> recentEvents = new ArrayList<>();
        // Any exception while reading, including a null cursor, is printed, and the rows collected
        // so far are returned, so callers get a list rather than an exception.
        try {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                EventEntity e = EventEntity.fromCursor(c);
                recentEvents.add(e);
                c.moveToNext();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(c!=null){
                c.close();
            }
        }
        return recentEvents;
    }


    @Override
    public void updateEventPlan(EventEntity plan) {
        ContentValues cv = EventEntity._toContentValue(plan);
        String eventID = plan.eventId;
        // No selection is given; the event id goes to the item URI as the only selection argument.
        mContentResolver.update(MappenProvider.URI_EVENT_ITEM,cv,null,new String[]{eventID});
    }


}
