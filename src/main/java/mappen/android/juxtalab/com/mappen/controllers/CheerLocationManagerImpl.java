package mappen.android.juxtalab.com.mappen.controllers;

import android.content.ContentResolver;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import mappen.android.juxtalab.com.mappen.db.data.CheerLocationEntity;
import mappen.android.juxtalab.com.mappen.db.provider.MappenProvider;

/**
 * Reads and writes location cheers through the provider. The resolver is set in
 * onAndroidContextChange.
 */
public class CheerLocationManagerImpl extends MappenContextWrapper implements CheerLocationManager {

    private ContentResolver mContentResolver;

    public CheerLocationManagerImpl(MappenContext context) {
        super(context);
    }

    @Override
    public void onAndroidContextChange() {
        super.onAndroidContextChange();
        mContentResolver = getAndroidContext().getContentResolver();
    }

    @Override
    public void insertCheerLocation(CheerLocationEntity cheer) {
        mContentResolver.insert(MappenProvider.URI_CHEER_LOCATION, CheerLocationEntity._toContentValue(cheer));
    }

    @Override
    public void removeCheerLocation(String cheerId) {
        mContentResolver.delete(MappenProvider.URI_CHEER_LOCATION, "cheer_location_id", new String[]{cheerId});
    }

    /**
     * Without the "cheer_location_id" keyword the provider clears the table.
     */
    @Override
    public void removeAllCheerLocation() {
        mContentResolver.delete(MappenProvider.URI_CHEER_LOCATION, null, null);
    }

    @Override
    public List<CheerLocationEntity> getCheers() {
        List<CheerLocationEntity> list = new ArrayList<>();
        Cursor c = mContentResolver.query(MappenProvider.URI_CHEER_LOCATION, null, null, null, null);
        try {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                list.add(CheerLocationEntity.fromCursor(c));
                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Cheers received after the given time; both are in seconds.
     */
    @Override
    public List<CheerLocationEntity> getCheersCountFromTime(long time) {
        List<CheerLocationEntity> list = new ArrayList<>();
        for (CheerLocationEntity cheer : getCheers()) {
            if (cheer.cheeredTime > time) {
                list.add(cheer);
            }
        }
        return list;
    }
}
