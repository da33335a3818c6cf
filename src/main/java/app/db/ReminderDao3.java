/*
 * Reads reminders and their notes from the shared SQLite database, and decides which reminders
 * still need an alarm. Every full-row reader maps columns 0 to 14 of a REMINDER row onto a
 * Reminder2 in the same fixed order. In the joins, REMINDER is the left table, so SELECT * puts
 * its columns before the NOTE columns and those indexes stay valid. Note-list methods first run a
 * query that yields one row per qualifying note. They then call a per-note reminder reader and
 * keep the note only when that list is non-empty; getFilteredNotes takes its note query text from
 * the build*Query methods. The pending and snoozed checks combine a database row with a
 * PendingIntent lookup, so their answer depends on how the alarm broadcasts were registered.
 */
package app.db;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.helper.DateFormatter;
import app.helper.NoteDatabaseHelper;
import model.Reminder2;
import model.Note;

import com.teldemex.app.remindnote.util.NotifierAlarmReceiver;

import java.util.ArrayList;

/**
 * Database access for reminders and their notes, and checks whether
 * their alarms are currently scheduled.
 */
public class ReminderDao3 {
	/**
	 * Owner context for the helper DAOs created on demand and for the PendingIntent lookups in the
	 * two scheduling checks.
	 */
	private Context context;
	/**
	 * Helper obtained through getInstance; it is only used here to open the writable database.
	 */
	private NoteDatabaseHelper noteDatabase;
	/**
	 * Writable handle opened once in the constructor and reused by every query in this class; no
	 * method here closes it.
	 */
	private SQLiteDatabase db;
	/**
	 * Supplies the future-date checks and the current time used to judge pending, snoozed and
	 * expired reminders.
	 */
	private DateFormatter reminderSettings;
	
 
	/**
	 * Opens the database eagerly, so a SQLException from the helper propagates out of the
	 * constructor unchanged and no DAO without a database handle is returned.
	 */
	public ReminderDao3(Context context) {
		this.context = context;
		reminderSettings = new DateFormatter(context);
		
		try {
			noteDatabase = NoteDatabaseHelper.getInstance(this.context);
			db = noteDatabase.getWritableDatabase(); 
		} catch (SQLException e) {
			throw e;
			} 
		
			
	}
	
 	
	/**
	 * Hands the whole reminder list to the scheduler, once per list element.
	 */
	public void moveToTrash(ArrayList remindersList) {
		// The loop runs once per element and creates a fresh ReminderDao2 each time; an empty list
		// means ReminderDao2 is never created or called.
		for (int i = 0; i < remindersList.size(); i++) {
			ReminderDao2 schedule = new ReminderDao2(context);
			schedule.moveRemindersToTrash(remindersList);
		}
	}
	

	


	/**
	 * Retrieves pending (not completed, snoozed or expired) reminders of active notes
	 * whose alarm is not scheduled or whose next reminder date is not in the future.
	 */
	public ArrayList getPendingReminders() {
		ArrayList pendingReminders = new ArrayList();
		// The status and note conditions sit in the ON clause; with an inner join they drop rows
		// exactly as a WHERE clause would. Snoozed, completed and expired reminders are left to
		// other methods.
		Cursor cursor = db.rawQuery("SELECT * "
				+"FROM REMINDER R "
				+"INNER JOIN NOTE N "
				+"ON (R.note_id_fk = N.noteId  "
				+"  AND R.reminderStatus != 'Completed' "
				+"AND R.reminderStatus != 'Snoozed'  "
				+"AND R.reminderStatus != 'ValidityOver'  "
				+"AND N.noteStatus = 'Active') ", null);  
	
 
		// moveToFirst returns false on an empty result, so the do-while body never runs on a row
		// that doesn't exist.
		if (cursor.moveToFirst()) {
			do { 
				Reminder2 reminder = new Reminder2();
				// Indexes 0 to 14 assume the REMINDER column order; adding or reordering REMINDER
				// columns shifts every read below.
				reminder.setReminderId(cursor.getInt(0));
				reminder.setReminderDateTime(cursor.getString(1));
				reminder.setReminderStatus(cursor.getString(2));
				reminder.setNotificationId(cursor.getInt(3));
				reminder.setNextReminderDateTime(cursor.getString(4));
				reminder.setReminderMeTill(cursor.getString(5));
				reminder.setNoteId(cursor.getInt(6));
				reminder.setSnoozedDateTime(cursor.getString(7));
				reminder.setReminderIntervalId(cursor.getInt(8));
				reminder.setReminderIntervalXPeriod(cursor.getInt(9));
				reminder.setReminderTypeId(cursor.getInt(10));
				reminder.setReminderTypeExtraValue(cursor.getInt(11));
				reminder.setReminderVoiceAlert(cursor.getInt(12));
                reminder.setCompletedDateTime(cursor.getString(13));
                reminder.setInAdvRemMinutes(cursor.getInt(14));
       
                // A reminder is returned when either test fails. For example, a registered
                // broadcast whose nextReminderDateTime has passed is returned, and so is a future
                // date with no registered broadcast; only a registered broadcast with a future
                // date is skipped.
                boolean isScheduled = isAlarmScheduled(reminder); 
                boolean isFutureDate = reminderSettings.isFutureDate(reminder.getNextReminderDateTime()); 
                if (!isScheduled || !isFutureDate) {
            		pendingReminders.add(reminder);
                }
                
			} while (cursor.moveToNext()); 
		}
		// Closed after the loop, and also when the query returned no rows, since the close is
		// outside the if.
		cursor.close(); 
		
		return pendingReminders;
	}




	/**
	 * Retrieve snoozed reminders of active notes whose snooze alarm is not scheduled
	 * or whose snooze time is not in the future.
	 */
	public ArrayList getDueSnoozedReminders() {
		// Same flow as getPendingReminders, but limited to snoozed reminders and judged on the
		// snooze time instead of the next reminder time.
		ArrayList pendingReminders = new ArrayList();
		Cursor cursor = db.rawQuery("SELECT * "
				+"FROM REMINDER R "
				+"INNER JOIN NOTE N "
				+"ON (R.note_id_fk = N.noteId  "
				+"AND R.reminderStatus = 'Snoozed' "
				+"AND N.noteStatus = 'Active' ) ", null);  
	
 
		if (cursor.moveToFirst()) {
			do { 
				Reminder2 reminder = new Reminder2();
				reminder.setReminderId(cursor.getInt(0));
				reminder.setReminderDateTime(cursor.getString(1));
				reminder.setReminderStatus(cursor.getString(2));
				reminder.setNotificationId(cursor.getInt(3));
				reminder.setNextReminderDateTime(cursor.getString(4));
				reminder.setReminderMeTill(cursor.getString(5));
				reminder.setNoteId(cursor.getInt(6));
				reminder.setSnoozedDateTime(cursor.getString(7));
				reminder.setReminderIntervalId(cursor.getInt(8));
				reminder.setReminderIntervalXPeriod(cursor.getInt(9));
				reminder.setReminderTypeId(cursor.getInt(10));
				reminder.setReminderTypeExtraValue(cursor.getInt(11));
				reminder.setReminderVoiceAlert(cursor.getInt(12));
                reminder.setCompletedDateTime(cursor.getString(13));
                reminder.setInAdvRemMinutes(cursor.getInt(14));
       
                // Snoozed reminders are checked against the snooze-preview broadcast, not the
                // regular ping broadcast.
                boolean isScheduled = isSnoozePreviewScheduled(reminder); 
                // Defaults to true, so a row with a null snoozedDateTime is judged only by whether
                // its broadcast exists.
                boolean isFutureDate = true;
                if (reminder.getSnoozedDateTime() != null) {
	            	isFutureDate = reminderSettings.isFutureDate(reminder.getSnoozedDateTime()); 
                }
                
                if (!isScheduled || !isFutureDate) {
            		pendingReminders.add(reminder);
                }
                
			} while (cursor.moveToNext()); 
		}
		cursor.close(); 
		
		return pendingReminders;
	}


