/*
 * Supplies one shared SQLiteOpenHelper per process through getInstance, created lazily from the
 * application context so that it does not keep an Activity alive.
 */
package com.melvifen.timerunner;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	// Shared instance bound to the application context
	private static DatabaseHelper mDBHelper;

    public DatabaseHelper(Context c) {
        // A null database name gives an in-memory database, and the empty onCreate and onUpgrade
        // create no tables in it.
        super(c,null,null,1);
    }

    public static DatabaseHelper getInstance(Context c) {
        if(mDBHelper == null) {
        	mDBHelper = new DatabaseHelper(c.getApplicationContext());
        }
        return mDBHelper;
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
