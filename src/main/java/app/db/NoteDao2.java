/*
 * Loads notes from SQLite for a list screen. getNotes picks one of two query builders, runs the
 * SQL on a writable database opened in the constructor, and maps each row to a Note whose
 * reminders are fetched through ReminderDao3. Every query keeps only notes whose id appears in
 * NOTE_LIST_ITEM and sorts by newest modification first, with noteId as the tiebreak. A fav value
 * of 1 narrows the result to starred notes.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import model.Note;
import app.helper.DateFormatter;
import app.helper.NoteDatabaseHelper;

import java.util.ArrayList;

public class NoteDao2 {

	private Context context;
	private SQLiteDatabase database;
	private NoteDatabaseHelper dbHelper;
	private DateFormatter prefsHelper;

	/**
	 * Opens the writable database through the shared helper instance; a SQLException is rethrown
	 * as is, so construction fails when the database cannot be opened.
	 */
	public NoteDao2(Context context) {
		this.context = context;
		prefsHelper = new DateFormatter(this.context);
		try {
			dbHelper = NoteDatabaseHelper.getInstance(this.context);
			database = dbHelper.getWritableDatabase();

		} catch (SQLException e) {
			throw e;
		}

	}

	public ArrayList getNotes(String categoryName, int fav) {
		ArrayList<Note> noteList = new ArrayList<Note>();
		ArrayList reminders = new ArrayList();
		ReminderDao3 reminderHelper = new ReminderDao3(context);

		String selectQuery = null;
		Note note = null;
		// The literal "All Types" skips the category filter; any other name is first resolved to a
		// category id.
		if (categoryName.equals("All Types")) {
			selectQuery = buildAllNotesQuery(fav);
		} else {
			selectQuery = buildCategoryQuery(categoryName, fav);
		}
		Cursor cursor = database.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				note = new Note();
				// One reminder query runs for each note row, so loading N notes costs N+1 queries.
				reminders = reminderHelper.getRemindersOfNote(cursor.getInt(0));
				// Column indices 0 to 7 follow the SELECT list in both builders, so reordering
				// that list breaks this mapping.
				note.setId(cursor.getInt(0));
				note.setTitle(cursor.getString(1));
				note.setDetails(cursor.getString(2));
				note.setColor(cursor.getString(3));
				note.setStatus(cursor.getString(4));
				note.setStarred(cursor.getInt(5));
				note.setLastModifiedOn(cursor.getString(6));
				note.setCategoryId(cursor.getInt(7));
				// An empty reminder list is stored as null, so callers must check for null rather
				// than for emptiness.
				if (reminders.size() == 0) {
					reminders = null;
				}
				note.setReminders(reminders);
				noteList.add(note);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return noteList;
	}

	public String buildAllNotesQuery(int fav) {
		String selectQuery = null;
		// Only fav equal to 1 adds the starred filter; 0 or any other value returns starred and
		// unstarred notes alike.
		if (fav == 1) {
			selectQuery = "SELECT noteId, noteName, noteDetails, noteColor, noteStatus,  starred, lastModifiedOn, note_cat_id_fk FROM NOTE where noteId IN ( SELECT note_id_fk from "
					+ "NOTE_LIST_ITEM ) AND starred = 1 "
					+ "ORDER BY DATETIME(lastModifiedOn) DESC , noteId DESC";
		} else {
			selectQuery = "SELECT noteId, noteName, noteDetails, noteColor, noteStatus,  starred, lastModifiedOn, note_cat_id_fk FROM NOTE where noteId IN ( SELECT note_id_fk from "
					+ "NOTE_LIST_ITEM ) "
					+ " ORDER BY DATETIME(lastModifiedOn) DESC , noteId DESC";
		}
		return selectQuery;
	}

	public String buildCategoryQuery(String categoryName, int fav) {
		String selectQuery = null;
		NoteCategoryDao categoryFinder = new NoteCategoryDao(context);
		// The category id is looked up by name and concatenated into the SQL as an integer.
		int categoryId = categoryFinder.getCategoryByName(categoryName).getId();
		selectQuery = "SELECT noteId, noteName, noteDetails, noteColor, noteStatus,  starred, lastModifiedOn, note_cat_id_fk FROM NOTE where noteId IN ( SELECT note_id_fk from "
				+ "NOTE_LIST_ITEM ) AND note_cat_id_fk = "
				+ categoryId
				+ " "
				+ "ORDER BY DATETIME(lastModifiedOn) DESC , noteId DESC";
		if (fav == 1) {
			selectQuery = "SELECT noteId, noteName, noteDetails, noteColor, noteStatus,  starred, lastModifiedOn, note_cat_id_fk FROM NOTE where noteId IN ( SELECT note_id_fk from "
					+ "NOTE_LIST_ITEM ) AND note_cat_id_fk = "
					+ categoryId
					+ " " + " AND starred = 1 "
					+ " ORDER BY DATETIME(lastModifiedOn) DESC , noteId DESC";
		}
		return selectQuery;

	}

}
