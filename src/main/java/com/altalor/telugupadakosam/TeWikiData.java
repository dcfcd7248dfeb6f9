/*
 * Room entity for tewiki_pages: each row keys a unique word to the description shown as HTML.
 */
package com.altalor.telugupadakosam;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "tewiki_pages")
public class TeWikiData {

    @PrimaryKey
    @NonNull
    public String word;
    @ColumnInfo
    public String description;
}
