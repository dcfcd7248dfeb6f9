package com.altalor.telugupadakosam;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The bundled dictionary: Room copies assets/databases/tewiki.sqlite on first open.
 */
@Database(entities = {TeWikiData.class}, version = 1, exportSchema = false)
public abstract class TeWikiDatabase extends RoomDatabase {

    public abstract TeWikiDataDao teWikiDataDao();
}