	/**
	 * Retrieves archived notes and reminders
	 **/
	public ArrayList getArchivedNotes() {
			ArrayList notes = new ArrayList();
			ArrayList reminders = new ArrayList();
			// The join keeps only archived notes with at least one reminder. GROUP BY collapses
			// the several join rows per note into one, newest modification first, with the higher
			// note id first on ties.
			Cursor cursor = db.rawQuery("SELECT N.noteId , N.noteName, N.noteDetails, "
					+" N.noteColor, N.noteStatus, N.starred "
					+" , N.lastModifiedOn , N.note_cat_id_fk  "
			+ " FROM NOTE N " 
			+ "INNER JOIN REMINDER R ON (" 
				+" N.noteId = R.note_id_fk   "
			+ " AND N.noteStatus = 'Archived') " 
			+ " GROUP BY N.noteId ORDER BY DATETIME(N.lastModifiedOn) DESC , N.noteId DESC ", null); 
			 	
 
			if (cursor.moveToFirst()) {
				do { 
					Note note = new Note();
					// Loads every reminder of the note regardless of status; the note is added
					// only when this list is non-empty.
					reminders = getRemindersOfNote(cursor.getInt(0));
					if (reminders.size() != 0) {

					note.setId(cursor.getInt(0));
					note.setTitle(cursor.getString(1));
					note.setDetails(cursor.getString(2));
					note.setColor(cursor.getString(3));
					note.setStatus(cursor.getString(4));
					note.setStarred(cursor.getInt(5));
					note.setLastModifiedOn(cursor.getString(6));
					note.setCategoryId(cursor.getInt(7));
					note.setReminders(reminders);
					notes.add(note);
					}  
				} while (cursor.moveToNext()); 
			} 
			// Closed only after all per-note reminder queries have run, because they use the same
			// database handle while this cursor is still open.
			cursor.close(); 
			return notes;
			
	}
	
	
	/**
	 * Retrieves deleted notes and reminders
	 **/
	public ArrayList getDeletedNotes() {
			ArrayList notes = new ArrayList();
			ArrayList reminders = new ArrayList();
			// Same shape as getArchivedNotes; the only difference is noteStatus 'Deleted' in the
			// join condition.
			Cursor cursor = db.rawQuery("SELECT N.noteId , N.noteName, N.noteDetails, "
					+" N.noteColor, N.noteStatus, N.starred "
					+" , N.lastModifiedOn , N.note_cat_id_fk  "
			+ " FROM NOTE N " 
			+ "INNER JOIN REMINDER R ON (" 
				+" N.noteId = R.note_id_fk   "
			+ " AND N.noteStatus = 'Deleted') " 
			+ " GROUP BY N.noteId ORDER BY DATETIME(N.lastModifiedOn) DESC , N.noteId DESC ", null); 
			 	
 
			if (cursor.moveToFirst()) {
				do { 
					Note note = new Note();
					// Same rule as for archived notes: every reminder of the note, kept only when
					// the list is non-empty.
					reminders = getRemindersOfNote(cursor.getInt(0));
					if (reminders.size() != 0) {

					note.setId(cursor.getInt(0));
					note.setTitle(cursor.getString(1));
					note.setDetails(cursor.getString(2));
					note.setColor(cursor.getString(3));
					note.setStatus(cursor.getString(4));
					note.setStarred(cursor.getInt(5));
					note.setLastModifiedOn(cursor.getString(6));
					note.setCategoryId(cursor.getInt(7));
					note.setReminders(reminders);
					notes.add(note);
					}  
				} while (cursor.moveToNext()); 
			} 
			cursor.close(); 
			return notes;
			
	}
	
	
	/**
	 * Prepare filtered notes and reminders 
	 * For Type and Interval and Sort Order
	 **/
	public ArrayList getFilteredNotes(String noteTypeFilterName, String reminderIntervalFilterName, String noteSortOrderName, int starred) {
			// Builds the result in two passes: notes with snoozed reminders first, then notes with
			// other pending reminders in the chosen sort order. Both passes apply the same
			// interval filter to decide which reminders each note carries.
			ArrayList notes = new ArrayList();
			ArrayList reminders = new ArrayList();
			// Filter names are compared with equals on the parameter, so a null noteTypeFilterName
			// or reminderIntervalFilterName throws NullPointerException. Any type value other than
			// "All Types" is treated as a category name.
			String query = "";
			
			// Build query for snoozed notes
			if (noteTypeFilterName.equals("All Types")) {
				query = buildSnoozedNotesQuery(starred);
			} else {
				// The category name is resolved to an id inside the builder, through a
				// NoteCategoryDao created for that call.
				query = buildSnoozedCategoryQuery(noteTypeFilterName, starred);
			}
 
 
			// Get snoozed notes
			Cursor cursor = db.rawQuery(query, null);
			
			// Columns 0 to 7 follow the note SELECT list shared by all build*Query methods;
			// changing that list requires changing the setters below too.
			if (cursor.moveToFirst()) {
				do { 
					Note note = new Note();
					int noteId = cursor.getInt(0);

					// Get the pending reminders of snoozed notes
					if (reminderIntervalFilterName.equals("All Intervals")) {
						// "All Intervals" yields every reminder that is not completed or expired,
						// "Custom Interval" yields those whose type id is not 1, and any other
						// value is looked up as an interval name.
						reminders = getPendingRemindersOfNote(noteId);
					}
					else if (reminderIntervalFilterName.equals("Custom Interval")) {
						reminders = getCustomIntervalReminders(noteId);
					}
					else {
						reminders = getRemindersOfNoteByInterval(noteId, reminderIntervalFilterName);
					} 
 
					// Collect if there are reminders
					if (reminders.size() != 0) {

					// Reached only when the interval filter left at least one reminder; a note
					// that matched the SQL query can still be missing from the result.
					note.setId(cursor.getInt(0));
					note.setTitle(cursor.getString(1));
					note.setDetails(cursor.getString(2));
					note.setColor(cursor.getString(3));
					note.setStatus(cursor.getString(4));
					note.setStarred(cursor.getInt(5));
					note.setLastModifiedOn(cursor.getString(6));
					note.setCategoryId(cursor.getInt(7));
					note.setReminders(reminders);
					notes.add(note);
					}  
				} while (cursor.moveToNext()); 
			} 
			// The first cursor is closed before the variable is reassigned to the second query's
			// cursor.
			cursor.close(); 
						 


	  	 
			// Fetch notes with active and not completed reminders
			if (noteTypeFilterName.equals("All Types")) {
				// noteSortOrderName affects only this second pass; the snoozed pass is always
				// ordered by snooze time.
				query = buildActiveNotesQuery(noteSortOrderName, starred);
			} else {
				query = buildCategoryNotesQuery(noteTypeFilterName, noteSortOrderName, starred);
			} 
			 
			// Collect this notes
			cursor = db.rawQuery(query, null);
			
			// Same per-note flow as the snoozed pass, so the notes from this pass are appended
			// after the snoozed ones.
			if (cursor.moveToFirst()) {
				do { 
					Note note = new Note();
					int noteId = cursor.getInt(0);

					// Get the pending reminders of active notes
					if (reminderIntervalFilterName.equals("All Intervals")) {
						reminders = getPendingRemindersOfNote(noteId);	
					}
					else if (reminderIntervalFilterName.equals("Custom Interval")) {
						reminders = getCustomIntervalReminders(noteId);
					}
					else {
						reminders = getRemindersOfNoteByInterval(noteId, reminderIntervalFilterName);
					}
					
					// Collect if there are reminders
					if (reminders.size() != 0) {
		 
						note.setId(cursor.getInt(0));
						note.setTitle(cursor.getString(1));
						note.setDetails(cursor.getString(2));
						note.setColor(cursor.getString(3));
						note.setStatus(cursor.getString(4));
						note.setStarred(cursor.getInt(5));
						note.setLastModifiedOn(cursor.getString(6));
						note.setCategoryId(cursor.getInt(7));
						note.setReminders(reminders);
						notes.add(note);
					}  
				} while (cursor.moveToNext()); 
			} 
			cursor.close(); 
						 

			return notes;
			
	}
	
	
	/**
	 * Prepare ONLY due notes and reminders for a given date
	 **/
	public ArrayList getDueNotes(String gcdate) {
			// gcdate is the cutoff date-time, and only getDueRemindersForNote uses it. The note
			// queries themselves don't filter by date, so a note is dropped when none of its
			// reminders are due.
			ArrayList notes = new ArrayList();
			ArrayList reminders = new ArrayList();
			// For snoozed notes only
			Cursor cursor = db.rawQuery("SELECT N.noteId ,"
			 		+ " N.noteName, N.noteDetails, "
					+" N.noteColor, N.noteStatus, N.starred "
					+" , N.lastModifiedOn , N.note_cat_id_fk  "
			+ " FROM NOTE N " 
			+ "INNER JOIN REMINDER R ON (" 
				+" N.noteId = R.note_id_fk   "
			+ " AND  R.reminderStatus = 'Snoozed'"
			+ " AND N.noteStatus = 'Active') " 
			+ " GROUP BY N.noteId ORDER BY"
			+ " DATETIME(R.snoozedDateTime )", null); 
			
 
			// First pass: active notes that have a snoozed reminder, ordered by snooze time.
			if (cursor.moveToFirst()) {
				do { 
					Note note = new Note(); 
					
					// Get due reminders of snoozed notes
					int noteId = cursor.getInt(0);
					// Returns this note's snoozed reminders due by gcdate, followed by its other
					// pending reminders due by gcdate.
					reminders = getDueRemindersForNote(noteId, gcdate);
 
					if (reminders.size() != 0) {

					note.setId(cursor.getInt(0));
					note.setTitle(cursor.getString(1));
					note.setDetails(cursor.getString(2));
					note.setColor(cursor.getString(3));
					note.setStatus(cursor.getString(4));
					note.setStarred(cursor.getInt(5));
					note.setLastModifiedOn(cursor.getString(6));
					note.setCategoryId(cursor.getInt(7));
					note.setReminders(reminders);
					notes.add(note);
					}  
				} while (cursor.moveToNext()); 
			} 
			// The first cursor must be closed here because the variable is reused for the second
			// query.
			cursor.close(); 
 
			
			// Fetch active notes with unsnoozed pending reminders, ordered by next reminder date and time
			cursor = db.rawQuery("SELECT N.noteId ,"
			 		+ " N.noteName, N.noteDetails, "
					+" N.noteColor, N.noteStatus, N.starred "
					+" , N.lastModifiedOn , N.note_cat_id_fk  "
			+ " FROM NOTE N " 
			+ "INNER JOIN REMINDER R ON (" 
				+" N.noteId = R.note_id_fk   "
			+ " AND  ( R.reminderStatus != 'Completed' "
			+ " AND R.reminderStatus != 'ValidityOver'"
			+ " AND R.reminderStatus != 'Snoozed') "
			+ " AND N.noteStatus = 'Active') " 
			+ " GROUP BY N.noteId ORDER BY"
			+ " DATETIME(R.nextReminderDateTime )", null); 
			
 
			// Second pass: active notes that have a reminder which is not snoozed, completed or
			// expired, ordered by next reminder time and appended after the snoozed notes.
			if (cursor.moveToFirst()) {
				do { 
					Note note = new Note(); 
					
					// Get due reminders of these notes
					int noteId = cursor.getInt(0);
					reminders = getDueRemindersForNote(noteId, gcdate);
 
					if (reminders.size() != 0) {

					note.setId(cursor.getInt(0));
					note.setTitle(cursor.getString(1));
					note.setDetails(cursor.getString(2));
					note.setColor(cursor.getString(3));
					note.setStatus(cursor.getString(4));
					note.setStarred(cursor.getInt(5));
					note.setLastModifiedOn(cursor.getString(6));
					note.setCategoryId(cursor.getInt(7));
					note.setReminders(reminders);
					notes.add(note);
					}  
				} while (cursor.moveToNext()); 
			} 
			cursor.close(); 
			
			return notes;
			
	}
	
	
	/**
	 * Retrieves all reminders of active notes that are neither completed nor expired,
	 * ordered by reminder id.
	 */
	
