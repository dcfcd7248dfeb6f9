/*
 * Keeps looked-up words in the history table of an asset-backed SQLite database, using the lookup
 * time in milliseconds as the row key. setHistory inserts a row and then deletes rows older than
 * 30 days. getHistoryDbCursor returns all rows newest first, and the caller must close that
 * cursor. cleanAllEntries removes every row with a positive key.
 */
package com.altalor.telugupadakosam

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQueryBuilder
import com.sathish.CommonLib.sqliteassethelper.SQLiteAssetHelper
import java.util.concurrent.TimeUnit

const val DATABASE_NAME = "history.db"
const val DATABASE_VERSION = 1
const val TABLE_NAME = "history"
/**
 * The timestamp is stored under the name _id, which CursorAdapter requires as its row id column.
 */
const val TIME_KEY = "_id"
const val WORD_KEY = "word"
const val DESC_KEY = "desc"
const val URL_KEY = "url"
const val HISTORY_SIZE = 300
/**
 * 30 days equals 2,592,000,000 milliseconds.
 */
internal val last30days : Long = TimeUnit.DAYS.toMillis(30)

class HistoryDBHelper(context: Context) : SQLiteAssetHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

	fun setHistory(word: String) {
		val historyDatabase = writableDatabase
		try {
			historyDatabase.insert(TABLE_NAME, null, ContentValues().apply {
				put(WORD_KEY, word)
				put(TIME_KEY, System.currentTimeMillis())
			})
			cleanOldEntries()
		} finally {
			historyDatabase.close()
		}
	}

	fun getHistoryDbCursor(): Cursor {
		val historyDatabase = readableDatabase

		return SQLiteQueryBuilder().run {
			tables = TABLE_NAME
			query(historyDatabase, arrayOf(TIME_KEY, WORD_KEY, DESC_KEY, URL_KEY), null, null, null, null, "$TIME_KEY desc")
		}
	}

	fun cleanOldEntries() {
		writableDatabase.use {
			// For example, if now is 3,000,000,000, rows with a key below 408,000,000 are deleted.
			it.delete(TABLE_NAME, "$TIME_KEY < ${(System.currentTimeMillis() - last30days)}", null)
		}
	}

	fun cleanAllEntries() {
		writableDatabase.use {
			// setHistory always writes the current time as the key, which is positive, so this
			// removes every row that setHistory wrote.
			it.delete(TABLE_NAME, "$TIME_KEY >0", null)
		}
	}

}
