package mappen.android.juxtalab.com.mappen.controllers;

import java.util.List;

import mappen.android.juxtalab.com.mappen.db.data.CheerLocationEntity;

/**
 * Local store for the cheers other users sent to my location, newest first.
 */
public interface CheerLocationManager extends MappenContext {
    void insertCheerLocation(CheerLocationEntity cheer);
    void removeCheerLocation(String cheerId);
    void removeAllCheerLocation();
    List<CheerLocationEntity> getCheers();
    List<CheerLocationEntity> getCheersCountFromTime(long time);
}