	public ArrayList getAllActiveReminders() {
				
		ArrayList reminders = new ArrayList();
		
		// Unlike most joins in this class, the filters are in WHERE. Snoozed reminders are
		// included; ORDER BY reminderId gives callers a stable order.
		Cursor cursor = db.rawQuery("SELECT * "
				+" FROM REMINDER R"
				+" INNER JOIN NOTE N ON (R.note_id_fk = N.noteId) "
				+" WHERE ( ("
				+" R.reminderStatus != 'Completed'"
				+ " AND R.reminderStatus != 'ValidityOver') "
				+ " AND ( N.noteStatus = 'Active') ) ORDER BY R.reminderId", null); 
	  
 
		if (cursor.moveToFirst()) {
			do { 

				Reminder2 reminder = new Reminder2();

				reminder.setReminderId(cursor.getInt(0));
				reminder.setReminderDateTime(cursor.getString(1));
				reminder.setReminderStatus(cursor.getString(2));
				reminder.setNotificationId(cursor.getInt(3));
				reminder.setNextReminderDateTime(cursor.getString(4));
				reminder.setReminderMeTill(cursor.getString(5));
				reminder.setNoteId(cursor.getInt(6));
				reminder.setSnoozedDateTime(cursor.getString(7));
				reminder.setReminderIntervalId(cursor.getInt(8));
				reminder.setReminderIntervalXPeriod(cursor.getInt(9));
				reminder.setReminderTypeId(cursor.getInt(10));
				reminder.setReminderTypeExtraValue(cursor.getInt(11));
				reminder.setReminderVoiceAlert(cursor.getInt(12));
                reminder.setCompletedDateTime(cursor.getString(13));
                reminder.setInAdvRemMinutes(cursor.getInt(14));
 
				// Every row is kept; no scheduling or date check is applied here.
				reminders.add(reminder);
				
			} while (cursor.moveToNext()); 
		}
		cursor.close(); 
	 
		return reminders;
	}

	
	

