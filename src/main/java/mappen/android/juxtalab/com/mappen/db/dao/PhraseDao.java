package mappen.android.juxtalab.com.mappen.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.database.Cursor;

import mappen.android.juxtalab.com.mappen.db.data.Phrase;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

/**
 * Room DAO over phrase; type 1 rows are the popular phrases, type 0 the recent ones.
 */
@Dao
public interface PhraseDao {

    @Insert(onConflict = REPLACE)
    long insert(Phrase phrase);

    @Insert(onConflict = REPLACE)
    long[] insertAll(Phrase[] phrases);

    @Query("SELECT * FROM phrase")
    Cursor selectAll();

    @Query("SELECT * FROM phrase WHERE(type= 1)")
    Cursor getPhrase();

    @Query("SELECT * FROM phrase WHERE(type= 0)")
    Cursor getRecent();

    /**
     * Removes every phrase of both types, like deleteAll.
     */
    @Query("DELETE FROM phrase")
    int delete();

    @Query("DELETE FROM phrase")
    int deleteAll();
}
