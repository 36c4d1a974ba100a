/*
 * Opens the "applockdb" SQLite database at version 1 and passes table creation and upgrades to
 * NotificationRecord, whose static methods build a new helper each time.
 */
package com.utility.app.lock.a;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.utility.app.lock.a.a.NotificationRecord;

public class DatabaseHelper extends SQLiteOpenHelper {

	private Context mContext;

	public static String DATABASE_NAME = "applockdb";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		NotificationRecord.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		try {
			// Any upgrade error is swallowed, so the database still opens.
			NotificationRecord.onUpgrade(db, oldVersion, newVersion);
		} catch (Throwable t) {
		}

	}
}
