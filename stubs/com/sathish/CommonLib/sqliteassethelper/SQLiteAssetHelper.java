/*
 * Stand-in for the maker's copy of SQLiteAssetHelper: hands on to the served
 * com.readystatesoftware.sqliteasset library, which copies assets/databases/<name> on first use.
 */
package com.sathish.CommonLib.sqliteassethelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class SQLiteAssetHelper extends com.readystatesoftware.sqliteasset.SQLiteAssetHelper {

    public SQLiteAssetHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
