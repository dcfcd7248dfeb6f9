/*
 * Confirming a dialog whose title matches the reset-history title string opens a HistoryDBHelper,
 * removes every history entry and closes the helper. Confirming a dialog with any other title does
 * only the base DialogPreference work.
 */
package com.altalor.telugupadakosam;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class ClearDialogPreference extends DialogPreference {
    private final Context context;

    public ClearDialogPreference(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        // When the user confirms the reset history dialog, clear all history entries
        if (which == DialogInterface.BUTTON_POSITIVE && getTitle().equals(getContext().getResources().getString(R.string.resetHistoryTitle))) {
            HistoryDBHelper db = null;
            try {
                // The helper is closed in finally, so the database is released even if
                // cleanAllEntries throws; the null check covers a constructor that fails before db
                // is assigned.
                db = new HistoryDBHelper(context);
                db.cleanAllEntries();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }
}