	/**
	 * Collects reminders of a Note forming a sorted a sequence:
	 * 1. Most urgent that is sooner first
	 */
	public ArrayList getSortedRemindersOfNote(int noteId) {
				
		ArrayList reminders = new ArrayList();
		// noteId is an int, so concatenating it cannot change the statement's shape. There is no
		// status filter, so completed and expired reminders are included, ordered by the stored
		// nextReminderDateTime value, not by DATETIME().
		String query = "SELECT *  FROM REMINDER WHERE ( note_id_fk = "
						+ noteId + ") ORDER BY nextReminderDateTime"; 
		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			do { 
				Reminder2 reminder = new Reminder2();

				reminder.setReminderId(cursor.getInt(0));
				reminder.setReminderDateTime(cursor.getString(1));
				reminder.setReminderStatus(cursor.getString(2));
				reminder.setNotificationId(cursor.getInt(3));
				reminder.setNextReminderDateTime(cursor.getString(4));
				reminder.setReminderMeTill(cursor.getString(5));
				reminder.setNoteId(cursor.getInt(6));
				reminder.setSnoozedDateTime(cursor.getString(7));
				reminder.setReminderIntervalId(cursor.getInt(8));
				reminder.setReminderIntervalXPeriod(cursor.getInt(9));
				reminder.setReminderTypeId(cursor.getInt(10));
				reminder.setReminderTypeExtraValue(cursor.getInt(11));
				reminder.setReminderVoiceAlert(cursor.getInt(12));
                reminder.setCompletedDateTime(cursor.getString(13));
                reminder.setInAdvRemMinutes(cursor.getInt(14));
 
				reminders.add(reminder);
				
			} while (cursor.moveToNext()); 
		}
		cursor.close();
		return reminders;
	}
 
	
	/** 
	  * Retrieves all reminders of a note
	  */
	public ArrayList getRemindersOfNote(int noteId) {
		ArrayList reminders = new ArrayList();
		// All statuses are returned, with no ORDER BY. The archived and deleted note lists use
		// this call, both to decide whether to keep a note and as its reminder list.
		String query = "SELECT * " 
				+ "FROM REMINDER " 
				+ "WHERE ( note_id_fk = " + noteId + " ) "; 
		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			do { 
				Reminder2 reminder = new Reminder2();
 
				reminder.setReminderId(cursor.getInt(0));
				reminder.setReminderDateTime(cursor.getString(1));
				reminder.setReminderStatus(cursor.getString(2));
				reminder.setNotificationId(cursor.getInt(3));
				reminder.setNextReminderDateTime(cursor.getString(4));
				reminder.setReminderMeTill(cursor.getString(5));
				reminder.setNoteId(cursor.getInt(6));
				reminder.setSnoozedDateTime(cursor.getString(7));
				reminder.setReminderIntervalId(cursor.getInt(8));
				reminder.setReminderIntervalXPeriod(cursor.getInt(9));
				reminder.setReminderTypeId(cursor.getInt(10));
				reminder.setReminderTypeExtraValue(cursor.getInt(11));
				reminder.setReminderVoiceAlert(cursor.getInt(12));
                reminder.setCompletedDateTime(cursor.getString(13));
                reminder.setInAdvRemMinutes(cursor.getInt(14));
	  
				reminders.add(reminder);
				
			} while (cursor.moveToNext()); 
		}
		cursor.close(); 
		return reminders;
	}


	/**
	 * Lists the reminders of a note that are due at or before the given date:
	 * snoozed ones first, then the other pending ones.
	 */
	public ArrayList getDueRemindersForNote(int noteId, String gcdate) {
		ArrayList dueReminders = new ArrayList();
		// The first query picks snoozed reminders whose nextReminderDateTime is at or before
		// gcdate; its date test is on nextReminderDateTime, while its order is on snoozedDateTime.
		String query = "SELECT * "
				+" FROM REMINDER " 
				+ "WHERE ( note_id_fk = " + noteId + " "
				+ " AND DATETIME(nextReminderDateTime) <= DATETIME(?)"
				+" AND reminderStatus =  'Snoozed') ORDER BY snoozedDateTime "; 
		// gcdate is bound as a parameter. A null gcdate becomes the text "null"; DATETIME gives
		// NULL for it, so neither query matches any row.
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(gcdate) });

		if (cursor.moveToFirst()) {
			do { 
				Reminder2 reminder = new Reminder2();

				reminder.setReminderId(cursor.getInt(0));
				reminder.setReminderDateTime(cursor.getString(1));
				reminder.setReminderStatus(cursor.getString(2));
				reminder.setNotificationId(cursor.getInt(3));
				reminder.setNextReminderDateTime(cursor.getString(4));
				reminder.setReminderMeTill(cursor.getString(5));
				reminder.setNoteId(cursor.getInt(6));
				reminder.setSnoozedDateTime(cursor.getString(7));
				reminder.setReminderIntervalId(cursor.getInt(8));
				reminder.setReminderIntervalXPeriod(cursor.getInt(9));
				reminder.setReminderTypeId(cursor.getInt(10));
				reminder.setReminderTypeExtraValue(cursor.getInt(11));
				reminder.setReminderVoiceAlert(cursor.getInt(12));
                reminder.setCompletedDateTime(cursor.getString(13));
                reminder.setInAdvRemMinutes(cursor.getInt(14));
 
				dueReminders.add(reminder);
				
			} while (cursor.moveToNext()); 
		}
		// Closed before the reassignment below; otherwise the first cursor would stay open.
		cursor.close();
		
		// Unsnoozed pending reminders due by the given date
		query = "SELECT * "
				+" FROM REMINDER " 
				+ " WHERE ( note_id_fk = " + noteId + " "
				+ "AND DATETIME(nextReminderDateTime) <= DATETIME(?)"
				+" AND reminderStatus !=  'Completed'"
				+" AND reminderStatus !=  'Snoozed' " 
				+" AND reminderStatus != 'ValidityOver') "	
				+ "ORDER BY nextReminderDateTime"; 
		
		 // The second query takes reminders that are not snoozed, completed or expired, so the
		 // list holds snoozed reminders first and then the others by next time. No row can appear
		 // twice, because one query requires 'Snoozed' and the other excludes it.
		 cursor = db.rawQuery(query, new String[] { String.valueOf(gcdate) });
		 if (cursor.moveToFirst()) {
			 do { 
				 Reminder2 reminder = new Reminder2();
 
				reminder.setReminderId(cursor.getInt(0));
				reminder.setReminderDateTime(cursor.getString(1));
				reminder.setReminderStatus(cursor.getString(2));
				reminder.setNotificationId(cursor.getInt(3));
				reminder.setNextReminderDateTime(cursor.getString(4));
				reminder.setReminderMeTill(cursor.getString(5));
				reminder.setNoteId(cursor.getInt(6));
				reminder.setSnoozedDateTime(cursor.getString(7));
				reminder.setReminderIntervalId(cursor.getInt(8));
				reminder.setReminderIntervalXPeriod(cursor.getInt(9));
				reminder.setReminderTypeId(cursor.getInt(10));
				reminder.setReminderTypeExtraValue(cursor.getInt(11));
				reminder.setReminderVoiceAlert(cursor.getInt(12));
                reminder.setCompletedDateTime(cursor.getString(13));
                reminder.setInAdvRemMinutes(cursor.getInt(14));
	  
				dueReminders.add(reminder);
				
			} while (cursor.moveToNext()); 
		}
		cursor.close();

		return dueReminders;
	}	

	
	/**
	 * Retrieves the not completed, not expired reminders of a note
	 * whose reminder type id is not 1.
	 */
	public ArrayList getCustomIntervalReminders(int noteId) {
		ArrayList reminders = new ArrayList();
		 
		// Keeps reminders whose reminder_type_id_fk is not 1 and that are neither completed nor
		// expired; snoozed ones are included.
		String query = "SELECT * FROM REMINDER "	 
				+ "WHERE ( note_id_fk = " +  noteId
				+ " AND reminderStatus != 'Completed' "
				+ " AND reminderStatus != 'ValidityOver' "
				+ "AND reminder_type_id_fk != 1 ) "  ;
        
        Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			do { 
				Reminder2 reminder = new Reminder2();
 
				reminder.setReminderId(cursor.getInt(0));
				reminder.setReminderDateTime(cursor.getString(1));
				reminder.setReminderStatus(cursor.getString(2));
				reminder.setNotificationId(cursor.getInt(3));
				reminder.setNextReminderDateTime(cursor.getString(4));
				reminder.setReminderMeTill(cursor.getString(5));
				reminder.setNoteId(cursor.getInt(6));
				reminder.setSnoozedDateTime(cursor.getString(7));
				reminder.setReminderIntervalId(cursor.getInt(8));
				reminder.setReminderIntervalXPeriod(cursor.getInt(9));
				reminder.setReminderTypeId(cursor.getInt(10));
				reminder.setReminderTypeExtraValue(cursor.getInt(11));
				reminder.setReminderVoiceAlert(cursor.getInt(12));
                reminder.setCompletedDateTime(cursor.getString(13));
                reminder.setInAdvRemMinutes(cursor.getInt(14));
	  
				reminders.add(reminder);
				
			} while (cursor.moveToNext()); 
		}
		cursor.close();
		return reminders;
	}	
 
	
	/**
	 * Collects id, status, note id and notification id of the not completed reminders of active notes
	 */
	public  ArrayList getActiveReminderStatuses() {
		ArrayList reminders = new ArrayList();
		// Only four reminder fields are read, so the other Reminder2 fields are not set by this
		// method. 'Snoozed' and 'ValidityOver' reminders are included; only 'Completed' is
		// excluded.
		Cursor cursor = db.rawQuery("SELECT R.reminderId "
				+ ", R.reminderStatus "
				+ ", R.note_id_fk"
				+ ", R.notificationId " 
				+ ", N.noteStatus FROM "
				+ " REMINDER R INNER JOIN NOTE N ON (R.note_id_fk = N.noteId " 
				+ "AND  R.reminderStatus != 'Completed' " 
				+ " AND N.noteStatus = 'Active') " ,null);

		if (cursor.moveToFirst()) {
			do { 
				Reminder2 reminder = new Reminder2();
 
				// Indexes follow this query's own SELECT list, not the full REMINDER column order
				// used elsewhere.
				reminder.setReminderId(cursor.getInt(0));
				reminder.setReminderStatus(cursor.getString(1));
				reminder.setNoteId(cursor.getInt(2));
				reminder.setNotificationId(cursor.getInt(3)); 
  
				reminders.add(reminder);
				
			} while (cursor.moveToNext()); 
		}
		cursor.close(); 
		return reminders;
	}
 
	
	
	/**
	 * Reminders of a note that are neither completed nor expired,
	 * ordered by next reminder date and time.
	 */
	public ArrayList getPendingRemindersOfNote(int noteId) {
		ArrayList reminders = new ArrayList();
		// The closing parenthesis after the Completed test groups only the first two conditions;
		// all three are joined by AND, so the rows are the same as with one group.
		String query = "SELECT * "
				+" FROM REMINDER " 
				+ "WHERE ( note_id_fk = " + noteId + " "
				+" AND reminderStatus != 'Completed' ) "	
				+" AND reminderStatus != 'ValidityOver' "
				+ " ORDER BY nextReminderDateTime"; 
		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			do { 
				Reminder2 reminder = new Reminder2();
 
				reminder.setReminderId(cursor.getInt(0));
				reminder.setReminderDateTime(cursor.getString(1));
				reminder.setReminderStatus(cursor.getString(2));
				reminder.setNotificationId(cursor.getInt(3));
				reminder.setNextReminderDateTime(cursor.getString(4));
				reminder.setReminderMeTill(cursor.getString(5));
				reminder.setNoteId(cursor.getInt(6));
				reminder.setSnoozedDateTime(cursor.getString(7));
				reminder.setReminderIntervalId(cursor.getInt(8));
				reminder.setReminderIntervalXPeriod(cursor.getInt(9));
				reminder.setReminderTypeId(cursor.getInt(10));
				reminder.setReminderTypeExtraValue(cursor.getInt(11));
				reminder.setReminderVoiceAlert(cursor.getInt(12));
                reminder.setCompletedDateTime(cursor.getString(13));
                reminder.setInAdvRemMinutes(cursor.getInt(14));
 
				reminders.add(reminder);
				
			} while (cursor.moveToNext()); 
		}
		cursor.close();
		return reminders;
	}
	
	

	
	/** 
	  * Retrieves the pending reminders of a note filtered by the named interval
	  */
	public ArrayList getRemindersOfNoteByInterval(int noteId, String intervalName) {
		// The interval name is resolved to an id on every call, which means once per note when
		// getFilteredNotes applies an interval filter.
		ReminderIntervalDao intervals = new ReminderIntervalDao(context); 
		int intervalId = intervals.findByInterval(intervalName).getId();

		ArrayList reminders = new ArrayList();
		
		// intervalId is an int, so concatenation keeps the statement shape fixed; snoozed
		// reminders with that interval are included.
		String query = "SELECT * "
				+" FROM REMINDER " 
				+ "WHERE ( note_id_fk = " + noteId + " "
				+ " AND reminderStatus != 'Completed' "
				+ " AND reminderStatus != 'ValidityOver' "
				+ "AND reminder_interval_id_fk = " + intervalId 
				+ " ) ORDER BY nextReminderDateTime"; 
		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			do { 
				Reminder2 reminder = new Reminder2();
  
				reminder.setReminderId(cursor.getInt(0));
				reminder.setReminderDateTime(cursor.getString(1));
				reminder.setReminderStatus(cursor.getString(2));
				reminder.setNotificationId(cursor.getInt(3));
				reminder.setNextReminderDateTime(cursor.getString(4));
				reminder.setReminderMeTill(cursor.getString(5));
				reminder.setNoteId(cursor.getInt(6));
				reminder.setSnoozedDateTime(cursor.getString(7));
				reminder.setReminderIntervalId(cursor.getInt(8));
				reminder.setReminderIntervalXPeriod(cursor.getInt(9));
				reminder.setReminderTypeId(cursor.getInt(10));
				reminder.setReminderTypeExtraValue(cursor.getInt(11));
				reminder.setReminderVoiceAlert(cursor.getInt(12));
                reminder.setCompletedDateTime(cursor.getString(13));
                reminder.setInAdvRemMinutes(cursor.getInt(14));
 
				reminders.add(reminder);
				
			} while (cursor.moveToNext()); 
		}
		cursor.close();
		return reminders;
	}
	
	
	
	/**
	 * All snoozed reminders, ordered by reminder id.
	 */
	public ArrayList getAllSnoozedReminders() {
		ArrayList reminders = new ArrayList();
		// This query is not joined with NOTE, so snoozed reminders of archived or deleted notes
		// are returned too.
		Cursor cursor = db.rawQuery("SELECT * "
				+" FROM REMINDER " 
				+ "WHERE ( reminderStatus = 'Snoozed' )"
				+" ORDER BY reminderId", null);

		if (cursor.moveToFirst()) {
			do { 
				Reminder2 reminder = new Reminder2();
 
				reminder.setReminderId(cursor.getInt(0));
				reminder.setReminderDateTime(cursor.getString(1));
				reminder.setReminderStatus(cursor.getString(2));
				reminder.setNotificationId(cursor.getInt(3));
				reminder.setNextReminderDateTime(cursor.getString(4));
				reminder.setReminderMeTill(cursor.getString(5));
				reminder.setNoteId(cursor.getInt(6));
				reminder.setSnoozedDateTime(cursor.getString(7));
				reminder.setReminderIntervalId(cursor.getInt(8));
				reminder.setReminderIntervalXPeriod(cursor.getInt(9));
				reminder.setReminderTypeId(cursor.getInt(10));
				reminder.setReminderTypeExtraValue(cursor.getInt(11));
				reminder.setReminderVoiceAlert(cursor.getInt(12));
                reminder.setCompletedDateTime(cursor.getString(13));
                reminder.setInAdvRemMinutes(cursor.getInt(14));
 
				reminders.add(reminder); 
				
			} while (cursor.moveToNext()); 
		}
		cursor.close(); 
		return reminders;
	}

	
	
	/**
	 * Expired reminders are the not completed ones whose reminderMeTill date lies before now
	 */
	public ArrayList getExpiredReminders() {
		ArrayList reminders = new ArrayList();
		// Only four columns are selected, so the returned reminders carry just the id,
		// notification id, status and next date. The current time is inserted as a quoted literal,
		// and both sides go through DATETIME. A NULL reminderMeTill makes the comparison NULL, so
		// that row is not returned.
		String query = "SELECT reminderId "
				+ ", notificationId, reminderStatus, nextReminderDateTime FROM "
				+ "REMINDER " 
				+" WHERE " 
				+" reminderStatus != 'Completed' "
				+" AND  reminderStatus != 'ValidityOver' "
				+" AND ( DATETIME(reminderMeTill) < DATETIME('" + reminderSettings.nowIsoDateTime() + "') )"; 
		Cursor cursor = db.rawQuery( query,null);

		if (cursor.moveToFirst()) {
			do { 
				Reminder2 reminder = new Reminder2();
  
				// Indexes follow the four-column SELECT list above.
				reminder.setReminderId(cursor.getInt(0));
				reminder.setNotificationId(cursor.getInt(1));
				reminder.setReminderStatus(cursor.getString(2));
				reminder.setNextReminderDateTime(cursor.getString(3));
  
				reminders.add(reminder); 
				 
			} while (cursor.moveToNext()); 
		}
		cursor.close(); 
		
		return reminders;	
	}
	
	
 	
	
	
	/**
	 * Build active notes query for sort option selected
	 */
	public String buildActiveNotesQuery(String noteSortOrderName
			, int starred) { 
 
		// Query to sort by modified date and starred if selected
		String query = "SELECT N.noteId , N.noteName, N.noteDetails, "
				+" N.noteColor, N.noteStatus, N.starred,  "
				+" N.lastModifiedOn , N.note_cat_id_fk  FROM NOTE N " 
		+ "INNER JOIN REMINDER R ON" 
		+ " ( N.noteId = R.note_id_fk  " 
		+ " AND  ( R.reminderStatus != 'Completed' "
		+ " AND  R.reminderStatus != 'ValidityOver' "
		+ " AND R.reminderStatus != 'Snoozed' ) "
		+ " AND N.noteStatus = 'Active') " 
		+ " GROUP BY N.noteId ORDER BY DATETIME(N.lastModifiedOn) DESC , N.noteId DESC ";
		
		
		// Query for presence of starred notes  

		if (starred == 1) {
		// starred == 1 replaces the whole query with one that also requires N.starred = 1; any
		// other starred value keeps the unfiltered query.
		query = "SELECT N.noteId , N.noteName, N.noteDetails, "
				+" N.noteColor, N.noteStatus, N.starred,  "
				+" N.lastModifiedOn , N.note_cat_id_fk  FROM NOTE N "
		+ "INNER JOIN REMINDER R ON "
		+ "( N.noteId = R.note_id_fk " 
		+ "  AND  ( R.reminderStatus != 'Completed' "
		+ " AND  R.reminderStatus != 'ValidityOver' "
		+ " AND R.reminderStatus != 'Snoozed' ) "
		+ " AND N.starred = 1" 
		+ " AND N.noteStatus = 'Active') " 
		+ " GROUP BY N.noteId ORDER BY DATETIME(N.lastModifiedOn) DESC , N.noteId DESC ";
		} 
	
		// Only the exact code "REMDT" switches the ordering to next reminder time; any other sort
		// name keeps lastModifiedOn descending. This branch rebuilds the query from scratch, so
		// the starred test is repeated inside it.
		if (noteSortOrderName.equals("REMDT")) {
			String temp = "";
			if (starred == 1) {
				temp = "SELECT N.noteId , N.noteName, N.noteDetails, "
				+" N.noteColor, N.noteStatus, N.starred,  "
				+" N.lastModifiedOn , N.note_cat_id_fk  FROM NOTE N "
				+ "INNER JOIN REMINDER R ON "
							+ "( N.noteId = R.note_id_fk " 
					+ "  AND  ( R.reminderStatus != 'Completed' "
					+ " AND  R.reminderStatus != 'ValidityOver' "
					+ " AND R.reminderStatus != 'Snoozed' ) "
					+ " AND N.starred = 1" 
					+ " AND N.noteStatus = 'Active') " 
					+ " GROUP BY N.noteId ORDER BY DATETIME(R.nextReminderDateTime)  ";

			} else {
				temp = "SELECT N.noteId , N.noteName, N.noteDetails, "
				+" N.noteColor, N.noteStatus, N.starred,  "
				+" N.lastModifiedOn , N.note_cat_id_fk  FROM NOTE N "
					+ "INNER JOIN REMINDER R ON "
								+ "( N.noteId = R.note_id_fk " 
						+ "  AND  ( R.reminderStatus != 'Completed' "
						+ " AND  R.reminderStatus != 'ValidityOver' "
						+ " AND R.reminderStatus != 'Snoozed' ) "
						+ " AND N.noteStatus = 'Active') " 
						+ " GROUP BY N.noteId ORDER BY DATETIME(R.nextReminderDateTime)  ";

			}
			// Overwrites whichever lastModifiedOn variant was chosen above.
			query = temp;
		}
		return query;
	} 


	/**
	 * Query for interval snoozed notes 
	 * */
	public String buildSnoozedNotesQuery(int starred) {
		// Snoozed notes are always ordered by snooze time, and there is no sort-order parameter;
		// starred == 1 adds the N.starred = 1 condition.
		String query = "SELECT N.noteId , N.noteName, N.noteDetails, "
							+" N.noteColor, N.noteStatus, N.starred, "
							+"N.lastModifiedOn , N.note_cat_id_fk  "
							+" FROM NOTE N INNER JOIN REMINDER R ON ( N.noteId = R.note_id_fk  " 
							+ " AND  R.reminderStatus = 'Snoozed' "
							+ " AND N.noteStatus = 'Active') " 
					+ " GROUP BY N.noteId ORDER BY DATETIME(R.snoozedDateTime) ";
		if (starred == 1) {
			query = "SELECT N.noteId , N.noteName, N.noteDetails, "
										+" N.noteColor, N.noteStatus, N.starred, "
										+"N.lastModifiedOn , N.note_cat_id_fk  "
										+" FROM NOTE N INNER JOIN REMINDER R ON ( N.noteId = R.note_id_fk  " 
										+ " AND  R.reminderStatus = 'Snoozed' "
										+ " AND N.starred = 1 "
										+ " AND N.noteStatus = 'Active') " 
								+ " GROUP BY N.noteId ORDER BY DATETIME(R.snoozedDateTime) ";
		}
		return query;
	} 
	
 
	/**
	 * Query for category type active notes
	 * */
	public String buildCategoryNotesQuery(String noteTypeFilterName, String noteSortOrderName, int starred) {
		// The category name is resolved to its id through NoteCategoryDao, and the id is spliced
		// into the SQL as an int in every variant.
		NoteCategoryDao types = new NoteCategoryDao(context); 
		int noteTypeId = types.getCategoryByName(noteTypeFilterName).getId();
	 
		// Query to sort by modified date and starred if selected
		String query = "SELECT N.noteId , N.noteName, N.noteDetails, "
				+" N.noteColor, N.noteStatus, N.starred,  "
				+" N.lastModifiedOn , N.note_cat_id_fk  FROM NOTE N " 
		+ "INNER JOIN REMINDER R ON" 
		+ " ( N.noteId = R.note_id_fk  " 
		+ " AND  ( R.reminderStatus != 'Completed' "
		+ " AND  R.reminderStatus != 'ValidityOver' "
		+ " AND R.reminderStatus != 'Snoozed' ) "
		+ " AND N.noteStatus = 'Active' AND N.note_cat_id_fk = " + noteTypeId + ")  " 
		+ " GROUP BY N.noteId ORDER BY DATETIME(N.lastModifiedOn) DESC , N.noteId DESC ";
		
		
		// Query for presence of starred notes  

		if (starred == 1) {
		// Starred variant with the same category condition; any starred value other than 1 keeps
		// the query above.
		query = "SELECT N.noteId , N.noteName, N.noteDetails, "
				+" N.noteColor, N.noteStatus, N.starred,  "
				+" N.lastModifiedOn , N.note_cat_id_fk  FROM NOTE N "
		+ "INNER JOIN REMINDER R ON "
		+ "( N.noteId = R.note_id_fk " 
		+ "  AND  ( R.reminderStatus != 'Completed' "
		+ " AND  R.reminderStatus != 'ValidityOver' "
		+ " AND R.reminderStatus != 'Snoozed' ) "
		+ " AND N.starred = 1" 
		+ " AND N.noteStatus = 'Active' " 
		+ " AND N.note_cat_id_fk = " + noteTypeId + ")  " 
		+ " GROUP BY N.noteId ORDER BY DATETIME(N.lastModifiedOn) DESC , N.noteId DESC ";
		} 
	
		// Same "REMDT" rule as buildActiveNotesQuery, with the category condition kept in both
		// rebuilt variants.
		if (noteSortOrderName.equals("REMDT")) {
			String temp = "";
			if (starred == 1) {
				temp = "SELECT N.noteId , N.noteName, N.noteDetails, "
						+" N.noteColor, N.noteStatus, N.starred,  "
						+" N.lastModifiedOn , N.note_cat_id_fk  FROM NOTE N "
						+ "INNER JOIN REMINDER R ON "
									+ "( N.noteId = R.note_id_fk " 
							+ "  AND  ( R.reminderStatus != 'Completed' "
							+ " AND  R.reminderStatus != 'ValidityOver' "
							+ " AND R.reminderStatus != 'Snoozed' ) "
							+ " AND N.starred = 1" 
							+ " AND N.noteStatus = 'Active' " 
							+ " AND N.note_cat_id_fk = " + noteTypeId + ")  " 
							+ " GROUP BY N.noteId ORDER BY DATETIME(R.nextReminderDateTime)  ";

			} else {
				temp = "SELECT N.noteId , N.noteName, N.noteDetails, "
				+" N.noteColor, N.noteStatus, N.starred,  "
				+" N.lastModifiedOn , N.note_cat_id_fk  FROM NOTE N "
					+ "INNER JOIN REMINDER R ON "
								+ "( N.noteId = R.note_id_fk " 
						+ "  AND  ( R.reminderStatus != 'Completed' "
						+ " AND  R.reminderStatus != 'ValidityOver' "
						+ " AND R.reminderStatus != 'Snoozed' ) "
						+ " AND N.noteStatus = 'Active' " 
						+ " AND N.note_cat_id_fk = " + noteTypeId + ")  "  
						+ " GROUP BY N.noteId ORDER BY DATETIME(R.nextReminderDateTime)  ";

			}
			query = temp;
		}
		return query;
	}


	/**
	 *  Query for category type snoozed notes
	 * */
	public String buildSnoozedCategoryQuery(String noteTypeFilterName, int starred) {
		NoteCategoryDao types = new NoteCategoryDao(context); 
		// Category id lookup, as in buildCategoryNotesQuery; the snoozed ordering by snooze time
		// is fixed here too.
		int noteTypeId = types.getCategoryByName(noteTypeFilterName).getId();
		String query = "SELECT N.noteId , N.noteName, N.noteDetails, "
							+" N.noteColor, N.noteStatus, N.starred, "
							+"N.lastModifiedOn , N.note_cat_id_fk  "
							+" FROM NOTE N INNER JOIN REMINDER R ON ( N.noteId = R.note_id_fk  " 
							+ " AND  R.reminderStatus = 'Snoozed' "
							+ " AND N.noteStatus = 'Active' AND N.note_cat_id_fk = " + noteTypeId + ")  " 
					+ " GROUP BY N.noteId ORDER BY DATETIME(R.snoozedDateTime) ";
		if (starred == 1) {
			query = "SELECT N.noteId , N.noteName, N.noteDetails, "
										+" N.noteColor, N.noteStatus, N.starred, "
										+"N.lastModifiedOn , N.note_cat_id_fk  "
										+" FROM NOTE N INNER JOIN REMINDER R ON ( N.noteId = R.note_id_fk  " 
										+ " AND  R.reminderStatus = 'Snoozed' "
										+ " AND N.starred = 1 "
										+ " AND N.noteStatus = 'Active' AND N.note_cat_id_fk = " + noteTypeId + ")  " 
								+ " GROUP BY N.noteId ORDER BY DATETIME(R.snoozedDateTime) ";
		}
		return query;
	}
	
	
	/**
	 * If there are due unscheduled reminders
	 */
	public boolean hasPendingAlarms() {
		boolean isPending = false;
		// Same row selection as getPendingReminders, but only the three columns that the broadcast
		// check and the date check need.
		Cursor cursor = db.rawQuery("SELECT reminderId , notificationId "
		+" , nextReminderDateTime FROM" 
				+ " REMINDER R "
				+ " INNER JOIN NOTE N ON "
				+" ( R.note_id_fk = N.noteId AND  R.reminderStatus != 'Completed' " 
				+ "AND  R.reminderStatus != 'Snoozed' AND R.reminderStatus != 'ValidityOver' AND N.noteStatus = 'Active' ) "  
				,null);
		if (cursor.moveToFirst()) {
			do {
 
				Reminder2 reminder = new Reminder2();
 
				reminder.setReminderId(cursor.getInt(0));
				reminder.setNotificationId(cursor.getInt(1));
				reminder.setNextReminderDateTime(cursor.getString(2));
                
                boolean isScheduled = isAlarmScheduled(reminder); 
                boolean isFutureDate = 
                		reminderSettings.isFutureDate(reminder.getNextReminderDateTime()); 
                // One pending row is enough: the flag never resets to false, so the method returns
                // true if any row qualifies. An empty result returns false. The loop still scans
                // all rows.
                if (!isScheduled || !isFutureDate) {
                	isPending = true;
                }	
                
			} while (cursor.moveToNext());
		}
 
		cursor.close();
		return isPending;
	}
	
	
	/**
	 * If there are due snoozed unscheduled reminders
	 */
