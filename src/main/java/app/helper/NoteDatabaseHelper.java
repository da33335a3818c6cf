/*
 * Owns the single SQLite database REMINDNOTE.db at schema 19. It creates the full schema on a
 * fresh install, filling the lookup tables from resource string arrays and constants. On upgrade
 * it runs the numbered steps in upgradeFrom in order. The same steps bring an external backup file
 * up to 19 before restoreBackup copies it over the live file. backupLocal closes the live database
 * and then copies or uploads its file. The lifecycle callbacks record the current version in the
 * static dbVersion, and onCreate and onUpgrade set schemaReady.
 */
package app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.teldemex.app.remindnote.R;

import androidx.documentfile.provider.DocumentFile;
import model.Reminder2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * Only getInstance can build it, so every caller shares one open-helper and one connection pool
 * for the file.
 */
public class NoteDatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Set to true after onCreate or onUpgrade finishes. Nothing in this class sets it back to
	 * false.
	 */
	public static boolean schemaReady = false;
	/**
	 * volatile makes the double-checked lock in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile NoteDatabaseHelper instance;
	/**
	 * Always an application context, because getInstance passes getApplicationContext to the
	 * private constructor.
	 */
	private Context context;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	AppHelper uiHelper;
	private DateFormatter dateFormatter;
	/**
	 * Holds whatever uploadFileToBackup returned on the last backup into the local backup folder.
	 */
	DocumentFile lastExport;
	/**
	 * Written by onConfigure, onCreate, onOpen and onUpgrade. It holds the version last seen by
	 * whichever callback ran most recently.
	 */
	public static int dbVersion;
	/**
	 * Ids paired by index with master_note_cats and master_note_cat_image, so entry i gets id i+1.
	 * Both arrays need at least 15 entries or the seeding loops throw
	 * ArrayIndexOutOfBoundsException.
	 */
	int[] noteCatIds = {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15};
	/**
	 * Paired by index with master_reminder_intervals, which needs at least 9 entries.
	 */
	int[] reminderIntervalIds = {1,2,3,4,5,6,7,8,9};

	private NoteDatabaseHelper(Context context) {
		// The version passed here, getLatestVersion and the literal 19 in restoreBackup and
		// upgradeBackupFile must all stay equal when a new step is added.
		super(context, "REMINDNOTE.db", null, 19);
		this.context = context;
		uiHelper = new AppHelper(this.context.getApplicationContext());
		dateFormatter = new DateFormatter(this.context.getApplicationContext());
	}

	/**
	 * Double-checked locking: the first call builds the instance under the class lock, and later
	 * calls return it without locking. The Context passed on later calls is ignored.
	 */
	public static NoteDatabaseHelper getInstance(Context c) {

		if (instance == null) {
			synchronized (NoteDatabaseHelper.class) {
				if (instance == null) {
					// Passing the application context keeps a short-lived Activity from being held
					// by the static singleton.
					instance = new NoteDatabaseHelper(c.getApplicationContext());
				}
			}
		}

		return instance;

	}

	/**
	 * Writes one NOTE_CAT row per id: (id, name, image image-name). For example, index 0 becomes
	 * id 1 with the first name and first image of the arrays.
	 */
	private void insertNoteCats(SQLiteDatabase sql) {
		String[] noteCats = context.getResources().getStringArray(R.array.master_note_cats);
		String[] noteCatImages = context.getResources().getStringArray(R.array.master_note_cat_image);
		for (int i=0;i<noteCatIds.length;i++) {
			String cat = "INSERT INTO NOTE_CAT VALUES (" + noteCatIds[i] + ", '" +
					noteCats[i] + "', '" + noteCatImages[i] + "')";
			sql.execSQL(cat);
		}
	}
	
	/**
	 * Fills the older two-column REMINDER_CAT table, before version 6 added the image column. It
	 * reuses the note category names, so reminder and note categories share ids and names.
	 */
	private void insertReminderCats(SQLiteDatabase sql) {
		String[] noteCats = context.getResources().getStringArray(R.array.master_note_cats);
		for (int i=0;i<noteCatIds.length;i++) {
			String cat = "INSERT INTO REMINDER_CAT VALUES (" + noteCatIds[i] + ", '" +
					noteCats[i] + "' )";
			sql.execSQL(cat);
		}
	}
	
	/**
	 * Writes REMINDER_INTERVAL rows from ids 1..9 paired with the interval names in the same
	 * order.
	 */
	private void insertReminderIntervals(SQLiteDatabase sql) {
		String[] reminderIntervals = context.getResources().getStringArray(R.array.master_reminder_intervals);
		for (int i=0;i<reminderIntervalIds.length;i++) {
			String cat = "INSERT INTO REMINDER_INTERVAL VALUES (" + reminderIntervalIds[i] + ", '" +
					reminderIntervals[i] + "')";
			sql.execSQL(cat);
		}
	}
	
	/**
	 * Loops over repeatTypeCodes, so repeatTypes must have at least as many entries. Each code is
	 * stored with the name at the same index.
	 */
	private void insertReminderTypes(SQLiteDatabase sql) {
		String[] reminderTypes = AppConstants.repeatTypes;
		int[] reminderTypeIds = AppConstants.repeatTypeCodes;
		for (int i=0;i<reminderTypeIds.length;i++) {
			String type = "INSERT INTO REMINDER_TYPE VALUES (" + reminderTypeIds[i] + ", '" +
					reminderTypes[i] + "')";
			sql.execSQL(type);
		}
	}
	
	/**
	 * Adds type 5 from repeatTypes[4], then moves every reminder with a period multiplier above 1
	 * to it. In step 16 updateIntervalPeriod has already set the multiplier to 2 for interval 5,
	 * so a reminder with interval 5 ends up with type 5.
	 */
	private void insertPeriodicReminderType(SQLiteDatabase sql) {
		String[] reminderTypes = AppConstants.repeatTypes;
		String type = "INSERT INTO REMINDER_TYPE VALUES ( 5 , '" +
				reminderTypes[4] + "')";
		sql.execSQL(type);
		
		String updateRemindersWithNewType = "UPDATE REMINDER SET reminder_type_id_fk = 5 WHERE reminderIntervalXPeriod > 1" ;
		sql.execSQL(updateRemindersWithNewType);
	}
	
	// Inserts only the first three reminder types
	private void insertBaseReminderTypes(SQLiteDatabase sql) {
		String[] reminderTypes = AppConstants.repeatTypes;
		// Types 4 and 5 are added later by steps 8 and 16, so a file upgraded from below 5 ends
		// with the same ids as a fresh install.
		int[] reminderTypeIds =  {1,2,3};
		for (int i=0;i<reminderTypeIds.length;i++) {
			String type = "INSERT INTO REMINDER_TYPE VALUES (" + reminderTypeIds[i] + ", '" +
					reminderTypes[i] + "')";
			sql.execSQL(type);
		}
	}
	
	/**
	 * Uses the fixed id 4 with the name at index 3. Running it twice would fail on the primary
	 * key, so only step 8 calls it.
	 */
	private void insertSnoozeReminderType(SQLiteDatabase sql) {
		String[] reminderTypes = AppConstants.repeatTypes;
		String type = "INSERT INTO REMINDER_TYPE VALUES ( 4 , '" +
				reminderTypes[3] + "')";
		sql.execSQL(type);
	}
	
	// 16

	private void trackValidityOverReminders(SQLiteDatabase db) {
		// Collects every ValidityOver reminder and logs a Dismissed tracker row for each, dated at
		// its nextReminderDateTime. Step 16 calls it after renaming Overdue to ValidityOver, so
		// former overdue reminders are the ones logged.
		ArrayList<Reminder2> overdueRems = new ArrayList<>();
		Cursor rem = db.rawQuery("SELECT nextReminderDateTime, reminderId, note_id_fk FROM REMINDER WHERE reminderStatus = 'ValidityOver'", null);
		if (rem.moveToFirst()) {
			do {      
				Reminder2 reminder = new Reminder2();
				reminder.setNextReminderDateTime(rem.getString(0));
				reminder.setReminderId(rem.getInt(1));
				reminder.setNoteId(rem.getInt(2));
				overdueRems.add(reminder);
			} while (rem.moveToNext());
		}
		rem.close();
		// max(id) always returns one row. On an empty table its NULL reads as 0 here, so the new
		// rows start at id 1.
		Cursor currentCount = db.rawQuery("SELECT max(id) FROM REM_ACTION_TRACKER_ON_DT ", null);
		int maxId = 0;
		if (currentCount.moveToFirst()) {
			maxId = currentCount.getInt(0);
		}
		currentCount.close();
		for (int i = 0; i < overdueRems.size(); i++) {
			String remDT = overdueRems.get(i).getNextReminderDateTime();
			int remId = overdueRems.get(i).getReminderId();
			int noteId = overdueRems.get(i).getNoteId();
			// Ids continue from the current maximum. With max 7 and three reminders, the rows get
			// 8, 9 and 10.
			maxId++;
			insertActionTracker(db, maxId, noteId, remId,
					remDT, "Dismissed");
		}
	}

	/**
	 * Same pattern as trackValidityOverReminders, but it logs Done for Completed reminders, and
	 * only those whose note is Active. It reads max(id) again, so its ids follow the rows the
	 * previous method just added.
	 */
	private void trackCompletedReminders(SQLiteDatabase db) {
		ArrayList<Reminder2> validityOverRems = new ArrayList<>();
		Cursor rem = db.rawQuery("SELECT nextReminderDateTime, reminderId, note_id_fk FROM REMINDER WHERE reminderStatus = 'Completed' AND note_id_fk IN (SELECT noteId from NOTE where noteStatus='Active') ", null);
		if (rem.moveToFirst()) {
			do {      
				Reminder2 reminder = new Reminder2();
				reminder.setNextReminderDateTime(rem.getString(0));
				reminder.setReminderId(rem.getInt(1));
				reminder.setNoteId(rem.getInt(2));
				validityOverRems.add(reminder);
			} while (rem.moveToNext());
		}
		rem.close();
		Cursor currentCount = db.rawQuery("SELECT max(id) FROM REM_ACTION_TRACKER_ON_DT ", null);
		int maxId = 0;
		if (currentCount.moveToFirst()) {
			maxId = currentCount.getInt(0);
		}
		currentCount.close();
		for (int i = 0; i < validityOverRems.size(); i++) {
			String remDT = validityOverRems.get(i).getNextReminderDateTime();
			int remId = validityOverRems.get(i).getReminderId();
			int noteId = validityOverRems.get(i).getNoteId();
			maxId++;
			insertActionTracker(db, maxId, noteId, remId,
					remDT, "Done");
		}
	}
	
	//18
	private void migrateToNoteCategories(SQLiteDatabase ctrl) {
		//create notecat table
		ctrl.execSQL("CREATE TABLE NOTE_CAT (noteCatId INTEGER PRIMARY KEY, noteCat TEXT, noteCatImage TEXT)");
		//rebuild note table with noteCatId
		
		ctrl.execSQL("ALTER TABLE NOTE RENAME TO NOTE_OLD");
		// NOTE is rebuilt by rename, create, copy and drop, so the new table carries
		// note_cat_id_fk with its foreign key to NOTE_CAT.
		ctrl.execSQL("CREATE TABLE NOTE (noteId INTEGER PRIMARY KEY, noteName TEXT, noteDetails TEXT ,  createdOn DATETIME , lastModifiedOn DATETIME , noteColor TEXT, noteStatus TEXT , starred BOOLEAN NOT NULL DEFAULT 0 , note_cat_id_fk INTEGER , FOREIGN KEY(note_cat_id_fk) REFERENCES NOTE_CAT (noteCatId))");
		
		// The column list leaves out note_cat_id_fk, so copied rows get NULL there until the
		// updates below.
		ctrl.execSQL("INSERT INTO NOTE (noteId, noteName, noteDetails, createdOn, lastModifiedOn, noteColor, noteStatus, starred ) SELECT noteId, noteName, noteDetails, createdOn, lastModifiedOn, noteColor, noteStatus, starred  FROM NOTE_OLD");
		
		ctrl.execSQL("DROP TABLE NOTE_OLD");
		// A placeholder only. The next update overwrites it from each note's reminder.
		ctrl.execSQL("UPDATE NOTE SET note_cat_id_fk = 0");
		// now move the reminder cat ids into notecat ids
		
		ctrl.execSQL("ALTER TABLE REMINDER RENAME TO REMINDER_OLD");
		
		//create note cats = 1 : default , rest reminder cats
		
		ctrl.execSQL("UPDATE NOTE SET note_cat_id_fk = (SELECT reminder_cat_id_fk from REMINDER_OLD  ROLD where ROLD.note_id_fk = noteId)");
		
		// At this point each note's category comes from a scalar subquery over its reminders. If a
		// note has several reminders, the first returned row wins. If it has none, the value is
		// NULL, which the default-id update below turns into 1.
		String[] noteCats = context.getResources().getStringArray(R.array.master_note_cats);
		String[] noteCatImages = context.getResources().getStringArray(R.array.master_note_cat_image);
		// When reminder categories exist, they become the note categories with the same ids, names
		// and images. Otherwise only category 1 is seeded.
		if(countReminderCats(ctrl) > 0) {
			ctrl.execSQL("INSERT INTO NOTE_CAT(noteCatId, noteCat,noteCatImage) SELECT reminderCatId, reminderCat, reminderCatImage  FROM REMINDER_CAT");
		}
		else {
			String noteC = "INSERT INTO NOTE_CAT VALUES (" + noteCatIds[0] + ", '" + noteCats[0] + "' , '" + noteCatImages[0] + "' )";
			ctrl.execSQL(noteC);
		}
		// Guarantees that id 1 exists even when the copied categories lacked it. In the else
		// branch above, row 1 was just inserted, so this insert is skipped.
		if (hasDefaultNoteCat(ctrl) == false) {
			String defaultN = "INSERT INTO NOTE_CAT VALUES (" + noteCatIds[0] + ", '" +
					noteCats[0] + "' , '" + noteCatImages[0] + "' )";
			ctrl.execSQL(defaultN);
		}
		// now assign the default ids for note cat
		ctrl.execSQL("UPDATE NOTE SET note_cat_id_fk = " + noteCatIds[0]
				+ " where ( (note_cat_id_fk = '') OR  (note_cat_id_fk isNull) ) ");
		
		// REMINDER_OLD still exists after this method returns. The version 18 step drops it right
		// after the call.
		ctrl.execSQL("DROP TABLE REMINDER_CAT");
		
		// rebuild reminder with new intervel and type ids
		// add the ids vals from old table
		
		ctrl.execSQL("CREATE TABLE REMINDER ( reminderId INTEGER PRIMARY KEY,  reminderDateTime DATETIME,  reminderStatus TEXT, notificationId INTEGER , nextReminderDateTime DATETIME,  reminderMeTill DATETIME,  note_id_fk INTEGER,  snoozedDateTime DATETIME,  reminder_interval_id_fk INTEGER,  reminderIntervalXPeriod INTEGER,  reminder_type_id_fk INTEGER,  reminder_type_extra_value INTEGER,  reminder_voice_alert BOOLEAN NOT NULL DEFAULT 1 ,  completedDateTime DATETIME,  inAdvRemMinutes INTEGER,  FOREIGN KEY(note_id_fk) REFERENCES NOTE (noteId), FOREIGN KEY(reminder_interval_id_fk) REFERENCES REMINDER_INTERVAL (reminderIntervalId), FOREIGN KEY(reminder_type_id_fk) REFERENCES REMINDER_TYPE (reminderTypeId))");
		
			  // The new REMINDER has no category column, so reminder_cat_id_fk is not copied. The
			  // category now lives only on NOTE.
			  ctrl.execSQL("INSERT INTO REMINDER (reminderId, reminderDateTime, reminderStatus, notificationId, nextReminderDateTime, reminderMeTill, note_id_fk, snoozedDateTime, reminder_interval_id_fk, reminderIntervalXPeriod, reminder_type_id_fk, reminder_type_extra_value, reminder_voice_alert, completedDateTime, inAdvRemMinutes )  SELECT reminderId, reminderDateTime, reminderStatus, notificationId, nextReminderDateTime, reminderMeTill, note_id_fk, snoozedDateTime , reminder_interval_id_fk, reminderIntervalXPeriod, reminder_type_id_fk, reminder_type_extra_value, reminder_voice_alert, completedDateTime, inAdvRemMinutes FROM REMINDER_OLD");
			 
		
	}
	
	/**
	 * Step 4 turns the old text columns of REMINDER_OLD into ids by matching names by position.
	 * For example, a reminder whose old reminderCat equals master_note_cats[2] gets id 3. A name
	 * that matches no entry leaves the foreign key NULL. REMINDER_OLD must still exist when this
	 * runs.
	 */
	private void migrateReminderCategoryIds(SQLiteDatabase db) {
		String[] noteCats = context.getResources().getStringArray(R.array.master_note_cats);
		for(int i= 0; i < noteCatIds.length ; i++) {
			db.execSQL("UPDATE REMINDER set reminder_cat_id_fk  = " + noteCatIds[i]
					+ " WHERE reminderId IN ( SELECT RO.reminderId FROM  REMINDER_OLD RO WHERE RO.reminderCat = '"
					+ noteCats[i] + "')");
		}
		// Same matching for intervals: a reminderInterval equal to master_reminder_intervals[i]
		// gets reminderIntervalIds[i].
		String[] remI = context.getResources().getStringArray(R.array.master_reminder_intervals);
		for(int i= 0; i < reminderIntervalIds.length; i++) {
			db.execSQL("UPDATE REMINDER set reminder_interval_id_fk  = " + reminderIntervalIds[i]
					+ " WHERE reminderId IN ( SELECT RO.reminderId FROM REMINDER_OLD RO WHERE RO.reminderInterval = '"
					+ remI[i] + "')");
		}
	}
	
	/**
	 * Step 4 rebuild. The new category and interval columns start empty, and
	 * migrateReminderCategoryIds fills them afterwards. Every reminder's multiplier starts at 1.
	 */
	private void rebuildReminderWithCatId(SQLiteDatabase ctrl) {
		ctrl.execSQL("ALTER TABLE REMINDER RENAME TO REMINDER_OLD");
		ctrl.execSQL("CREATE TABLE REMINDER ( reminderId INTEGER PRIMARY KEY,  reminderDateTime DATETIME,  reminderStatus TEXT, notificationId INTEGER , nextReminderDateTime DATETIME,  reminderMeTill DATETIME,  note_id_fk INTEGER,  snoozedDateTime DATETIME,  reminder_cat_id_fk INTEGER,  reminder_interval_id_fk INTEGER,  reminderIntervalXPeriod INTEGER,  FOREIGN KEY(note_id_fk) REFERENCES NOTE (noteId), FOREIGN KEY(reminder_cat_id_fk) REFERENCES REMINDER_CAT (reminderCatId), FOREIGN KEY(reminder_interval_id_fk) REFERENCES REMINDER_INTERVAL (reminderIntervalId))");
			  ctrl.execSQL("INSERT INTO REMINDER (reminderId, reminderDateTime, reminderStatus, notificationId, nextReminderDateTime, reminderMeTill, note_id_fk, snoozedDateTime)  SELECT reminderId, reminderDateTime, reminderStatus, notificationId, nextReminderDateTime, reminderMeTill, note_id_fk, snoozedDateTime FROM REMINDER_OLD");
			  ctrl.execSQL("UPDATE REMINDER SET reminderIntervalXPeriod = 1");
	}
	
	/**
	 * Every category first gets ic_cat_general. Then each name found in master_note_cats gets the
	 * image at the same index, so a category whose name is not in the array keeps the general
	 * image.
	 */
	private void updateCatImages(SQLiteDatabase db) {
		db.execSQL("UPDATE REMINDER_CAT set reminderCatImage = 'ic_cat_general' ");
		String[] noteCats = context.getResources().getStringArray(R.array.master_note_cats);
		String[] noteCatImages = context.getResources().getStringArray(R.array.master_note_cat_image);
		for (int i=0;i<noteCats.length;i++) {
			db.execSQL("UPDATE  REMINDER_CAT set reminderCatImage = '" 
			+ noteCatImages[i] + "'  WHERE reminderCat = '" + noteCats[i] + "' ");
		}
	}
	
	/**
	 * Step 5 rebuild. It copies every existing column and leaves the two type columns NULL;
	 * upgradeFrom then sets them to 1 and 0.
	 */
	private void rebuildReminderWithTypes(SQLiteDatabase ctrl) {
		
		ctrl.execSQL("ALTER TABLE REMINDER RENAME TO REMINDER_OLD");
		ctrl.execSQL("CREATE TABLE REMINDER ( reminderId INTEGER PRIMARY KEY,  reminderDateTime DATETIME,  reminderStatus TEXT, notificationId INTEGER , nextReminderDateTime DATETIME,  reminderMeTill DATETIME,  note_id_fk INTEGER,  snoozedDateTime DATETIME,  reminder_cat_id_fk INTEGER,  reminder_interval_id_fk INTEGER,  reminderIntervalXPeriod INTEGER,  reminder_type_id_fk INTEGER,  reminder_type_extra_value INTEGER,  FOREIGN KEY(note_id_fk) REFERENCES NOTE (noteId), FOREIGN KEY(reminder_cat_id_fk) REFERENCES REMINDER_CAT (reminderCatId), FOREIGN KEY(reminder_interval_id_fk) REFERENCES REMINDER_INTERVAL (reminderIntervalId),  FOREIGN KEY(reminder_type_id_fk) REFERENCES REMINDER_TYPE (reminderTypeId))");
			  ctrl.execSQL("INSERT INTO REMINDER (reminderId, reminderDateTime, reminderStatus, notificationId, nextReminderDateTime, reminderMeTill, note_id_fk, snoozedDateTime, reminder_cat_id_fk , reminder_interval_id_fk , reminderIntervalXPeriod )  SELECT reminderId, reminderDateTime, reminderStatus, notificationId, nextReminderDateTime, reminderMeTill, note_id_fk, snoozedDateTime , reminder_cat_id_fk , reminder_interval_id_fk , reminderIntervalXPeriod FROM REMINDER_OLD");
	}
	
	/**
	 * Gives interval 5 a multiplier of 2. insertPeriodicReminderType depends on this to pick which
	 * reminders become type 5.
	 */
	private void updateIntervalPeriod(SQLiteDatabase db) {
		db.execSQL("UPDATE  REMINDER  SET reminderIntervalXPeriod = 2  WHERE  reminder_interval_id_fk = 5 ");
	}
	
	// Applies every schema step newer than oldVersion; with updateVersions each step is stamped on the file
	private void upgradeFrom(SQLiteDatabase db, int oldVersion, boolean updateVersions) {

		// Each block runs when the starting version is below its number, so a start at 16 runs 17,
		// 18 and 19 in that order. Later blocks rely on tables and columns made by earlier ones,
		// so the order must not change.
		if (oldVersion < 2) {
			db.execSQL("ALTER TABLE NOTE ADD COLUMN noteColor TEXT");
			if(updateVersions == true) {
				db.setVersion(2);
			}
		}

		if (oldVersion < 3) {
			db.execSQL("ALTER TABLE NOTE ADD COLUMN noteStatus TEXT");
			db.execSQL("UPDATE  NOTE set noteStatus = 'Active'");
			
			// Step 3 folds ValidityOver into Completed. Step 16 later reuses the ValidityOver
			// status for reminders that were Overdue.
			db.execSQL("UPDATE  REMINDER set reminderStatus = 'Completed' WHERE reminderStatus =  'ValidityOver'");
			
			db.execSQL("ALTER TABLE REMINDER ADD COLUMN snoozedDateTime DATETIME");
			
			// Runs after step 2 added noteColor, the column it rewrites.
			migrateNoteColors(db);
			if(updateVersions == true) {
				db.setVersion(3);
			}

		}
		
		if (oldVersion < 4) {
			
			// Order matters: the lookup tables exist first, the rebuild leaves REMINDER_OLD for
			// migrateReminderCategoryIds to read, and only then is the old table dropped.
			db.execSQL("CREATE TABLE REMINDER_CAT (reminderCatId INTEGER PRIMARY KEY, reminderCat TEXT) ");
			
			db.execSQL("CREATE TABLE REMINDER_INTERVAL (reminderIntervalId INTEGER PRIMARY KEY, reminderInterval TEXT) ");
			
			rebuildReminderWithCatId(db);
			
			insertReminderCats(db);
			
			insertReminderIntervals(db);
			
			migrateReminderCategoryIds(db);
			
			dropOldReminderTable(db);
			
			if (updateVersions == true) {
				db.setVersion(4);
		}
		}
		
		if (oldVersion < 5) {
			// The REMINDER_TYPE table and its base rows come before the reminders are pointed at
			// type 1.
			db.execSQL("CREATE TABLE REMINDER_TYPE (reminderTypeId INTEGER PRIMARY KEY, reminderType TEXT)");
			
			rebuildReminderWithTypes(db);
			
			insertBaseReminderTypes(db);
			
			db.execSQL("UPDATE REMINDER SET reminder_type_id_fk = 1");
			
			db.execSQL("UPDATE REMINDER SET reminder_type_extra_value = 0");
			
			dropOldReminderTable(db);
			
			if (updateVersions == true) {
				db.setVersion(5);
			}
		}
		
		if (oldVersion < 6) {
			
			// The image column must exist before updateCatImages writes to it.
			db.execSQL("ALTER TABLE REMINDER_CAT ADD COLUMN reminderCatImage TEXT");
			
			updateCatImages(db);
			
			if (updateVersions == true) {
				db.setVersion(6);
			}
		}
		
		if ( oldVersion < 7) {
			// Interval id 1 is treated as one-time. Every other interval is marked to repeat
			// forever.
			db.execSQL("UPDATE REMINDER SET reminderMeTill = 'Onetime' WHERE reminder_interval_id_fk = 1");
			
			db.execSQL("UPDATE REMINDER SET reminderMeTill = 'Forever' WHERE reminder_interval_id_fk <> 1");
			
			if (updateVersions == true) {
				db.setVersion(7);
			}
		}
		
		if (oldVersion < 8) {
			insertSnoozeReminderType(db);
			if (updateVersions == true) {
				db.setVersion(8);
			}
		}
		
		if (oldVersion < 9) {
			// migrate tasktable to notelistitem table
			db.execSQL("CREATE TABLE NOTE_LIST_ITEM (noteListItemId INTEGER PRIMARY KEY, noteListItemName TEXT, isChecked BOOLEAN NOT NULL DEFAULT 0 ,  note_id_fk INTEGER ,  FOREIGN KEY(note_id_fk) REFERENCES NOTE (noteId) )");
			// Task ids are kept as list item ids, so any references by id still match after the
			// TASK table is dropped.
			db.execSQL("INSERT INTO NOTE_LIST_ITEM(noteListItemId, noteListItemName, isChecked, note_id_fk) SELECT taskItemId, taskItemName, isChecked, note_id_fk  FROM TASK");
			db.execSQL("DROP TABLE TASK");
			
			db.execSQL("CREATE TABLE REM_SHARED_EVENT (id INTEGER PRIMARY KEY, eventId INTEGER, attendeesList TEXT , hasReminders BOOLEAN NOT NULL DEFAULT 0 ,  note_id_fk INTEGER ,  FOREIGN KEY(note_id_fk) REFERENCES NOTE (noteId) )");
			if (updateVersions == true) {
				db.setVersion(9);
			}
		}
				
			if (oldVersion < 10) {
				
				db.execSQL("CREATE TABLE DEF_NOTIFICATIONS (defNotificationId INTEGER PRIMARY KEY, defNotificationAcOwner TEXT , defNotificationMinutes INTEGER, defNotificationMethod TEXT ) ");
				
				if (updateVersions == true) {
					db.setVersion(10);
				}	
			}
					
			if (oldVersion < 11) {
				db.execSQL("ALTER TABLE REMINDER ADD COLUMN reminder_voice_alert BOOLEAN NOT NULL DEFAULT 1");
								
				db.execSQL("UPDATE REMINDER SET reminder_voice_alert = 1");
				
				if (updateVersions == true) {
					db.setVersion(11);
				}
			}
			
			if (oldVersion < 12) {
				db.execSQL("ALTER TABLE REM_SHARED_EVENT ADD COLUMN acc_owner TEXT");
				db.execSQL("ALTER TABLE REM_SHARED_EVENT ADD COLUMN sharedDateTime TEXT");
				db.execSQL("ALTER TABLE REM_SHARED_EVENT ADD COLUMN calExPropId TEXT");
				
				if (updateVersions == true) {
					db.setVersion(12);
				}
			}
			
			if (oldVersion < 13) {
				// if not exists lets this step pass when a DRAWING table is already present in the
				// file.
				db.execSQL("CREATE TABLE if not exists DRAWING (drawingId INTEGER PRIMARY KEY,  drawingImage BLOB ,  note_id_fk INTEGER ,  FOREIGN KEY(note_id_fk) REFERENCES NOTE (noteId) )");
				
					if (updateVersions == true) {
						db.setVersion(13);
					}
				
			}
				if (oldVersion < 14) {
					db.execSQL("ALTER TABLE DRAWING ADD COLUMN drawingBackground BLOB");
					if (updateVersions == true) {
						db.setVersion(14);
					}
						
		
				}
				
				if (oldVersion < 15) {
					
					// Existing notes start unstarred. Step 15 also empties DEF_NOTIFICATIONS, so
					// the default notification rows must be rebuilt elsewhere.
					db.execSQL("ALTER TABLE NOTE ADD COLUMN starred BOOLEAN NOT NULL DEFAULT 0");
					db.execSQL("UPDATE NOTE SET starred = 0");
					db.execSQL("ALTER TABLE DEF_NOTIFICATIONS ADD COLUMN isAllDay BOOLEAN NOT NULL DEFAULT 0");
					db.execSQL("ALTER TABLE DEF_NOTIFICATIONS ADD COLUMN showInDefNotificationSettings BOOLEAN NOT NULL DEFAULT 0");
					db.execSQL("DELETE FROM DEF_NOTIFICATIONS");
					if (updateVersions == true) {
						db.setVersion(15);
					}
						
		
				}
				
				if (oldVersion < 16) {
					// Inside step 16 the order is needed: the tracker table is created before any
					// inserts, Overdue is renamed before trackValidityOverReminders reads
					// ValidityOver, and updateIntervalPeriod runs before
					// insertPeriodicReminderType.
					db.execSQL("UPDATE NOTE set noteColor = 'white_note' WHERE noteColor IS NULL");
					db.execSQL("ALTER TABLE REMINDER ADD COLUMN completedDateTime DATETIME ");
					db.execSQL("CREATE TABLE REM_ACTION_TRACKER_ON_DT (id INTEGER PRIMARY KEY,  remDateTime DATETIME ,  remActionStatusOnThisDate TEXT , reminder_id_fk INTEGER ,  note_id_fk INTEGER ,  FOREIGN KEY(reminder_id_fk) REFERENCES REMINDER (reminderId) , FOREIGN KEY(note_id_fk) REFERENCES NOTE (noteId) )");
					db.execSQL("UPDATE  REMINDER  SET reminderStatus = 'ValidityOver' WHERE  reminderStatus = '"
							+ "Overdue" + "'");
					
					updateIntervalPeriod(db);
					insertPeriodicReminderType(db);
					
					trackValidityOverReminders(db);
					
					trackCompletedReminders(db);
					if (updateVersions == true) {
						db.setVersion(16);
					}
				}
				
				if (oldVersion < 17) {
					db.execSQL("ALTER TABLE REMINDER ADD COLUMN inAdvRemMinutes INTEGER ");
					db.execSQL("UPDATE REMINDER set inAdvRemMinutes = 0 ");
					if (updateVersions == true) {
						db.setVersion(17);
					}
				}
				
				// V18 = new notecat table, update clmn note_cat_id_fk in NOTE and
				// reminder
				if ( oldVersion < 18) {
					// migrateToNoteCategories leaves REMINDER_OLD behind. It has to be dropped
					// here before anything else renames REMINDER.
					migrateToNoteCategories(db);
					
					dropOldReminderTable(db);
					removeDuplicateRows(db);
					
					
					if (updateVersions == true) {
						db.setVersion(18);
					}
				}
				
				if ( oldVersion < 19) {

					// Renames only an exact match of the old category text. Rows with any other
					// spelling are left as they are.
					String oldCat = "To Do Task";
					String updatedCat = "Tasks";
					db.execSQL("UPDATE NOTE_CAT set noteCat = '" + updatedCat + "'"
					+ " WHERE noteCat = '" + oldCat + "'");
							
					if (updateVersions == true) {
						db.setVersion(19);
					}
		
				}
				
			}
	
	// Keeps only the lowest-id contact, picture and drawing of each note
	private void removeDuplicateRows(SQLiteDatabase sql) {
		// For each note, a row is deleted when its id is above the minimum for that note. For
		// example, contacts 3, 5 and 9 on note 7 leave only 3. A note with no rows gives a NULL
		// minimum, and nothing is deleted. Rows whose note_id_fk is not in NOTE are never touched.
		ArrayList<Integer> noteIds = new ArrayList<Integer>();
		String getAllNotes = "SELECT noteId from NOTE";
		Cursor allNotes = sql.rawQuery(getAllNotes, null);
		if (allNotes.moveToFirst()) {
			do {
				noteIds.add(allNotes.getInt(0));
			} while (allNotes.moveToNext());
		}
		allNotes.close();
		
		
		for(int i = 0; i < noteIds.size() ; i++) {
			String contacts = "DELETE FROM CONTACT WHERE ( contactId > (SELECT min(";
			contacts += "contactId) from CONTACT where ";
			contacts += "note_id_fk = " + noteIds.get(i) + ") AND  ";
			contacts += "note_id_fk = " + noteIds.get(i) + " )";
			
			sql.execSQL(contacts);
			
			String pics = "DELETE FROM PIC WHERE ( picId > (SELECT min(";
			pics += "picId) from PIC where ";
			pics += "note_id_fk = " + noteIds.get(i) + ") AND  ";
			pics += "note_id_fk = " + noteIds.get(i) + " )";
			
			sql.execSQL(pics);
			
			String drawings = "DELETE FROM DRAWING WHERE ( drawingId > (SELECT min(";
			drawings += "drawingId) from DRAWING where ";
			drawings += "note_id_fk = " + noteIds.get(i) + ") AND  ";
			drawings += "note_id_fk = " + noteIds.get(i) + " )";
			
			sql.execSQL(drawings);
			
		 }
	}
	
	/**
	 * The old and new names are paired by index, so the two lists must stay the same length and
	 * order. Any colour not in oldColors is left as it is.
	 */
	private void migrateNoteColors(SQLiteDatabase sql) {
		ArrayList<String> oldColors = new ArrayList<String>();
		oldColors.add("white_a100");
		oldColors.add("orange_a100");
		oldColors.add("blue_grey_a100");
		oldColors.add("indigo_a100");
		oldColors.add("teal_a100");
		oldColors.add("light_green_a100");
		oldColors.add("lime_a100");
		oldColors.add("light_blue_a100");
		
		ArrayList<String> newColors = new ArrayList<String>();
		newColors.add("white_note");
		newColors.add("orange_note");
		newColors.add("blue_grey_note");
		newColors.add("indigo_note");
		newColors.add("teal_note");
		newColors.add("light_green_note");
		newColors.add("lime_note");
		newColors.add("light_blue_note");
		
		for (int i = 0; i < oldColors.size() ; i++) {
			String a_colorUpdate = "UPDATE NOTE set noteColor = '"
					+ newColors.get(i) + "'"
					+ " where noteColor = '" + oldColors.get(i) + "'";
			sql.execSQL(a_colorUpdate);
		}
	}
	
	/**
	 * Must run before the next step renames REMINDER to REMINDER_OLD again, as steps 5 and 18 do,
	 * because a rename to an existing table name fails.
	 */
	private void dropOldReminderTable(SQLiteDatabase ctrl) {
		ctrl.execSQL("DROP TABLE REMINDER_OLD");
	}
	
	/**
	 * Resolves the same file name the constructor gives the superclass, in the app's database
	 * directory.
	 */
	public String getDbPath() {
        String pathToDb = context.getDatabasePath("REMINDNOTE.db")
                .getAbsolutePath();
		return  pathToDb;
	}
	
	/**
	 * Must equal the version passed to the superclass constructor.
	 */
	public int getLatestVersion() {
		return 19;
	}
	
	/**
	 * Returns the static value last written by a lifecycle callback, not a fresh read of the file.
	 */
	public int getDbVersion() {
		return dbVersion;
	}
	
	/**
	 * Values are positional: id, date-time, status text, reminder id, then note id. The caller
	 * supplies the id, and reusing an existing one violates the primary key.
	 */
	public void insertActionTracker(SQLiteDatabase db
			, int uniqueInTable, int noteId
			, int remId, String remDT, String value) {

		db.execSQL("INSERT INTO REM_ACTION_TRACKER_ON_DT VALUES ( " 
				+ uniqueInTable 
				+ ", '" + remDT + "' , '" + value 
				+ "' ," + remId + ", " + noteId +")"); 
		
	}
	
	/**
	 * The flow is: upgrade the backup file, confirm it now reports 19, let the scheduler act and
	 * close the live database, overwrite the live file, then reset and reprocess reminders. Every
	 * outcome ends in a toast posted to the UI thread.
	 */
	public void restoreBackup(Activity activity, String fullDbBackupPath) {
		 // bring the backup file up to the current schema first
		 upgradeBackupFile(activity, fullDbBackupPath);
		 
		 try {
		 Environment.getDataDirectory();
		 // getExternalFilesDir can return null when storage is unavailable. The
		 // NullPointerException then lands in the catch below and shows the write error.
		 File sd1 = context.getExternalFilesDir(null);
		 
		 if (sd1.canWrite()) {
		 String currentDBPath = getDbPath();
		 File currentDB = new File(currentDBPath);
		 File backupDB = new File(fullDbBackupPath);

		 if (backupDB.exists()) {
			 // The version is read again after upgradeBackupFile, because that method only prints
			 // its errors. A failed upgrade leaves the version below 19 and takes the backup_error
			 // branch.
			 SQLiteDatabase checkDb = 
					 SQLiteDatabase.openDatabase(fullDbBackupPath, null, SQLiteDatabase.OPEN_READWRITE);
			 int checkVersion = checkDb.getVersion();
			 checkDb.close();
			 if(checkVersion == 19) {
			 
		 if (currentDB.canWrite()) {
			// reschedule reminders and close db before overwriting its file
			 ReminderScheduler scheduler = new ReminderScheduler(context);
			 scheduler.rescheduleAll(context, null);
			 scheduler.sendSnoozePreviews(context, null);
			 // No connection may hold the live file while its bytes are replaced.
			 closeDatabase();
			 
			 // FileOutputStream truncates the live file. transferFrom then writes all src.size()
			 // bytes from position 0, and try-with-resources closes both channels even if the copy
			 // throws.
			 try (FileChannel src = new FileInputStream(backupDB).getChannel();
				  FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
				 dst.transferFrom(src, 0, src.size());
			 }
			 // delete all reminders then reschedule
			 ReminderScheduler scheduler1 = new ReminderScheduler(context);
			 scheduler1.resetReminders(context);
			 scheduler1.processReminders(context, null);
			 
			 String tempPath = context.getExternalFilesDir("RemindNote/Temp").getAbsolutePath();
			 clearDirectory(tempPath);
			 
			 showOnUiThread(activity, activity.getResources().getString(R.string.restored_backup_db));
		 }
		 else {
			 showOnUiThread(activity, activity.getResources().getString(R.string.restore_fileWrite_error));
		 }
		 
			 }
		 else {
			                    // The version actually found in the backup is formatted into the
			                    // message.
			                    String msg = activity.getResources()
		                                 .getString(R.string.backup_error, checkVersion);

                         showOnUiThread(activity, msg);
		 }
		 }
		 else {
			 showOnUiThread(activity, activity.getResources().getString(R.string.no_backup));
		 }
		 }
		 else {
			 showOnUiThread(activity, activity.getResources().getString(R.string.restore_fileWrite_error));
		 }
		 }
		 catch (Exception e1) {
		 e1.printStackTrace();
		 showOnUiThread(activity, activity.getResources().getString(R.string.restore_fileWrite_error));
		 }
		 // Sits after the try/catch, so the progress indicator is dismissed on every path,
		 // including exceptions.
		 uiHelper.dismissProgress();
	}
	
	/**
	 * Opens the backup directly rather than through this helper. upgradeFrom therefore stamps each
	 * finished step itself, and the file's version shows the last step completed. A file at 19 or
	 * above is left unchanged, and any error is only printed.
	 */
	public void upgradeBackupFile(Context c, String fullDbBackupPath) {
		 try {
			 File backupDB = new File(fullDbBackupPath);
		 if (backupDB.exists()) {
			 SQLiteDatabase db = SQLiteDatabase.openDatabase(fullDbBackupPath, null, SQLiteDatabase.OPEN_READWRITE);
			 try {
			 int oldVersion = db.getVersion();
			 if(oldVersion < 19 ) {
				 upgradeFrom(db, oldVersion , true);
			 }
			 }
			 finally {
			 db.close();
			 }
		 
		 }
		 }
		 catch (Exception e1) {
			 e1.printStackTrace();
		 }
		}

	/**
	 * Posts the toast to the Activity's UI thread, so backup and restore can call it from a
	 * background thread.
	 */
	public void showOnUiThread(Activity activity, String msg) {
 		activity.runOnUiThread(new Runnable() {
 			@Override
 			public void run() {
 				uiHelper.showLongToast(activity, msg);
 			}
 		});
 	}
	
	/**
	 * fullDbBackupPath names a directory, and the database file is written inside it under the
	 * same file name. If the directory does not exist, only the error toast is shown and the
	 * database is not closed.
	 */
	public void backupLocal(Activity activity, String fullDbBackupPath) {
		try {
		 String currentDBPath = getDbPath();
		 
			 File backupDB = null;
			 backupDB = new File(fullDbBackupPath);
			    
			    // Only used to build the success message.
			    String name = File.separator + "REMINDNOTE.db";
			    String overallLocation = fullDbBackupPath + name;
			  
			  if(backupDB.exists()) {
			  
			  // close db so that all data gets written to the back up file
			  	 closeDatabase();
			  	File currentDB = new File(currentDBPath);
			  	
			  	 // A path containing the local backup folder name goes through
			  	 // uiHelper.uploadFileToBackup, and its result is kept in lastExport. Any other
			  	 // directory gets a plain channel copy.
			  	 if(fullDbBackupPath.contains("RemindNote_LocalBackUp")) {
			  		 lastExport = uiHelper.uploadFileToBackup(AppConstants.folderNames[0]
			  				 , "*/.db", currentDB, true);
			  	 }
			  	 else {
			  	File targetBackUpFileLocal = new File(backupDB, "REMINDNOTE.db");
			  		try (FileChannel src = new FileInputStream(currentDB).getChannel();
			  			 FileChannel dst = new FileOutputStream(targetBackUpFileLocal).getChannel()) {
			  			dst.transferFrom(src, 0, src.size());
			  		}
			  	 }
			  		
			 uiHelper.dismissProgress();
			 prefs = activity.getApplicationContext().getSharedPreferences("apphelper", Context.MODE_PRIVATE);
			     prefsEditor = prefs.edit();
			
			    // The current time, formatted by dateFormatter, is what gets stored as the latest
			    // backup date.
			    String todayDate = dateFormatter.formatIsoDateTimeMillis(System.currentTimeMillis());
			  
			
			    prefsEditor.putString("latest_backup_date", todayDate);
			    // commit writes synchronously, which this code does on the backup thread.
			    prefsEditor.commit();
			  
			  String successMsg = null;
			  successMsg = activity.getResources().getString(R.string.backup_done_local, overallLocation);
			 
				
				showOnUiThread(activity, successMsg); // runs on the backup worker thread
			  }
			else {
				
			  String errorMsg = activity.getResources().getString(R.string.backup_fileWrite_error);
			  showOnUiThread(activity, errorMsg);
			}
		}
		    catch (Exception e) {
		      e.printStackTrace();
		      uiHelper.dismissProgress();
		      showOnUiThread(activity, activity.getResources().getString(R.string.backup_fileWrite_error));
		
		}
	}

	/**
	 * getWritableDatabase opens the database if no connection is open, so this can open the file
	 * just to close it. The next call to the helper reopens it.
	 */
	public void closeDatabase() {
		 SQLiteDatabase db = this.getWritableDatabase();
		 if (db.isOpen()) {
			  db.close();
			 }
	}

	@Override
	public void onConfigure(SQLiteDatabase db) {

		super.onConfigure(db);
		// onConfigure runs before onCreate or onUpgrade, so this records the file's starting
		// version: 0 for a new file.
		NoteDatabaseHelper.dbVersion = db.getVersion();
		try {
			// With write-ahead logging off, committed data sits in the single .db file that
			// backupLocal and restoreBackup copy. If disabling fails, the exception is ignored and
			// the database opens anyway.
			db.disableWriteAheadLogging();
		}
		catch (Exception ignored) {

		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// SQLiteOpenHelper stamps version 19 only after onCreate returns, so this read and the one
		// at the end both see 0. onOpen then records 19.
		NoteDatabaseHelper.dbVersion = db.getVersion();

		// NOTE_CAT is created and seeded before NOTE, whose note_cat_id_fk refers to it.
		String CREATE_NOTE_CAT = "CREATE TABLE NOTE_CAT (noteCatId INTEGER PRIMARY KEY, noteCat TEXT, noteCatImage TEXT) ";
		db.execSQL(CREATE_NOTE_CAT);
		
		insertNoteCats(db);
		
		String CREATE_NOTE_TABLE = "CREATE TABLE NOTE (noteId INTEGER PRIMARY KEY, noteName TEXT, noteDetails TEXT ,  createdOn DATETIME , lastModifiedOn DATETIME , noteColor TEXT, noteStatus TEXT , starred BOOLEAN NOT NULL DEFAULT 0 , note_cat_id_fk INTEGER , FOREIGN KEY(note_cat_id_fk) REFERENCES NOTE_CAT (noteCatId))";
		db.execSQL(CREATE_NOTE_TABLE);
		
		// Unlike the pre-18 schema, REMINDER carries no category column. Its category comes from
		// the note it points to.
		String CREATE_REMINDER_TABLE = "CREATE TABLE REMINDER ( reminderId INTEGER PRIMARY KEY,  reminderDateTime DATETIME,  reminderStatus TEXT, notificationId INTEGER , nextReminderDateTime DATETIME,  reminderMeTill DATETIME,  note_id_fk INTEGER,  snoozedDateTime DATETIME,  reminder_interval_id_fk INTEGER,  reminderIntervalXPeriod INTEGER,  reminder_type_id_fk INTEGER,  reminder_type_extra_value INTEGER,  reminder_voice_alert BOOLEAN NOT NULL DEFAULT 1 ,  completedDateTime DATETIME,  inAdvRemMinutes INTEGER,  FOREIGN KEY(note_id_fk) REFERENCES NOTE (noteId), FOREIGN KEY(reminder_interval_id_fk) REFERENCES REMINDER_INTERVAL (reminderIntervalId), FOREIGN KEY(reminder_type_id_fk) REFERENCES REMINDER_TYPE (reminderTypeId))";
		db.execSQL(CREATE_REMINDER_TABLE);

		String CREATE_REMINDER_INTERVAL_TABLE = "CREATE TABLE REMINDER_INTERVAL (reminderIntervalId INTEGER PRIMARY KEY, reminderInterval TEXT ) ";
		db.execSQL(CREATE_REMINDER_INTERVAL_TABLE);
		
		insertReminderIntervals(db);
		
		String CREATE_REMINDER_TYPE_TABLE = "CREATE TABLE REMINDER_TYPE (reminderTypeId INTEGER PRIMARY KEY, reminderType TEXT) ";
		db.execSQL(CREATE_REMINDER_TYPE_TABLE);
		
		// Fresh installs get every code in repeatTypeCodes at once, instead of the step-by-step
		// additions of steps 5, 8 and 16.
		insertReminderTypes(db);

		String CREATE_PICS_TABLE = "CREATE TABLE PIC (picId INTEGER PRIMARY KEY,  hintImage BLOB ,  note_id_fk INTEGER ,  FOREIGN KEY(note_id_fk) REFERENCES NOTE (noteId) )";
        db.execSQL(CREATE_PICS_TABLE);

        String CREATE_CONTACTS_TABLE = "CREATE TABLE CONTACT (contactId INTEGER PRIMARY KEY, contactName TEXT, contactNumber TEXT ,  note_id_fk INTEGER ,  FOREIGN KEY(note_id_fk) REFERENCES NOTE (noteId) )";
		db.execSQL(CREATE_CONTACTS_TABLE);

		String CREATE_NOTE_LIST_ITEM_TABLE = "CREATE TABLE NOTE_LIST_ITEM (noteListItemId INTEGER PRIMARY KEY, noteListItemName TEXT, isChecked BOOLEAN NOT NULL DEFAULT 0 ,  note_id_fk INTEGER ,  FOREIGN KEY(note_id_fk) REFERENCES NOTE (noteId) )";
		db.execSQL(CREATE_NOTE_LIST_ITEM_TABLE);
		
		String CREATE_EVENT_TABLE = "CREATE TABLE REM_SHARED_EVENT (id INTEGER PRIMARY KEY, eventId INTEGER, attendeesList TEXT , hasReminders BOOLEAN NOT NULL DEFAULT 0 ,  note_id_fk INTEGER ,  acc_owner TEXT ,  sharedDateTime TEXT ,  calExPropId TEXT ,  FOREIGN KEY(note_id_fk) REFERENCES NOTE (noteId) )";
		db.execSQL(CREATE_EVENT_TABLE);
		
		String CREATE_VOICE_FILE_TABLE = "CREATE TABLE VOICEFILE (voiceFileId INTEGER PRIMARY KEY, voiceFileName TEXT,   note_id_fk INTEGER ,  FOREIGN KEY(note_id_fk) REFERENCES NOTE (noteId) )";
		db.execSQL(CREATE_VOICE_FILE_TABLE);
		
		String CREATE_DEF_NOTIFICATIONS_TABLE =
				"CREATE TABLE DEF_NOTIFICATIONS (defNotificationId INTEGER PRIMARY KEY, defNotificationAcOwner TEXT , defNotificationMinutes INTEGER, defNotificationMethod TEXT, isAllDay BOOLEAN NOT NULL DEFAULT 0, showInDefNotificationSettings BOOLEAN NOT NULL DEFAULT 0 ) ";
		db.execSQL(CREATE_DEF_NOTIFICATIONS_TABLE);


		String CREATE_DRAWING_TABLE = "CREATE TABLE DRAWING (drawingId INTEGER PRIMARY KEY,  drawingImage BLOB ,  note_id_fk INTEGER ,  drawingBackground BLOB , FOREIGN KEY(note_id_fk) REFERENCES NOTE (noteId) )";
		 db.execSQL(CREATE_DRAWING_TABLE);


		String CREATE_REMINDER_ACTION_TRACKER_ON_DT =
		"CREATE TABLE REM_ACTION_TRACKER_ON_DT (id INTEGER PRIMARY KEY,  remDateTime DATETIME ,  remActionStatusOnThisDate TEXT , reminder_id_fk INTEGER ,  note_id_fk INTEGER ,  FOREIGN KEY(reminder_id_fk) REFERENCES REMINDER (reminderId) , FOREIGN KEY(note_id_fk) REFERENCES NOTE (noteId) )";
		db.execSQL(CREATE_REMINDER_ACTION_TRACKER_ON_DT);

		NoteDatabaseHelper.schemaReady = true;
		NoteDatabaseHelper.dbVersion = db.getVersion();
	}

	/**
	 * Left empty, this override replaces SQLiteOpenHelper's default, which throws on a downgrade.
	 * A file newer than 19 therefore opens with its schema untouched.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	 
	@Override
	public void onOpen(SQLiteDatabase db) {

		super.onOpen(db);
		// Runs on every open, including after onCreate, so here dbVersion holds the version the
		// file actually carries.
		NoteDatabaseHelper.dbVersion = db.getVersion();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// updateVersions is false because SQLiteOpenHelper runs onUpgrade in one transaction and
		// then sets newVersion itself. An exception in any step rolls back the whole upgrade.
		NoteDatabaseHelper.dbVersion = oldVersion;
		upgradeFrom(db, oldVersion, false);
		schemaReady = true;
		NoteDatabaseHelper.dbVersion = newVersion;
	}
	/**
	 * Deletes the files directly inside the directory
	 * @param storagePath pathname of the directory
	 */
	public void clearDirectory(String storagePath) {
		try {
		  // listFiles returns null if the directory cannot be read. The resulting
		  // NullPointerException is swallowed, as are failed deletes, such as a non-empty
		  // subdirectory.
		  final File mDir = new File(storagePath);
		  final File[] allFilesListFromDir;
		  if (mDir.isDirectory()) {
			  allFilesListFromDir = mDir.listFiles();
			  for (final File x : allFilesListFromDir) {
				  x.delete();
			  }
		  }
		 }
		 
		 catch (Exception e) {
		 
		}
	}
	
	/**
	 * Only valid while REMINDER_CAT exists, which is between steps 4 and 18.
	 * migrateToNoteCategories calls it before dropping that table.
	 */
	public int countReminderCats(SQLiteDatabase ctrl) {
		int cnt = 0;
		String count = "SELECT COUNT(*) FROM REMINDER_CAT";
		Cursor countCursor = ctrl.rawQuery(count, null);
		if (countCursor.moveToFirst()) {
			cnt = countCursor.getInt(0);
		}
		countCursor.close();
		return cnt;
	}
	
	/**
	 * True when a NOTE_CAT row with id 1 exists. Id 1 is the category assigned to notes that have
	 * none.
	 */
	public boolean hasDefaultNoteCat(SQLiteDatabase ctrl) {
		boolean hasDefault = false;
		int cnt = 0;
		String count = "SELECT COUNT(*) FROM NOTE_CAT where noteCatId = 1";
		Cursor countCursor = ctrl.rawQuery(count, null);
		if (countCursor.moveToFirst()) {
			cnt = countCursor.getInt(0);
			if (cnt > 0) {
				hasDefault = true;
			}
		}
		countCursor.close();
		return hasDefault;
	}
}
