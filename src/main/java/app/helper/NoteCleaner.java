/*
 * Two database clean-ups over note stubs. purgeTrash permanently deletes the stubs returned by
 * getDeletedUnremindedNoteStubs. purgeArchivedNotes moves the stubs returned by
 * getArchivedUnremindedNoteStubs to the trash. Each purge reloads its list into the matching field
 * first, so the field always holds the last list loaded.
 */
package app.helper;

import android.content.Context;

import java.util.ArrayList;

import app.db.NoteDao;
import model.Note;

public class NoteCleaner {
     Context context;
     ArrayList trashNotes;
     ArrayList archivedNotes;
    private DateFormatter dateHelper;
    public NoteCleaner(Context context) {
        this.context = context;
        this.dateHelper = new DateFormatter(this.context);
    }
    
    public void purgeTrash(){
        int i;
        loadTrashNotes();
        NoteDao noteDao =  new NoteDao(context);
        for (i=0;i<trashNotes.size();i++) {
            // Deletes by id one at a time through a single DAO instance.
            noteDao.deleteNote(((Note)trashNotes.get(i)).getId());
        }
    }
    
    public ArrayList loadArchivedNotes(){
        archivedNotes  = new ArrayList();
        NoteDao noteDao =  new NoteDao(context);
        archivedNotes = noteDao.getArchivedUnremindedNoteStubs();
        return archivedNotes ;
    }

    public ArrayList loadTrashNotes(){
        trashNotes  = new ArrayList();
        NoteDao noteDao =  new NoteDao(context);
        trashNotes = noteDao.getDeletedUnremindedNoteStubs();
        return trashNotes ;
    }

    public void purgeArchivedNotes(){
        int i;
        loadArchivedNotes();
        NoteDao noteDao =  new NoteDao(context);
        for (i=0;i<archivedNotes.size();i++) {
            // Moves rather than deletes, so these notes can later be removed by purgeTrash.
            noteDao.moveNoteToTrash(((Note)archivedNotes.get(i)).getId());
        }
    }
}