public boolean hasSnoozedAlarms() {
		boolean isPending = false;
		// Same row selection as getDueSnoozedReminders, reading only the id, the notification id
		// and the snooze time.
		Cursor cursor = db.rawQuery("SELECT reminderId , notificationId "
		+" , snoozedDateTime FROM" 
				+ " REMINDER R "
				+ " INNER JOIN NOTE N ON "
				+" ( R.note_id_fk = N.noteId AND "  
				+ " R.reminderStatus = 'Snoozed' AND  N.noteStatus = 'Active' ) "  
				,null);
		if (cursor.moveToFirst()) {
			do {
 
				Reminder2 reminder = new Reminder2();
 
				reminder.setReminderId(cursor.getInt(0));
				reminder.setNotificationId(cursor.getInt(1));
				reminder.setSnoozedDateTime(cursor.getString(2));
                
                boolean isScheduled = isSnoozePreviewScheduled(reminder); 
                // True by default, so a null snoozedDateTime leaves the decision to the broadcast
                // check alone.
                boolean isFutureDate = true;
                
                if (reminder.getSnoozedDateTime() != null) {
                	isFutureDate = reminderSettings.isFutureDate(reminder.getSnoozedDateTime());
                }

                if (!isScheduled || !isFutureDate) {
                		// Same any-row rule as hasPendingAlarms; false only when no snoozed row
                		// qualifies.
                		isPending = true;
                }	
                
			} while (cursor.moveToNext());
		}
 
		cursor.close();
		return isPending;
	}
	
	
	/**
	 * Check if alarm is scheduled
	 */
	public boolean isAlarmScheduled(Reminder2 reminder) {
		boolean isSet  = true;
		// This Intent must match the one the scheduler registered: same receiver class, action and
		// request code. Extras do not take part in PendingIntent matching, so the REMINDER_ID and
		// NOTIFICATION_ID values here do not affect the result.
		Intent intent = new Intent(context, NotifierAlarmReceiver.class);
		intent.putExtra("REMINDER_ID",reminder.getReminderId()); 
        intent.putExtra("NOTIFICATION_ID",reminder.getNotificationId()); 
        intent.setAction("com.teldemex.app.remindnote.ACTION_PING");

        // With FLAG_NO_CREATE, getBroadcast returns null instead of creating a PendingIntent when
        // no match exists, so this call only observes state. The notification id is the request
        // code, so two reminders sharing a notification id cannot be told apart here.
        PendingIntent pending = PendingIntent.getBroadcast(context, reminder.getNotificationId(), intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if(pending != null) {
        	isSet  = true;
        } else {
        	isSet = false;
        }
		return isSet;
	}
	
	
	/**
	 * Check if snoozed alarm is scheduled
	 */
public boolean isSnoozePreviewScheduled(Reminder2 reminder) {
		boolean isSet  = true;
		// Differs from isAlarmScheduled only in the action string, so a ping broadcast and a
		// snooze-preview broadcast for the same notification id are checked separately.
		Intent intent = new Intent(context, NotifierAlarmReceiver.class);
		intent.putExtra("REMINDER_ID", reminder.getReminderId()); 
        intent.putExtra("NOTIFICATION_ID",reminder.getNotificationId());
        intent.setAction("com.teldemex.app.remindnote.ACTION_SNOOZE_PREVIEW");
        // Same observe-only lookup as in isAlarmScheduled: a null result means no matching
        // snooze-preview broadcast exists for this request code.
        PendingIntent pending = PendingIntent.getBroadcast(context, reminder.getNotificationId(), intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if(pending != null) {
        	isSet  = true;
        } else {
        	isSet = false;
        }
		return isSet;
	}
	
}
