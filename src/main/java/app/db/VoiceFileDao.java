/*
 * Reads and writes VOICEFILE rows that link a recorded file name to a note, through a writable
 * database opened in the constructor. Inserts and updates take a HashMap of String values, while
 * lookups build VoiceFile objects or plain lists from cursors.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.helper.DateFormatter;
import app.helper.NoteDatabaseHelper;
import model.VoiceFile;

import java.util.ArrayList;
import java.util.HashMap;

public class VoiceFileDao {
	private Context context;
	private DateFormatter prefsHelper;
	private SQLiteDatabase database;
	private NoteDatabaseHelper dbHelper;

	public VoiceFileDao(Context context) {
		this.context = context;
		prefsHelper = new DateFormatter(this.context);
		try {
			dbHelper = NoteDatabaseHelper.getInstance(this.context);
			database = dbHelper.getWritableDatabase();

		} catch (SQLException e) {
			throw e;
		}
	}

	public void deleteByNoteId(int noteId) {
		String query = "DELETE FROM VOICEFILE WHERE note_id_fk = " + noteId;
		database.execSQL(query);
	}

	/**
	 * Returns only the first voice file of the note, or null when there is none; columns are read
	 * by position from SELECT *.
	 */
	public VoiceFile findByNoteId(int noteId) {
		VoiceFile rdo = null;
		String query = "SELECT * FROM VOICEFILE WHERE note_id_fk = " + noteId;
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			rdo = new VoiceFile();

			rdo.setId(cursor.getInt(0));
			rdo.setFileName(cursor.getString(1));
			rdo.setNoteId(cursor.getInt(2));
		}
		cursor.close();
		return rdo;
	}

	/**
	 * Both values must be Strings under the keys noteId and voiceFileName, or the cast throws
	 * ClassCastException; the row id returned by insert is discarded.
	 */
	public void insert(HashMap map) {

		ContentValues values = new ContentValues();
		values.put("note_id_fk", (String) map.get("noteId"));
		values.put("voiceFileName", (String) map.get("voiceFileName"));
		database.insert("VOICEFILE", null, values);

	}

	public int update(HashMap map) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("voiceFileId", (String) map.get("voiceFileId"));
		initialValues.put("note_id_fk", (String) map.get("noteId"));
		initialValues.put("voiceFileName", (String) map.get("voiceFileName"));
		String where = "voiceFileId=? ";
		// Returns the number of rows changed, which is 0 when no row has the given voiceFileId.
		return database.update("VOICEFILE", initialValues, where,
				new String[] { (String) map.get("voiceFileId") });
	}

	public ArrayList getAllVoiceFileNames() {
		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor;
		cursor = database.rawQuery("SELECT voiceFileName FROM VOICEFILE", null);
		if (cursor.moveToFirst()) {
			do {
				list.add(cursor.getString(0));

			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	/**
	 * Aggregates over the whole table; max keeps its starting value of 0 if the cursor yields no
	 * row.
	 */
	public int getMaxVoiceFileId() {
		int max = 0;
		String query = "SELECT max(voiceFileId) from VOICEFILE";
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			max = cursor.getInt(0);
		}
		cursor.close();
		return max;
	}

}
