/*
 * Room queries on tewiki_pages: the first twenty words, up to twenty words matching a LIKE
 * pattern, and one word's description by exact match.
 */
package com.altalor.telugupadakosam;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public interface TeWikiDataDao {

    @Query("SELECT word FROM tewiki_pages limit 20")
    List<String> getWords();

    @Query("SELECT word FROM tewiki_pages where word like :word limit 20")
    List<String> getWords(final String word);

    @Query("SELECT description FROM tewiki_pages where word = :word")
    String getDescription(final String word);
}
