/*
 * Looks up REMINDER_INTERVAL rows in both directions, from an interval name to its id or row and
 * from an id to its name or row. All lookups use one writable database opened in the constructor.
 * Each method reads only the first matching row and closes its cursor before returning.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.helper.DateFormatter;
import app.helper.NoteDatabaseHelper;
import model.ReminderInterval;

public class ReminderIntervalDao {

	private Context context;
	private SQLiteDatabase database;
	private NoteDatabaseHelper dbHelper;
	private DateFormatter prefsHelper;

	public ReminderIntervalDao(Context context) {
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
	 * Binds the name as a query argument and returns null when no row matches. Columns 0 and 1 are
	 * read by position from SELECT *, so they depend on the table's column order.
	 */
	public ReminderInterval findByInterval(String reminderInterval) {
		ReminderInterval rdo = null;
		String query = "SELECT * FROM REMINDER_INTERVAL WHERE reminderInterval = ?";
		Cursor cursor = database.rawQuery(query,
				new String[] { String.valueOf(reminderInterval) });
		if (cursor.moveToFirst()) {
			rdo = new ReminderInterval();
			rdo.setId(cursor.getInt(0));
			rdo.setName(cursor.getString(1));
		}
		cursor.close();
		return rdo;
	}

	/**
	 * Returns null when the id has no row.
	 */
	public String getIntervalName(int Id) {
		String reminderInterval = null;
		String selectQuery = "SELECT reminderInterval FROM REMINDER_INTERVAL WHERE reminderIntervalId = "
				+ Id;
		Cursor cursor = database.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			reminderInterval = cursor.getString(0);
		}
		cursor.close();
		return reminderInterval;
	}

	public ReminderInterval findById(int Id) {
		ReminderInterval rdo = null;
		String query = "SELECT * FROM REMINDER_INTERVAL WHERE reminderIntervalId = "
				+ Id;
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			rdo = new ReminderInterval();
			rdo.setId(cursor.getInt(0));
			rdo.setName(cursor.getString(1));
		}
		cursor.close();
		return rdo;
	}

	/**
	 * Returns 0 when the name is not found, so callers cannot tell a miss from a row whose id is
	 * 0.
	 */
	public int getIdByInterval(String reminderInterval) {
		int Id = 0;
		String selectQuery = "SELECT reminderIntervalId FROM REMINDER_INTERVAL WHERE reminderInterval = ?";
		Cursor cursor = database.rawQuery(selectQuery,
				new String[] { String.valueOf(reminderInterval) });
		if (cursor.moveToFirst()) {
			Id = cursor.getInt(0);
		}
		cursor.close();
		return Id;
	}
}
