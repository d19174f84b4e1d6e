package mappen.android.juxtalab.com.mappen.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Query;

/**
 * Room DAO over Device_Contact_Table; only the logout clean-up uses it.
 */
@Dao
public interface SingleDeviceContactDao {

    @Query("DELETE FROM Device_Contact_Table")
    int deleteAll();
}
