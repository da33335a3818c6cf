/*
 * Reminder-based counterpart of the note clean-ups. purgeExpiredReminders deletes the notes of
 * reminders returned by findDeletedReminders. purgeArchivedReminders moves the notes of archived
 * reminders to the trash. Each purge reloads its list into the matching field before iterating.
 */
package app.helper;

import android.content.Context;

import java.util.ArrayList;

import app.db.NoteDao;
import app.db.ReminderDao2;
import model.Reminder2;

public class ReminderCleaner {
     Context context;
     ArrayList expiredReminders;
     ArrayList archivedReminders;
    private DateFormatter dateHelper;
    public ReminderCleaner(Context context) {
        this.context = context;
        this.dateHelper = new DateFormatter(this.context);
    }
    
    public void purgeExpiredReminders(){
        int i;
        loadExpiredReminders();
        NoteDao noteDao =  new NoteDao(context);
        for (i=0;i<expiredReminders.size();i++) {
            // Acts on the owning note through getNoteId, not on the reminder row, so deleting one
            // note removes whatever that note deletion covers.
            noteDao.deleteNote(((Reminder2)expiredReminders.get(i)).getNoteId());
        }
    }
    
    public ArrayList loadArchivedReminders(){
        //get archived reminders
        archivedReminders  = new ArrayList();
        ReminderDao2 rememberDao =  new ReminderDao2(context);
        archivedReminders = rememberDao.findArchivedReminders();
        return archivedReminders ;
    }

    public ArrayList loadExpiredReminders(){
        //get deleted reminders
        expiredReminders  = new ArrayList();
        ReminderDao2 rememberDao =  new ReminderDao2(context);
        expiredReminders = rememberDao.findDeletedReminders();
        return expiredReminders ;
    }

    public void purgeArchivedReminders(){
        int i;
        loadArchivedReminders();
        NoteDao noteDao =  new NoteDao(context);
        for (i=0;i<archivedReminders.size();i++) {
            // Trashes the owning note, which leaves it in a state where a later trash purge can
            // delete it.
            noteDao.moveNoteToTrash(((Reminder2)archivedReminders.get(i)).getNoteId());
        }
    }
}
