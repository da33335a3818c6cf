/*
 * Manages REMINDER rows and drives the reminder lifecycle around them. Each bulk method reloads
 * every listed reminder with findById and reads its interval name through ReminderIntervalDao. It
 * then cancels pending alarms through NotifierAlarmReceiver, changes the owning note through
 * NoteDao, and sets reminderStatus. The interval name "On Date" marks a one-time reminder, which
 * ends as Completed; any other interval ends as Repeat. The rescheduling methods ask
 * ReminderScheduler for the next time and check it with AppHelper.shouldRepeatOn. A valid time is
 * stored and scheduled as an alarm and the note is reactivated; otherwise the reminder is
 * completed. The status strings Snoozed, Repeat, Scheduled, Completed and ValidityOver are the
 * state these steps share with the rest of the program.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import model.Category;
import model.Note;
import model.Reminder2;
import model.ReminderInterval;

import app.helper.AppHelper;
import app.helper.DateFormatter;
import app.helper.NoteDatabaseHelper;
import app.helper.ReminderScheduler;

import com.teldemex.app.remindnote.util.NotifierAlarmReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ReminderDao2
{

    // Database fields
    private SQLiteDatabase database;
    private NoteDatabaseHelper dbHelper;
    private DateFormatter dateParser;
    private Context context;
    /**
     * Assigned at the start of reschedule and rescheduleAndMark, and null before either has run.
     */
    AppHelper validator;

    /**
     * Uses the same shared helper and writable database as the other DAOs; an SQLException from
     * opening it is rethrown unchanged.
     */
    public ReminderDao2(Context context)
    {
        this.context = context;
        this.dateParser = new DateFormatter(context);
        try
        {
            dbHelper = NoteDatabaseHelper.getInstance(this.context);
            database = dbHelper.getWritableDatabase();
        } catch (SQLException e)
        {
            throw e;
        }
    }

    /**
     * Only getReminderId is read from each list element; everything else comes from a fresh
     * findById, so an id with no REMINDER row leaves r null and the next call throws. The caller's
     * reminder_type_id is what gets passed to the ping and advance cancellations and to
     * archiveNote.
     */
    public void dismissAll(int reminder_type_id, ArrayList listIds  )
    {
        for (int i = 0; i < listIds.size(); i++)
        {
            int reminderId = ((Reminder2) listIds.get(i)).getReminderId();
            Reminder2 r = this.findById(reminderId);

            NoteDao nDao = new NoteDao(context);
            int interval_id_fk = r.getReminderIntervalId();
            String reminderDateTime = r.getNextReminderDateTime();
            ReminderIntervalDao rIntvDao = new ReminderIntervalDao(context);
            ReminderInterval rI = rIntvDao.findById(interval_id_fk);
            String period = rI.getName();

            HashMap keyMap = new HashMap();
            keyMap.put("reminderId", reminderId);
            keyMap.put("notificationId", r.getNotificationId());

            NotifierAlarmReceiver bc = new NotifierAlarmReceiver();

            // A snoozed reminder has a separate pending alarm. It is cancelled by building an
            // intent with the snooze-preview action plus the reminder and notification ids, and
            // handing it to cancelAlarm.
            if (r.getReminderStatus().equals("Snoozed"))
            {
                Intent alarmintent = new Intent(context, NotifierAlarmReceiver.class);
                alarmintent.setAction("com.teldemex.app.remindnote.ACTION_SNOOZE_PREVIEW");
                alarmintent.putExtra("REMINDER_ID", reminderId);
                alarmintent.putExtra("NOTIFICATION_ID", r.getNotificationId());
                bc.cancelAlarm(context, alarmintent);
            }
            bc.cancelPingAlarm(context, keyMap, reminder_type_id);
            bc.cancelAdvancedReminder(context, keyMap, reminder_type_id);
            nDao.archiveNote(reminder_type_id);

            // Repeating intervals go back to 'Repeat'. One-time ones are completed, with their
            // stored nextReminderDateTime used as the completion time.
            if (!period.equals("On Date"))
            {
                this.updateStatus(reminderId, "Repeat");
            } else
            {
                this.markCompleted(reminderId, reminderDateTime);
            }
        }
    }

    /**
     * Tracker rows for the reminder are deleted before the reminder row itself. The two statements
     * are separate and not in a transaction, so if the second fails, the tracker rows are already
     * gone.
     */
    public void deleteAllForReminder(int reminder_id_fk)
    {
        String delMdata1 = "DELETE FROM REM_ACTION_TRACKER_ON_DT WHERE reminder_id_fk = " + reminder_id_fk;
        database.execSQL(delMdata1);

        String delMdata = "DELETE FROM REMINDER  WHERE reminderId = " + reminder_id_fk;
        database.execSQL(delMdata);
    }

    /**
     * Counts reminders whose note is 'Active' and whose status is not 'Completed'. A reminder with
     * a NULL status is also left out, because NULL != 'Completed' is not true in SQL.
     */
    public int countActiveReminders()
    {
        String query = "SELECT  count(*)  FROM REMINDER R INNER JOIN NOTE N ON (R.note_id_fk = N.noteId) where ( N.noteStatus = " + "'Active'" + " AND  reminderStatus != 'Completed')";
        Cursor cursor = database.rawQuery(query, null);

        int count = 0;
        if (cursor.moveToFirst())
        {
            count = cursor.getInt(0);
        }

        cursor.close();
        return count;
    }

    /**
     * Returns the earliest reminderDateTime of the note in DATETIME's normalised form, or null
     * when the note has no reminders, because min over no rows is NULL.
     */
    public String getEarliestReminderDate(int note_id_fk)
    {
        String query = "SELECT min( DATETIME(reminderDateTime) ) FROM REMINDER WHERE note_id_fk = " + note_id_fk;
        Cursor cursor = database.rawQuery(query, null);

        String minreminderDateTime = null;
        if (cursor.moveToFirst())
        {
            do
            {
                minreminderDateTime = cursor.getString(0);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return minreminderDateTime;
    }


    /**
     * Looks only at 'Completed' reminders and returns the latest completedDateTime, or null if the
     * note has none.
     */
    public String getLatestCompletedDate(int note_id_fk)
    {
        String query = "SELECT max( DATETIME(completedDateTime) ) FROM REMINDER WHERE note_id_fk = " + note_id_fk + " AND reminderStatus  ='Completed'";
        Cursor cursor = database.rawQuery(query, null);

        String latestDate = null;
        if (cursor.moveToFirst())
        {
            do
            {
                latestDate = cursor.getString(0);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return latestDate;
    }


    /**
     * On an empty table max is NULL; getInt on a SQLite cursor reads that as 0, so the method
     * returns 0.
     */
    public int getMaxReminderId()
    {
        String query = "SELECT max(reminderId) from REMINDER";
        Cursor cursor = database.rawQuery(query, null);

        int max = 0;
        if (cursor.moveToFirst())
        {

            max = cursor.getInt(0);
        }
        cursor.close();

        return max;
    }

    /**
     * Only reminderId and noteId are filled in; the other Reminder2 fields keep their defaults.
     * That is enough for the bulk methods, which reload each reminder by id.
     */
    public ArrayList findArchivedReminders()
    {
        ArrayList list = new ArrayList();
        String query = "SELECT reminderId,note_id_fk FROM REMINDER R INNER JOIN NOTE N ON (R.note_id_fk = N.noteId) where N.noteStatus = 'Archived'";

        Cursor cursor = database.rawQuery(query, null);

        if (cursor.moveToFirst())
        {
            do
            {
                Reminder2 st = new Reminder2();
                st.setReminderId(cursor.getInt(0));
                st.setNoteId(cursor.getInt(1));

                list.add(st);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    /**
     * Same shape as findArchivedReminders, selecting reminders whose note status is 'Deleted'.
     */
    public ArrayList findDeletedReminders()
    {
        ArrayList list = new ArrayList();
        String query = "SELECT reminderId,note_id_fk FROM REMINDER R INNER JOIN NOTE N ON (R.note_id_fk = N.noteId) where N.noteStatus = 'Deleted'";

        Cursor cursor = database.rawQuery(query, null);

        if (cursor.moveToFirst())
        {
            do
            {
                Reminder2 st = new Reminder2();
                st.setReminderId(cursor.getInt(0));
                st.setNoteId(cursor.getInt(1));

                list.add(st);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }


    /**
     * Counts distinct reminders, not rows. If reminder 5 was dismissed on two dates and reminder 7
     * once, the DISTINCT query returns 5 and 7, so the result is 2. With no rows, moveToFirst
     * fails and 0 is returned.
     */
    public int countDismissed()
    {
        String query = "SELECT DISTINCT reminder_id_fk  FROM REM_ACTION_TRACKER_ON_DT WHERE remActionStatusOnThisDate = 'Dismissed'";
        Cursor cursor = database.rawQuery(query, null);

        int count = 0;
        if (cursor.moveToFirst())
        {
            count = cursor.getCount();
        }

        cursor.close();
        return count;
    }

    /**
     * Columns 0 to 14 are read by position and must follow the REMINDER table's column order.
     * Returns null when no row has the id; the bulk methods in this class use the result without
     * checking for that.
     */
    public Reminder2 findById(int reminderId)
    {
        String query = "SELECT * FROM REMINDER WHERE reminderId = " + reminderId;

        Cursor cursor = database.rawQuery(query, null);

        Reminder2 r = null;
        if (cursor.moveToFirst())
        {

            r = new Reminder2();
            r.setReminderId(cursor.getInt(0));
            r.setReminderDateTime(cursor.getString(1));
            r.setReminderStatus(cursor.getString(2));
            r.setNotificationId(cursor.getInt(3));
            r.setNextReminderDateTime(cursor.getString(4));
            r.setReminderMeTill(cursor.getString(5));
            r.setNoteId(cursor.getInt(6));
            r.setSnoozedDateTime(cursor.getString(7));
            r.setReminderIntervalId(cursor.getInt(8));
            r.setReminderIntervalXPeriod(cursor.getInt(9));
            r.setReminderTypeId(cursor.getInt(10));
            r.setReminderTypeExtraValue(cursor.getInt(11));
            r.setReminderVoiceAlert(cursor.getInt(12));
            r.setCompletedDateTime(cursor.getString(13));
            r.setInAdvRemMinutes(cursor.getInt(14));
        }

        cursor.close();
        return r;

    }


    /**
     * Counts every reminder of the note, whatever its status.
     */
    public int countByNote(int note_id_fk)
    {
        String countQuery = "SELECT count(*) FROM REMINDER WHERE note_id_fk = " + note_id_fk;

        Cursor cursor = database.rawQuery(countQuery, null);

        int count = 0;
        if (cursor.moveToFirst())
        {
            count = cursor.getInt(0);
        }

        cursor.close();
        return count;
    }

    /**
     * Each map value is cast to String, so any non-String value throws ClassCastException; a
     * missing key stores NULL. The map key "noteId" fills column note_id_fk. reminderId is written
     * explicitly rather than left to the table. snoozedDateTime and completedDateTime are not set
     * here.
     */
    public void insertReminder(HashMap map, byte[] remNote)
    {
        ContentValues values = new ContentValues();
        values.put("reminderId", (String) map.get("reminderId"));
        values.put("reminderDateTime", (String) map.get("reminderDateTime"));
        values.put("reminderStatus", (String) map.get("reminderStatus"));
        values.put("notificationId", (String) map.get("notificationId"));
        values.put("nextReminderDateTime", (String) map.get("nextReminderDateTime"));
        values.put("reminderMeTill", (String) map.get("reminderMeTill"));
        values.put("note_id_fk", (String) map.get("noteId"));
        values.put("reminder_interval_id_fk", (String) map.get("reminder_interval_id_fk"));
        values.put("reminderIntervalXPeriod", (String) map.get("reminderIntervalXPeriod"));
        values.put("reminder_type_id_fk", (String) map.get("reminder_type_id_fk"));
        values.put("reminder_type_extra_value", (String) map.get("reminder_type_extra_value"));
        values.put("reminder_voice_alert", (String) map.get("reminder_voice_alert"));
        values.put("inAdvRemMinutes", (String) map.get("inAdvRemMinutes"));

        database.insert("REMINDER", null,
                values);
    }

    /**
     * True only when the reminder exists and its status is exactly 'ValidityOver'.
     */
    public boolean isValidityOver(int reminderId)
    {

        String query = "SELECT count(*) from REMINDER WHERE reminderStatus = 'ValidityOver' AND reminderId = " + reminderId;

        Cursor cursor = database.rawQuery(query, null);

        boolean valdityOver = false;
        if (cursor.moveToFirst() && cursor.getInt(0) > 0)
        {
            valdityOver = true;
        }
        cursor.close();

        return valdityOver;

    }


    /**
     * The note id comes from the list element, not from the reloaded reminder. A snoozed one-time
     * reminder is completed after its snooze alarm is cancelled; a one-time reminder that is not
     * snoozed keeps its current status. Every repeating reminder is set to 'Repeat' after its note
     * is trashed. The note is trashed once per element, so a note with several listed reminders is
     * trashed repeatedly.
     */
    public void moveRemindersToTrash(ArrayList listIds)
    {
        for (int i = 0; i < listIds.size(); i++)
        {
            int reminderId = ((Reminder2) listIds.get(i)).getReminderId();
            int note_id_fk = ((Reminder2) listIds.get(i)).getNoteId();
            Reminder2 r = this.findById(reminderId);

            NoteDao nDao = new NoteDao(context);
            int interval_id_fk = r.getReminderIntervalId();
            String reminderDateTime = r.getNextReminderDateTime();
            ReminderIntervalDao rIntvDao = new ReminderIntervalDao(context);
            ReminderInterval intv = rIntvDao.findById(interval_id_fk);
            String period = intv.getName();

            HashMap keyMap = new HashMap();
            keyMap.put("reminderId", reminderId);
            keyMap.put("notificationId", r.getNotificationId());

            NotifierAlarmReceiver bc = new NotifierAlarmReceiver();
            if (r.getReminderStatus().equals("Snoozed"))
            {
                // cancel alarm for snooze if reminder is snoozed
                Intent alarmintent = new Intent(context, NotifierAlarmReceiver.class);
                alarmintent.setAction("com.teldemex.app.remindnote.ACTION_SNOOZE_PREVIEW");
                alarmintent.putExtra("REMINDER_ID", reminderId);
                alarmintent.putExtra("NOTIFICATION_ID", r.getNotificationId());
                bc.cancelAlarm(context, alarmintent);

                if (period.equals("On Date"))
                {
                    this.markCompleted(reminderId, reminderDateTime);
                }
            }


            bc.cancelPingAlarm(context, keyMap, note_id_fk);
            bc.cancelAdvancedReminder(context, keyMap, note_id_fk);

            nDao.moveNoteToTrash(note_id_fk);

            if (!period.equals("On Date"))
            {
                this.updateStatus(reminderId, "Repeat");
            }

        }
    }

    /**
     * All listed reminders are treated as belonging to note_id_fk, which is used for the alarm
     * cancellations and for the trash move. The status is updated before the ping and advance
     * alarms are cancelled, and the note is moved to trash once per reminder.
     */
    public void completeReminders(int note_id_fk, ArrayList notListIds)
    {

        for (int j = 0; j < notListIds.size(); j++)
        {
            int reminderId = ((Reminder2) notListIds.get(j)).getReminderId();
            Reminder2 r = this.findById(reminderId);
            int interval_id_fk = r.getReminderIntervalId();
            String reminderDateTime = r.getNextReminderDateTime();

            ReminderIntervalDao rIntvDao = new ReminderIntervalDao(context);
            ReminderInterval intv = rIntvDao.findById(interval_id_fk);
            String period = intv.getName();
            String status = r.getReminderStatus();

            HashMap keyMap = new HashMap();
            int notifyId = r.getNotificationId();
            keyMap.put("reminderId", reminderId);
            keyMap.put("notificationId", notifyId);

            NotifierAlarmReceiver bc = new NotifierAlarmReceiver();

            if (status.equals("Snoozed"))
            {
                // cancel alarm for snooze if reminder is snoozed
                Intent alarmintent = new Intent(context, NotifierAlarmReceiver.class);
                alarmintent.setAction("com.teldemex.app.remindnote.ACTION_SNOOZE_PREVIEW");
                alarmintent.putExtra("REMINDER_ID", reminderId);
                alarmintent.putExtra("NOTIFICATION_ID", notifyId);
                bc.cancelAlarm(context, alarmintent);
            }

            if (period.equals("On Date"))
            {
                this.markCompleted(reminderId, reminderDateTime);
            } else
            {
                this.updateStatus(reminderId, "Repeat");
            }

            bc.cancelPingAlarm(context, keyMap, note_id_fk);
            bc.cancelAdvancedReminder(context, keyMap, note_id_fk);

            NoteDao nDao = new NoteDao(context);
            nDao.moveNoteToTrash(note_id_fk);
        }
    }

    /**
     * The next time is computed from the stored nextReminderDateTime and checked against
     * reminderMeTill. If it is valid, it is saved, an alarm is scheduled, the note is set 'Active'
     * by direct SQL, and the status becomes 'Scheduled' for one-time reminders or 'Repeat'
     * otherwise. If it is not valid, the reminder is completed using the old time. The result is
     * true once any reminder is rescheduled and stays true even if later ones fail.
     */
    public boolean reschedule(int note_id_fk, ArrayList notListIds)
    {
        validator = new AppHelper(context);
        boolean rescheduled = false;

        NoteDao nDao = new NoteDao(context);
        Note n = nDao.getNoteById(note_id_fk);
        int noteCatId = n.getCategoryId();

        for (int j = 0; j < notListIds.size(); j++)
        {
            int reminderId = ((Reminder2) notListIds.get(j)).getReminderId();
            Reminder2 r = this.findById(reminderId);

            NoteCategoryDao ncDao = new NoteCategoryDao(context);
            Category c = ncDao.getCategoryById(noteCatId);

            int interval_id_fk = r.getReminderIntervalId();
            ReminderIntervalDao rIntvDao = new ReminderIntervalDao(context);
            ReminderInterval intv = rIntvDao.findById(interval_id_fk);

            int reminder_type_id_fk = r.getReminderTypeId();
            int reminder_voice_alert = r.getReminderTypeExtraValue();

            ReminderTypeDao rTypeDao = new ReminderTypeDao(context);
            String remTypeKey = rTypeDao.getTypeName(reminder_type_id_fk);


            // The category, note details and status are read here without their values being kept.
            c.getName();
            String intTitle = intv.getName();
            String reminder = n.getTitle();
            n.getDetails();
            int notifyId = r.getNotificationId();
            String reminderDateTime = r.getNextReminderDateTime();

            int reminderAdvanceMins = r.getInAdvRemMinutes();  // Advance minutes
            r.getReminderStatus();
            int x = r.getReminderIntervalXPeriod();
            String remTypeExtValue = r.getReminderMeTill();

            // UPDATE NEXT DATE TIME - FUTURE DATE 1ST
            ReminderScheduler rSchd = new ReminderScheduler(context);
            // reminder_voice_alert holds getReminderTypeExtraValue, and remTypeExtValue holds
            // getReminderMeTill; both are passed on in the order computeNextDate expects.
            String nextReminderDate = rSchd.computeNextDate(context,reminderId, intTitle, reminderDateTime, x, remTypeKey, reminder_voice_alert, remTypeExtValue);
            boolean valid = validator.shouldRepeatOn(remTypeExtValue,nextReminderDate,intTitle);

            if (valid)
            {
                // The new ReminderDao2 gets the same shared helper instance, so this update goes
                // to the same database as the rest of the method.
                ReminderDao2 rDao = new ReminderDao2(context);
                rDao.updateNextReminderDateTime(reminderId, nextReminderDate);

                Date nextDate = dateParser.parseDateTime(nextReminderDate);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(nextDate);
                // Seconds and milliseconds are cleared so the alarm fires at the start of the
                // minute; a computed 09:30:45.123 is scheduled for 09:30:00.000.
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                rSchd.scheduleAlarm(context,reminderId, notifyId, calendar, intTitle, x, reminder_type_id_fk, note_id_fk, reminder, reminderAdvanceMins);

                String updateStmt = "UPDATE NOTE SET noteStatus = 'Active' WHERE noteId = " + note_id_fk;
                database.execSQL(updateStmt);

                if (intTitle.equals("On Date"))
                {
                    this.updateStatus(reminderId, "Scheduled");
                } else
                {
                    this.updateStatus(reminderId, "Repeat");
                }
                rescheduled = true;
            } else
            {
                // Mark completed if reminder is expired
                String dateTime =reminderDateTime;
                // An expired reminder is completed using its previous nextReminderDateTime, not
                // the rejected computed value.
                this.markCompleted(reminderId, dateTime);

                if (!rescheduled)
                    rescheduled = false;

            }
        }

        return rescheduled;
    }


    /**
     * Works like reschedule, but reloads the note inside the loop, skips the category lookup, and
     * reactivates the note through NoteDao.restoreNoteFromTrash instead of a direct UPDATE.
     */
    public boolean rescheduleAndMark(int note_id_fk, ArrayList notListIds)
    {
        //VALIDATION
        validator = new AppHelper(context);

        boolean rescheduled = false;

        for (int j = 0; j < notListIds.size(); j++)
        {
            int reminderId = ((Reminder2) notListIds.get(j)).getReminderId();
            Reminder2 r = this.findById(reminderId);

            NoteDao nDao = new NoteDao(context);
            Note n = nDao.getNoteById(note_id_fk);
            String reminder = n.getTitle();

            int interval_id_fk = r.getReminderIntervalId();
            int reminder_type_id_fk = r.getReminderTypeId();
            int reminder_voice_alert = r.getReminderTypeExtraValue();
            int reminderAdvanceMins = r.getInAdvRemMinutes();  // Advance minutes

            ReminderIntervalDao rIntvDao = new ReminderIntervalDao(context);
            ReminderInterval intv = rIntvDao.findById(interval_id_fk);

            ReminderTypeDao rTypeDao = new ReminderTypeDao(context);
            String remTypeKey = rTypeDao.getTypeName(reminder_type_id_fk);

            String intTitle = intv.getName();
            int x = r.getReminderIntervalXPeriod();
            String remTypeExtValue = r.getReminderMeTill();
            int notifyId = r.getNotificationId();
            String reminderDateTime = r.getNextReminderDateTime();

            // UPDATE NEXT DATE TIME - FUTURE DATE 1ST
            ReminderScheduler rSchd = new ReminderScheduler(context);
            // Argument order must match reschedule's call, because computeNextDate receives the
            // same values here.
            String nextReminderDate = rSchd.computeNextDate(context,reminderId, intTitle, reminderDateTime, x, remTypeKey, reminder_voice_alert, remTypeExtValue);
            boolean valid = validator.shouldRepeatOn(remTypeExtValue,nextReminderDate,intTitle);

            if(valid) {

                ReminderDao2 rDao = new ReminderDao2(context);
                rDao.updateNextReminderDateTime(reminderId, nextReminderDate);

                Date nextDate = dateParser.parseDateTime(nextReminderDate);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(nextDate);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                rSchd.scheduleAlarm(context,reminderId, notifyId, calendar, intTitle, x, reminder_type_id_fk, note_id_fk, reminder, reminderAdvanceMins);

                // The note is restored only when at least one of its reminders gets a valid next
                // time; a note whose reminders all expired stays where it is.
                nDao.restoreNoteFromTrash(note_id_fk);

                if (intTitle.equals("On Date"))
                {
                    this.updateStatus(reminderId, "Scheduled");
                } else
                {
                    this.updateStatus(reminderId, "Repeat");
                }
                rescheduled = true;

            }
            else
            {
                // Mark completed if reminder is expired
                String dateTime =reminderDateTime;
                this.markCompleted(reminderId, dateTime);

                if (!rescheduled)
                    rescheduled = false;


            }
        }

        return rescheduled;
    }


    /**
     * Only the text is bound; the id is inlined. Stores whatever string is given, without
     * normalisation.
     */
    public void updateNextReminderDateTime(int reminderId, String nextReminderDateTime)
    {
        String updateStmt = "UPDATE  REMINDER  SET nextReminderDateTime = ?" + " WHERE reminderId = " + reminderId;
        database.execSQL(updateStmt, new Object[]{String.valueOf(nextReminderDateTime)});
    }

    public void updateSnoozedDate(int reminderId, String snoozedDateTime)
    {
        String updateStmt = "UPDATE  REMINDER  SET snoozedDateTime = ?" + " WHERE reminderId = " + reminderId;
        database.execSQL(updateStmt, new Object[]{String.valueOf(snoozedDateTime)});
    }

    /**
     * Writes SQL NULL, not the text "null".
     */
    public void clearSnoozedDate(int reminderId)
    {
        String updateStmt = "UPDATE  REMINDER  SET snoozedDateTime = " + "null" + " WHERE reminderId = " + reminderId;
        database.execSQL(updateStmt);
    }

    /**
     * Used throughout this class with the status strings 'Repeat' and 'Scheduled'.
     */
    public void updateStatus(int reminderId, String status)
    {
        String updateStmt = "UPDATE  REMINDER  SET reminderStatus = ?" + " WHERE reminderId = " + reminderId;
        database.execSQL(updateStmt, new Object[]{String.valueOf(status)});
    }

    /**
     * Status and completion time are set by two separate statements. The completion time is the
     * value given, which the methods here take from the reminder's nextReminderDateTime.
     */
    public void markCompleted(int reminderId, String reminderDateTime)
    {
        String updateStmt = "UPDATE  REMINDER  SET reminderStatus = 'Completed' WHERE reminderId = " + reminderId;
        database.execSQL(updateStmt);

        updateStmt = "UPDATE  REMINDER  SET completedDateTime = ?" + " WHERE reminderId = " + reminderId;
        database.execSQL(updateStmt, new Object[]{String.valueOf(reminderDateTime)});
    }

    /**
     * The status changes only for a reminder currently in 'ValidityOver'. The second statement has
     * no status condition, so completedDateTime is written for the given id in every case.
     */
    public void markCompletedIfValidityOver(int reminderId, String reminderDateTime)
    {
        String updateStmt = "UPDATE  REMINDER  SET reminderStatus = 'Completed' WHERE reminderId = " + reminderId + " AND reminderStatus = 'ValidityOver'";
        database.execSQL(updateStmt);

        updateStmt = "UPDATE  REMINDER  SET completedDateTime = ?" + " WHERE reminderId = " + reminderId;
        database.execSQL(updateStmt, new Object[]{String.valueOf(reminderDateTime)});
    }




}
