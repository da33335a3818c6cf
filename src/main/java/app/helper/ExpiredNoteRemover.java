/*
 * Deletes, from the database, each note in the given list whose last-modified timestamp is more
 * than seven days in the past.
 */
package app.helper;

import android.content.Context;

import model.Note;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.db.NoteDao;

public class ExpiredNoteRemover {
    Context context;
    ArrayList notes;
    private DateFormatter dateHelper;

    public ExpiredNoteRemover(Context context, ArrayList notes) {
        this.context = context;
        dateHelper = new DateFormatter(this.context);
        this.notes = notes;
    }

    public void deleteOldNotes() {
        NoteDao noteDao = new NoteDao(context);
        for (int i = 0; i < notes.size(); i++) {
            String dateString = ((Note)notes.get(i)).getLastModifiedOn();
            Date date = dateHelper.parseDateTime(dateString);
            Calendar creationDate = Calendar.getInstance();
            creationDate.setTime(date);
            // Example: a note last modified on the 1st gets a cutoff on the 8th at the same time
            // of day, and is deleted once now is after that.
            creationDate.add(Calendar.DATE, 7);
            Calendar now = Calendar.getInstance();
            if (creationDate.before(now)) {
                noteDao.deleteNote(((Note)notes.get(i)).getId());
            }
        }
    }
}
