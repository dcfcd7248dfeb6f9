/*
 * Stand-in for the maker's language library, which is not served here: the one helper the app calls.
 */
package com.altalor.languagelib;

import android.app.AlertDialog;
import android.content.Context;

public class Utility {

    /** Shows a dialog with the given title and message and an OK button. */
    public static void showMessageDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
