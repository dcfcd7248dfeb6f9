/*
 * Shows the word lookup history as a list, newest first, from a database cursor that stays open
 * for the activity's whole life. Tapping a row opens PadaKosamWebActivity with that row's word and
 * url. A banner ad is loaded on creation. On destroy, the banner, the cursor and the helper are
 * closed in that order.
 */
package com.altalor.telugupadakosam

import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdView
import altalor.com.admobads_manager.AdManager

class HistoryActivity : AppCompatActivity(), AdapterView.OnItemClickListener {

	private lateinit var adManager: AdManager
	private lateinit var historyDBHelper: HistoryDBHelper
	private lateinit var cursor: Cursor

	override fun onCreate(savedInstanceState: Bundle?) {

		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_history)

		historyDBHelper = HistoryDBHelper(this)
		// The cursor is kept in a field because the adapter reads rows from it while the list
		// scrolls, so it must stay open until onDestroy.
		cursor = historyDBHelper.getHistoryDbCursor()

		val adapter = HistoryAdapter(this, cursor)

		findViewById<ListView>(R.id.history_list)?.apply {
			this.adapter = adapter
			onItemClickListener = this@HistoryActivity
			// This view is shown in place of the list when the cursor has no rows.
			emptyView = this@HistoryActivity.findViewById(R.id.empty_list_view)
		}

		val adView = findViewById<AdView>(R.id.adView)
		adManager = AdManager(this, adView)
		adManager.loadBanner()
	}

	override fun onItemClick(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
		// CursorAdapter returns its cursor moved to the tapped position, so reading the columns
		// here gives that row's values.
		val item = parent?.getItemAtPosition(pos) as Cursor
		val intent = Intent(this, PadaKosamWebActivity::class.java).apply {
			putExtra("word", item.getString(item.getColumnIndex(WORD_KEY)))
			putExtra("url", item.getString(item.getColumnIndex(URL_KEY)))
		}
		startActivity(intent)
	}

	override fun onDestroy() {
		adManager.closeBanner()
		// The cursor is closed before the helper because it was opened on the helper's readable
		// database.
		cursor.close()
		historyDBHelper.close()
		super.onDestroy()
	}
}
