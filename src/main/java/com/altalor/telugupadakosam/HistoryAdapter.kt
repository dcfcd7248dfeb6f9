/*
 * Fills list rows from history cursor rows, showing the word in a Telugu font the user picked and
 * the lookup time as relative text. The font is resolved once at construction: its name comes from
 * default shared preferences, falling back to "tenaliramakrishna.ttf", and
 * PadaKosamActivity.fontResourceMap turns that name into a font resource. CursorAdapter calls
 * newView to inflate a row and bindView to fill it.
 */
package com.altalor.telugupadakosam

import android.content.Context
import android.database.Cursor
import android.graphics.Typeface
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.preference.PreferenceManager

/**
 * Flags 0 means the adapter neither requeries automatically nor registers a content observer on
 * the cursor.
 */
class HistoryAdapter(context: Context?, cursor: Cursor?) : CursorAdapter(context, cursor, 0) {

	/**
	 * The font is cached here so bindView does not load it again for each row.
	 */
	private var teluguFont: Typeface? = null

	init {
		val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context?.applicationContext)
		val fontKey = context?.resources?.getString(R.string.chooseFont)
		val font= sharedPreferences.getString(fontKey,  "tenaliramakrishna.ttf")
		// Construction throws NullPointerException if the context is null or the stored font name
		// has no entry in the map.
		teluguFont = ResourcesCompat.getFont(context
				?: throw NullPointerException(), PadaKosamActivity.fontResourceMap[font]
				?: throw NullPointerException())
	}

	override fun newView(context: Context?, cursor: Cursor?, parent: ViewGroup?): View {
		return LayoutInflater.from(context).inflate(R.layout.history_list_row, parent, false)
	}

	override fun bindView(view: View?, context: Context?, cursor: Cursor?) {

		val wordView: TextView? = view?.findViewById(R.id.history_word)
		wordView?.text = cursor?.getString(cursor.getColumnIndex(WORD_KEY))
		wordView?.typeface = teluguFont

		// the row id holds the time the word was looked up, in milliseconds
		cursor?.getLong(cursor.getColumnIndex(TIME_KEY))?.let {
			// The time is shown relative to now in whole minutes with abbreviated units, so a
			// lookup made five minutes ago reads roughly as "5 min. ago".
			view?.findViewById<TextView>(R.id.history_time)?.text =
				DateUtils.getRelativeTimeSpanString(it, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE)
		}
	}
}
