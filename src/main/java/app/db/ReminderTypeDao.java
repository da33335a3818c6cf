/*
 * Resolves a reminder type id to its name in REMINDER_TYPE, using a writable database opened once
 * in the constructor.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.helper.DateFormatter;
import app.helper.NoteDatabaseHelper;

public class ReminderTypeDao {
	private Context context;
	private DateFormatter prefsHelper;
	private SQLiteDatabase database;
	private NoteDatabaseHelper dbHelper;

	public ReminderTypeDao(Context context) {
		this.context = context;
		prefsHelper = new DateFormatter(this.context);
		try {
			dbHelper = NoteDatabaseHelper.getInstance(this.context);
			database = dbHelper.getWritableDatabase();

		} catch (SQLException e) {
			throw e;
		}
	}

	/**
	 * Returns the ReminderType column of the first matching row, or null when the id has no row;
	 * the id is concatenated into the SQL as an integer.
	 */
	public String getTypeName(int ReminderTypeId) {
		String reminderTypeName = null;

		String selectQuery = "SELECT ReminderType FROM REMINDER_TYPE WHERE ReminderTypeId = "
				+ ReminderTypeId;
		Cursor cursor = database.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			reminderTypeName = cursor.getString(0);
		}
		cursor.close();
		return reminderTypeName;
	}

}
