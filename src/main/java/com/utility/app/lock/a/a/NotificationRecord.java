/*
 * A notification model that is both a Parcelable and the data access for notificationTable. Each
 * static method builds a new DatabaseHelper on MyApplication.getApplication() and opens the
 * database. getValues maps fields to columns for writes, and get and getAll map cursor rows back
 * into records. update is the upsert used when a payload is saved, and add inserts without any
 * check. The parcel constructor reads fields in the order writeToParcel writes them.
 */
package com.utility.app.lock.a.a;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.utility.app.lock.MyApplication;
import com.utility.app.lock.a.DatabaseHelper;

import java.util.ArrayList;

public class NotificationRecord implements Parcelable {

	public String notificationId;
	public String title;
	public String description;
	public String imageName;
	public String time;
	public String language;
	/**
	 * Boxed, so it can be null after a failed parse; writeInt in writeToParcel unboxes it, so it
	 * must be set before parceling.
	 */
	public Integer isShareEnable;

	/**
	 * A separate integer primary key; the schema puts no UNIQUE constraint on notificationId.
	 */
	private static final String COL_ID = "_id";
	private static final String COL_NOTIFICATION_ID = "notificationId";
	private static final String COL_NOTIFICATION_TITLE = "title";
	private static final String COL_NOTIFICATION_DESCRIPTION = "description";
	private static final String COL_NOTIFICATION_IMAGE_NAME = "imageName";
	private static final String COL_NOTIFICATION_LANGUAGE = "language";
	private static final String COL_NOTIFICATION_TIME = "time";
	private static final String COL_NOTIFICATION_IS_SHARE_ENABLED = "isShare";
	private static final String TABLE_NAME = "notificationTable";

	public NotificationRecord() {

	}

	/**
	 * Reads in the order writeToParcel writes: id, title, description, image, share flag,
	 * language, time. Changing one side alone shifts every later field.
	 */
	public NotificationRecord(Parcel in) {
		notificationId = in.readString();
		title = in.readString();
		description = in.readString();
		imageName = in.readString();
		isShareEnable = in.readInt();
		language = in.readString();
		time = in.readString();
	}

	/**
	 * Expands to "CREATE TABLE notificationTable(_id INTEGER PRIMARY KEY,notificationId TEXT,title
	 * TEXT,description TEXT,imageName TEXT,language TEXT,time TEXT,isShare INTEGER)".
	 */
	private static final String QUERY_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + COL_ID + " INTEGER PRIMARY KEY,"
			+ COL_NOTIFICATION_ID + " TEXT," + COL_NOTIFICATION_TITLE + " TEXT," + COL_NOTIFICATION_DESCRIPTION + " TEXT,"
			+ COL_NOTIFICATION_IMAGE_NAME + " TEXT," + COL_NOTIFICATION_LANGUAGE + " TEXT," + COL_NOTIFICATION_TIME + " TEXT,"
			+ COL_NOTIFICATION_IS_SHARE_ENABLED + " INTEGER)";

	/**
	 * Inserts without looking for an existing notificationId, so repeated calls add duplicate
	 * rows; returns the new row id, or -1 on failure.
	 */
	public static final long add(NotificationRecord record) {

		MyApplication application = MyApplication.getApplication();
		DatabaseHelper helper = new DatabaseHelper(application);
		SQLiteDatabase db = helper.getWritableDatabase();
		return db.insert(TABLE_NAME, null, record.getValues());
	}

	/**
	 * Returns the first row whose notificationId matches, or null when none does.
	 */
	public static NotificationRecord get(String notificationId) {
		NotificationRecord record = null;

		String selection = COL_NOTIFICATION_ID + "=?";
		String selectionArgs[] = { notificationId };

		MyApplication application = MyApplication.getApplication();
		DatabaseHelper helper = new DatabaseHelper(application);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);

		if (cursor.moveToFirst()) {
			record = new NotificationRecord();
			record.notificationId = cursor.getString(cursor.getColumnIndex(COL_NOTIFICATION_ID));
			record.title = cursor.getString(cursor.getColumnIndex(COL_NOTIFICATION_TITLE));
			record.description = cursor.getString(cursor.getColumnIndex(COL_NOTIFICATION_DESCRIPTION));
			record.imageName = cursor.getString(cursor.getColumnIndex(COL_NOTIFICATION_IMAGE_NAME));
			// getInt turns a NULL column into 0, so a record read back always has a non-null share
			// flag.
			record.isShareEnable = cursor.getInt(cursor.getColumnIndex(COL_NOTIFICATION_IS_SHARE_ENABLED));
			record.language = cursor.getString(cursor.getColumnIndex(COL_NOTIFICATION_LANGUAGE));
			record.time = cursor.getString(cursor.getColumnIndex(COL_NOTIFICATION_TIME));
		}
		cursor.close();
		return record;
	}

	/**
	 * Loads every row into memory in the order the query returns them, since no ORDER BY is given;
	 * an empty table gives an empty list.
	 */
	public static ArrayList<NotificationRecord> getAll() {
		ArrayList<NotificationRecord> allRecords = new ArrayList<NotificationRecord>();
		MyApplication application = MyApplication.getApplication();
		DatabaseHelper helper = new DatabaseHelper(application);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				NotificationRecord record = new NotificationRecord();
				record.notificationId = cursor.getString(cursor.getColumnIndex(COL_NOTIFICATION_ID));
				record.title = cursor.getString(cursor.getColumnIndex(COL_NOTIFICATION_TITLE));
				record.description = cursor.getString(cursor.getColumnIndex(COL_NOTIFICATION_DESCRIPTION));
				record.imageName = cursor.getString(cursor.getColumnIndex(COL_NOTIFICATION_IMAGE_NAME));
				record.isShareEnable = cursor.getInt(cursor.getColumnIndex(COL_NOTIFICATION_IS_SHARE_ENABLED));
				record.language = cursor.getString(cursor.getColumnIndex(COL_NOTIFICATION_LANGUAGE));
				record.time = cursor.getString(cursor.getColumnIndex(COL_NOTIFICATION_TIME));

				allRecords.add(record);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return allRecords;
	}

	public int describeContents() {
		return 0;
	}

	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(QUERY_CREATE_TABLE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		switch (oldVersion) {
		// Only an old version of 1 runs the create statement; any error is printed and not
		// rethrown.
		case 1:
			try {
				onCreate(db);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true when at least one row has this notificationId, and false when none does or the
	 * query throws SQLException.
	 */
	public static final boolean isExists(String notificationId) {
		MyApplication application = MyApplication.getApplication();
		DatabaseHelper helper = new DatabaseHelper(application);
		SQLiteDatabase db = helper.getReadableDatabase();
		boolean result = false;
		db.beginTransaction();
		try {
			String selection = COL_NOTIFICATION_ID + "=?";
			String selectionArgs[] = { notificationId };
			Cursor cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
			if (cursor.moveToFirst()) {
				result = true;
			} else
				result = false;
			cursor.close();

			db.setTransactionSuccessful();
		} catch (SQLException e) {
			return result;
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * Upsert keyed on notificationId: look up, then update or insert, all in one transaction so
	 * the check and the write commit together.
	 */
	public static final void update(NotificationRecord record) {
		MyApplication application = MyApplication.getApplication();
		DatabaseHelper helper = new DatabaseHelper(application);
		// getReadableDatabase normally returns the same writable database, which the writes below
		// need.
		SQLiteDatabase db = helper.getReadableDatabase();

		db.beginTransaction();
		try {
			String selection = COL_NOTIFICATION_ID + "=?";
			String selectionArgs[] = { record.notificationId };
			Cursor cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
			if (cursor.moveToFirst()) {
				cursor.close();
				String where = COL_NOTIFICATION_ID + "=?";
				String args[] = { record.notificationId };
				// Overwrites every column, including with nulls, in every row that has this
				// notificationId.
				db.update(TABLE_NAME, record.getValues(), where, args);
			} else {
				cursor.close();

				// CONFLICT_IGNORE can only apply to the _id key, which is assigned automatically
				// here.
				db.insertWithOnConflict(TABLE_NAME, null, record.getValues(), SQLiteDatabase.CONFLICT_IGNORE);
			}
			// When anything above throws, this line is skipped, so endTransaction rolls back and
			// the error is only printed.
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Leaves out _id so SQLite assigns it; null fields are written as SQL NULL.
	 */
	public ContentValues getValues() {
		ContentValues values = new ContentValues();
		values.put(COL_NOTIFICATION_ID, notificationId);
		values.put(COL_NOTIFICATION_TITLE, title);
		values.put(COL_NOTIFICATION_DESCRIPTION, description);
		values.put(COL_NOTIFICATION_IMAGE_NAME, imageName);
		values.put(COL_NOTIFICATION_IS_SHARE_ENABLED, isShareEnable);
		values.put(COL_NOTIFICATION_LANGUAGE, language);
		values.put(COL_NOTIFICATION_TIME, time);
		return values;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(notificationId);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(imageName);
		dest.writeInt(isShareEnable);
		dest.writeString(language);
		dest.writeString(time);
	}

	/**
	 * Android uses this to rebuild records from a Parcel, for example from Intent extras.
	 */
	public static final Parcelable.Creator<NotificationRecord> CREATOR = new Parcelable.Creator<NotificationRecord>() {
		public NotificationRecord createFromParcel(Parcel in) {
			return new NotificationRecord(in);
		}

		public NotificationRecord[] newArray(int size) {
			return new NotificationRecord[size];
		}
	};
}
